/*
 * Tests WeChat Pay purchases end to end against the StubServerTest server for a user logged in
 * through LoginTest.logIn. Setup runs the app's third-party, local and remote setup before logging
 * in, so the film data and user state exist before any purchase. buy steps through two pay
 * dialogs, waits for the WeChat request, answers it through WeChatApp, and returns the state the
 * purchase LiveData reports. The server's order records hold the truth: an order stays unpaid
 * unless the server holds a payment, whatever WeChat replies.
 */
package com.pririvia.camera.usecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import apiserver.ApiData;
import com.pririvia.camera.Await;
import com.pririvia.camera.StubServerTest;
import com.pririvia.camera.data.api.DataService;
import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.init.api.InitService;
import com.pririvia.camera.person.api.PersonService;
import com.pririvia.camera.person.view.personPage.PersonPageActivity;
import com.pririvia.camera.usecenter.api.UserCenterService;
import com.pririvia.camera.usecenter.api.bean.PurchaseResult;
import com.pririvia.camera.wxapi.WeChatApp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import tv.athena.core.axis.Axis;

/**
 * A film that WeChat Pay did not take payment for stays locked and keeps its trial rules; a
 * restore with nothing bought unlocks nothing; a subscription from the profile's VIP mark that WeChat Pay
 * did not take payment for fails and leaves the user not VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends StubServerTest {

    /**
     * The film bought, checked and tried throughout this class.
     */
    private static final String TIP = "fimoTSE50";

    private FragmentActivity activity;
    private UserCenterService users;
    private DataService data;

    @Before
    public void startAndLogIn() throws Exception {
        // Orders are cleared so the counts and iteration below see only this test's orders.
        server.data.orders.clear();
        Application app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InitService init = Axis.Companion.getService(InitService.class);
        init.initThirdPartyLibrary(app, true);
        Await.call((scope, c) -> init.initLocalData(app, c));
        Await.call((scope, c) -> init.initRemoteData(activity, c));
        // Logging in after data setup gives each test a logged-in user who is not VIP.
        LoginTest.logIn(activity, "openid-ann");
        users = Axis.Companion.getService(UserCenterService.class);
        data = Axis.Companion.getService(DataService.class);
        assertFalse(users.isVIP());
    }

    @Test
    public void aFilmNotPaidForStaysLockedAndKeepsItsTrialRules() throws Exception {
        WeChatApp.install();
        // The user cancels in WeChat.
        assertEquals(PurchaseResult.State.ERROR, buy(false));
        // WeChat reports the payment made, but the server has no payment for the order.
        assertEquals(PurchaseResult.State.ERROR, buy(true));
        // Each buy created one order, so two buys leave two, both for TIP and both unpaid.
        assertEquals(2, server.data.orders.size());
        for (ApiData.Order order : server.data.orders.values()) {
            assertEquals(TIP, order.goodId);
            assertFalse(order.paid);
        }

        // Still locked: usable while its trial lasts, refused once the trial is used.
        Film film = Await.call((scope, c) -> data.getCommonViewModel(activity).queryFilmByTipAsync(TIP).await(c));
        // The local film stays unbought after both attempts.
        assertFalse(film.isBuy());
        assertEquals(Boolean.TRUE, Await.call((scope, c) -> users.checkBeforeUsingFilm(activity, film, false, c)));
        Await.call((scope, c) -> data.recordFilmTrialEnds(TIP, c));
        // Once its trial is used, the unbought film is refused, as for any locked film.
        assertEquals(Boolean.FALSE, Await.call((scope, c) -> users.checkBeforeUsingFilm(activity, film, false, c)));
    }

    /** Buys the film once (not a subscription) on the pay panel; WeChat answers as told. */
    private PurchaseResult.State buy(boolean weChatSaysPaid) throws Exception {
        // The returned LiveData stays null until the purchase ends and then holds its result.
        MutableLiveData<PurchaseResult> result = PurchaseKtKt.purchase(activity, TIP, 0);
        // Each dialog step waits until the latest dialog is showing and holds the expected button
        // before tapping it.
        assertTrue(LoginTest.until(() -> shown(com.pririvia.camera.usecenter.R.id.payTv)));
        ShadowDialog.getLatestDialog().findViewById(com.pririvia.camera.usecenter.R.id.payTv).performClick();
        assertTrue(LoginTest.until(() -> shown(com.pririvia.user.R.id.buy)));
        ShadowDialog.getLatestDialog().findViewById(com.pririvia.user.R.id.buy).performClick();
        Intent[] request = new Intent[1];
        // The assignment inside the lambda keeps the request once nextRequest returns one.
        assertTrue(LoginTest.until(() -> (request[0] = WeChatApp.nextRequest()) != null));
        WeChatApp.answerPay(request[0], weChatSaysPaid);
        assertTrue(LoginTest.until(() -> result.getValue() != null));
        return result.getValue().getStatus();
    }

    @Test
    public void aSubscriptionFromTheProfileNotPaidForFails() throws Exception {
        WeChatApp.install();
        Axis.Companion.getService(PersonService.class).toPersonPage(activity);
        PersonPageActivity page = Robolectric.buildActivity(PersonPageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The VIP mark may appear after setup, so it is polled for.
        assertTrue(LoginTest.until(() -> page.findViewById(R.id.iv_vip_pro_subscribe) != null));
        assertTrue(page.findViewById(R.id.iv_vip_pro_subscribe).performClick());

        // The dialog lists the server's plan; WeChat says paid, but the server has no payment.
        assertTrue(LoginTest.until(() -> shown(R.id.ll_button)));
        ViewGroup plans = ShadowDialog.getLatestDialog().findViewById(R.id.ll_button);
        // Exactly one plan row is shown, and its text must match the plan the server sent.
        assertEquals(1, plans.getChildCount());
        ApiData.Product plan = server.data.products.get(2);
        assertEquals(plan.confirmText, ((TextView) plans.getChildAt(0).findViewById(R.id.discountPriceTv)).getText().toString());
        plans.getChildAt(0).performClick();
        Intent[] request = new Intent[1];
        assertTrue(LoginTest.until(() -> (request[0] = WeChatApp.nextRequest()) != null));
        WeChatApp.answerPay(request[0], true);

        String fail = activity.getString(R.string.usercenter_purchase_fail);
        // Success is judged by the failure toast's text, read from the app's own toast layout.
        assertTrue(LoginTest.until(() -> ShadowToast.getLatestToast() != null && fail.contentEquals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText())));
        // Orders were cleared in setup, so the first order is the one this subscription made.
        ApiData.Order order = server.data.orders.values().iterator().next();
        assertEquals(plan.sku, order.goodId);
        assertFalse(order.paid);
        assertFalse(users.isVIP());
    }

    @Test
    public void aRestoreWithNothingBoughtRestoresNothing() throws Exception {
        // The restore reports TRUE although nothing was bought.
        assertEquals(Boolean.TRUE, Await.call((scope, c) -> users.purchaseRestore(activity, c)));
        // Lets the restore's work on the main thread finish.
        Await.until(() -> false, 500);
        Film film = Await.call((scope, c) -> data.getCommonViewModel(activity).queryFilmByTipAsync(TIP).await(c));
        assertNotNull(film);
        assertFalse(film.isBuy());
        assertFalse(users.isVIP());
    }

    private static boolean shown(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // False until a dialog exists, is showing and contains the view.
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
    }
}
