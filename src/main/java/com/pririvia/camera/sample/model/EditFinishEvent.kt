package com.pririvia.camera.sample.model

import tv.athena.core.sly.SlyMessage

/**
 * @desc: 编辑页面结束
 */
class EditFinishEvent : SlyMessage
