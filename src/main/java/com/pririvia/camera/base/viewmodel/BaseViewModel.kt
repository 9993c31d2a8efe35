package com.pririvia.camera.base.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * Base of the app's view models; an AndroidViewModel, so AndroidViewModelFactory can create them.
 */
open class BaseViewModel(application: Application) : AndroidViewModel(application)
