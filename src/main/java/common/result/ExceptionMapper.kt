/*
 * Turns a caught exception into a FimoResult of type Exception that keeps the exception and picks
 * a message by the exception's class, and joins that message onto a caller's own text.
 */
package common.result

import android.system.ErrnoException
import com.pririvia.camera.base.app.BaseApplication
import com.pririvia.camera.common.R
import com.pririvia.camera.common.util.exception.FimoResultType
import java.io.IOException

/**
 *
 * 异常映射到结果集对象
 */
object ExceptionMapper {
    /**
     * 解析 Errno error exception
     */
    private fun mapErrno(e: ErrnoException): FimoResult {
        var message = ""
        val errorMessage: String = e.message ?: ""
        // The code is matched as a substring of the exception message. ENOSPC is tested first, so
        // a message naming both codes gets the no-space text, and any other code leaves the
        // message empty.
        if (errorMessage.contains("ENOSPC")) {
            message = BaseApplication.INSTANCE.getString(R.string.common_exception_no_space)
        } else if (errorMessage.contains("EACCES")) {
            message = BaseApplication.INSTANCE.getString(R.string.common_exception_no_permission)
        }
        return FimoResult(FimoResultType.Exception, message, e)
    }

    /**
     * 解析 IO error exception
     */
    private fun mapIoException(e: IOException): FimoResult {
        val message: String = e.message ?: ""
        return FimoResult(FimoResultType.Exception, message, e)
    }

    /**
     * 解析 error exception
     */
    private fun mapException(e: Exception): FimoResult {
        val message: String = e.message ?: ""
        return FimoResult(FimoResultType.Exception, message, e)
    }

    /**
     * 解析 error exception
     */
    fun map(e: Exception): FimoResult {
        return when (e) {
            is ErrnoException -> {
                mapErrno(e)
            }
            is IOException -> {
                mapIoException(e)
            }
            else -> {
                mapException(e)
            }
        }
    }

    /**
     * 将异常信息归并入错误信息
     */
    fun withDetail(msg: String, fimoResult: FimoResult): String {
        // Joins with a full-width comma: 'Save failed' and a result message 'No space' give 'Save
        // failed，No space', while a null or empty result message returns msg unchanged.
        return if (!fimoResult.message.isNullOrEmpty()) "$msg，${fimoResult.message}" else msg
    }
}
