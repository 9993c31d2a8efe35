/*
 * Base activity that forwards onCreate and gives onLayoutReady an empty body, so subclasses need
 * not override it.
 */
package com.pririvia.camera.common.app

import android.os.Bundle
import com.pririvia.camera.base.activity.BaseActivity

abstract class FimoBaseActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onLayoutReady() {
    }
}
