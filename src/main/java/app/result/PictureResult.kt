package app.result

/**
 * The camera's picture callbacks name the capture result PictureResult.
 */
typealias PictureResult = OFPictureResult
