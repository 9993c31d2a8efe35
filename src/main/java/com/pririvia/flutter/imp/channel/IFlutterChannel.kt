/*
 * Declares how a Flutter channel receives the BinaryMessenger it communicates through.
 */
package com.pririvia.flutter.imp.channel

import androidx.annotation.Keep
import io.flutter.plugin.common.BinaryMessenger

@Keep
interface IFlutterChannel {
    fun setBinaryMessenger(binaryMessenger: BinaryMessenger)
}
