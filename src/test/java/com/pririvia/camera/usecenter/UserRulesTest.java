/*
 * Checks three account rules against the user held in the static LiveData of
 * BaseUserCenterServiceImp: VIP status follows one flag of the current user, a purchase made with
 * no user or with the id "0" answers LOGOUT, and phone masking changes only eleven-digit numbers.
 */
package com.pririvia.camera.usecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import app.person.film.PhoneMasker;
import com.pririvia.camera.usecenter.api.UserCenterService;
import com.pririvia.camera.usecenter.api.bean.PurchaseResult;
import com.pririvia.camera.usecenter.api.bean.User;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import tv.athena.core.axis.Axis;

/** The rules the account jobs (12-15, 18) rest on: VIP state, the login gate of a purchase, phone masking. */
@RunWith(RobolectricTestRunner.class)
public class UserRulesTest {

    @After
    public void clearUser() {
        // The user LiveData is static and outlives each test, so this reset keeps a user set in
        // one test from still being logged in when the next test starts.
        BaseUserCenterServiceImp.getUserLiveData().setValue(null);
    }

    @Test
    public void vipOnlyWithAValidSubscription() {
        UserCenterService service = Axis.Companion.getService(UserCenterService.class);
        // The service is looked up through Axis, so the message names a missing registration
        // rather than failing later with a null pointer.
        assertNotNull("user service not registered", service);
        MutableLiveData<User> live = BaseUserCenterServiceImp.getUserLiveData();

        live.setValue(null);
        assertFalse(service.isVIP());
        // Only the sixth constructor argument differs between this user and the next, so the
        // change from false to true ties isVIP to that flag. A null user counts as not VIP.
        live.setValue(new User("7", "t", "n", "", "", false, "wx", null));
        assertFalse(service.isVIP());
        live.setValue(new User("7", "t", "n", "", "", true, "wx", null));
        assertTrue(service.isVIP());
    }

    @Test
    public void purchaseRefusesALoggedOutUser() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseUserCenterServiceImp.getUserLiveData().setValue(null);
        // purchase hands back its LiveData at once. Idling the main looper lets any result queued
        // on the main thread land before it is read.
        MutableLiveData<PurchaseResult> result = PurchaseKtKt.purchase(activity, "fimoTSE50", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(result.getValue());
        assertEquals(PurchaseResult.State.LOGOUT, result.getValue().getStatus());

        // An id of "0" is the logged-out user too.
        BaseUserCenterServiceImp.getUserLiveData().setValue(new User("0", "", "", "", "", false, "", null));
        result = PurchaseKtKt.purchase(activity, "fimoTSE50", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PurchaseResult.State.LOGOUT, result.getValue().getStatus());
    }

    @Test
    public void phoneMaskingHidesTheMiddleOfElevenDigitsOnly() {
        // 13812345678 keeps its first three and last four digits, the middle four become
        // asterisks, and a space is set on each side of them.
        assertEquals("138 **** 5678", PhoneMasker.INSTANCE.maskPhone("13812345678"));
        // A ten-digit number comes back exactly as given, with no spaces added, so shorter input
        // is not masked at all.
        assertEquals("1381234567", PhoneMasker.INSTANCE.maskPhone("1381234567"));
    }
}
