package com.pririvia.camera.usecenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import apiserver.ApiServer;
import app.device.AppPreferences;
import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.usecenter.api.UserCenterService;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import tv.athena.core.axis.Axis;

/**
 * Job 15: a paid film whose trial is used up stays locked for a logged-in non-VIP, also after a
 * restore that finds nothing, and unlocks once a restore finds the subscription that was paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRestoreTest {

    private static ApiServer server;

    @BeforeClass
    public static void startApiServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ApiServer.URL_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopApiServer() {
        System.clearProperty(ApiServer.URL_PROPERTY);
        server.stop();
    }

    @After
    public void clearUser() {
        BaseUserCenterServiceImp.getUserLiveData().setValue(null);
    }

    @Test
    public void paidFilmUnlocksOnlyAfterARestoreFindsThePayment() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserCenterService service = Axis.Companion.getService(UserCenterService.class);
        assertNotNull(LoginTest.logIn(activity, "open-3"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isVIP());

        // The paid film's one trial shot is taken.
        AppPreferences.instance.setFilmTrialRecord("{\"fimoTSE50\":1}");
        Film film = new Film(3, "fimoTSE50", "");
        assertFalse("a used-up paid film opened for a non-VIP", check(service, activity, film));

        // Nothing was paid: the restore answers, but the film stays locked.
        assertTrue(LoginTest.<Boolean>await((scope, cont) -> service.purchaseRestore(activity, cont)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isVIP());
        assertFalse(check(service, activity, film));

        // The subscription is paid on the server; the restore brings it back.
        server.data.users.get("open-3").subscribe.valid = true;
        assertTrue(LoginTest.<Boolean>await((scope, cont) -> service.purchaseRestore(activity, cont)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isVIP());
        assertTrue(check(service, activity, film));
    }

    private static boolean check(UserCenterService service, FragmentActivity activity, Film film) throws Exception {
        return LoginTest.<Boolean>await((scope, cont) -> service.checkBeforeUsingFilm(activity, film, false, cont));
    }
}
