/*
 * Runtime exception that carries an ErrorType alongside its optional message.
 */
package com.pririvia.camera.common.util.exception

import com.pririvia.camera.common.api.bean.ErrorType

class FimoException(val errorType: ErrorType, msg: String?) : RuntimeException(msg) {

}
