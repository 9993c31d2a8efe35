/*
 * Each buildAxisPoint call constructs a new VideoFlutterServiceImpl, which Axis uses for
 * IVideoFlutterService.
 */
package com.pririvia.flutter.api

import flutter.video.VideoFlutterServiceImpl
import tv.athena.core.axis.AxisProvider

class `IVideoFlutterService$$AxisBinder`: AxisProvider<IVideoFlutterService> {

    override fun buildAxisPoint(tar: Class<IVideoFlutterService>): IVideoFlutterService {
        return VideoFlutterServiceImpl()
    }
}
