/*
 * Implements PersonService and is registered through the ServiceRegister annotation. Each method
 * either opens a person-related activity or dialog, or resets the film preferences. toPersonPage
 * checks for user info stored in preferences. Without it, the method shows a login dialog whose
 * LoginJumpCallback opens the person page only after a successful login.
 */
package person.module

import android.app.Dialog
import android.content.Context

import androidx.fragment.app.FragmentActivity

import app.person.film.FilmPreferences

import com.pririvia.camera.person.api.PersonService
import com.pririvia.camera.person.view.bindPhone.BindPhoneActivity
import com.pririvia.camera.person.view.dialog.BindTipDialog
import com.pririvia.camera.person.view.edit.EditPersonInfoActivity
import com.pririvia.camera.person.view.personPage.PersonPageActivity
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.listener.OnLoginCallback

import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

@ServiceRegister(serviceInterface = PersonService::class)
class PersonServiceImpl : PersonService {
    override fun cleanSp() {
        // Clearing is delegated entirely to FilmPreferences.resetDefaults.
        FilmPreferences.resetDefaults()
    }

    override fun toPersonPage(activity: FragmentActivity) {
        // If the user center service is not found, the safe call yields null and the user is
        // treated as not logged in.
        val userService = Axis.getService(UserCenterService::class.java)
        if (userService?.getUserInfoFromSp() == null) {
            // The service is looked up again here; if it is absent the dialog is null and nothing
            // is shown.
            var loginDialog: Dialog? = Axis.getService(UserCenterService::class.java)?.getLoginDialog(
                activity,
                LoginJumpCallback(activity)
            )
            loginDialog?.show()
        } else {
            PersonPageActivity.start(activity)
        }
    }

    override fun toPersonEdit(activity: FragmentActivity) {
        EditPersonInfoActivity.start(activity)
    }

    override fun showBindDialog(context: Context, uuid: String) {
        BindTipDialog(context,uuid).show()
    }

    override fun toBindPage(context: Context, uuid: String) {
        BindPhoneActivity.start(context,uuid)
    }

    /**
     * Keeps the activity so it can open the person page later, when the login result arrives.
     */
    class LoginJumpCallback(private val activity: FragmentActivity) :
        OnLoginCallback {
        override fun loginState(success: Boolean) {
            if (success) {
                PersonPageActivity.start(activity)
            }
        }

        /**
         * A cancelled login leads to no navigation.
         */
        override fun cancel() {

        }

    }
}
