/*
 * Holds a mutable progress reading as three doubles: percentage, current amount and total.
 */
package com.pririvia.flutter.imp

import androidx.annotation.Keep

@Keep
data class Progress(
    var percent: Double,
    var current: Double,
    var total: Double
)
