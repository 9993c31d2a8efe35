package com.pririvia.camera.common.util.exception

/**
 * Separates an expected failure from an unknown exception, so callers can treat the two
 * differently.
 */
enum class FimoResultType {
    Success, // 成功
    Failure, // 预期失败
    Exception; // 未知异常
}
