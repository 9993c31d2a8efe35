/*
 * Holds an outcome: a state that defaults to Success, an optional message and the throwable that
 * caused it.
 */
package common.result

import com.pririvia.camera.common.util.exception.FimoResultType

data class FimoResult(val state: FimoResultType = FimoResultType.Success, val message: String? = "", val exception: Throwable? = null)
