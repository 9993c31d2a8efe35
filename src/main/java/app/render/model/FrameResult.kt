/*
 * Pairs an OrangeFilter frame data object with horizontal and vertical scale factors.
 */
package app.render.model

import com.orangefilter.OrangeFilter

class FrameResult(val data: OrangeFilter.OF_FrameData, val scaleX: Float, val scaleY: Float)
