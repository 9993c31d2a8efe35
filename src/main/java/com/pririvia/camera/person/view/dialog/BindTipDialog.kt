/*
 * Asks the user to bind a phone for one uuid, using the layout this class passes to BaseDialog.
 * Confirm opens the bind page through the PersonService that Axis returns and then dismisses.
 * Cancel dismisses and posts a BindPhoneResultEvent with false for the same uuid.
 */
package com.pririvia.camera.person.view.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.person.R
import com.pririvia.camera.person.api.PersonService
import com.pririvia.camera.person.api.event.BindPhoneResultEvent
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly

class BindTipDialog:BaseDialog {

    constructor(context: Context, uuid:String) : this(context, uuid, 0)
    constructor(context: Context, uuid:String, themeId:Int) : super(context, R.layout.person_dialog_bind_tip, themeId) {
        this.uuid = uuid
    }

    @JvmField
    val uuid:String

    override fun inflateLayout(layoutId: Int) {
        super.inflateLayout(layoutId)
        // The listeners are attached only after super.inflateLayout, because the confirm and
        // cancel views are looked up from the root view.
        getRootView().findViewById<TextView>(R.id.confirm).setOnClickListener(this::onConfirmClick)
        getRootView().findViewById<TextView>(R.id.cancel).setOnClickListener(this::onCancelClick)
    }

    private fun onConfirmClick(v: View){
        // If Axis returns no service, no page opens, but the dialog is still dismissed.
        Axis.getService(PersonService::class.java)?.toBindPage(context, uuid)
        dismiss()
    }

    private fun onCancelClick(v : View){
        dismiss()
        // This is posted only on cancel. Confirm posts no result itself.
        Sly.postMessage(BindPhoneResultEvent(uuid, false))
    }
}
