/*
 * Logs users in through the app's WeChat path against the StubServerTest server, and serves as a
 * helper for PurchaseTest through logIn, tapWeChat, until and await. WeChatApp stands in for the
 * WeChat client: install makes it present, nextRequest returns what the app sent it, and
 * answerLogin replies with a code. The server decides acceptance: a code counts only if
 * server.data.weChatCodes holds it, and accepted logins appear in server.data.users. until and
 * await both keep the main looper running while they wait, because the login work runs on the main
 * dispatcher.
 */
package com.pririvia.camera.usecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import apiserver.ApiData;
import com.pririvia.camera.Await;
import com.pririvia.camera.StubServerTest;
import com.pririvia.camera.person.api.PersonService;
import com.pririvia.camera.person.view.personPage.PersonPageActivity;
import com.pririvia.camera.wxapi.WeChatApp;
import com.pririvia.camera.netcenter.api.bean.UserCommonRsp;
import com.pririvia.camera.netcenter.api.bean.UserLoginData;
import com.pririvia.camera.init.api.InitService;
import com.pririvia.camera.usecenter.api.UserCenterService;
import com.pririvia.camera.usecenter.api.listener.OnLoginCallback;
import com.pririvia.camera.usecenter.api.bean.User;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.time.Duration;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import tv.athena.core.axis.Axis;

/**
 * A WeChat login whose code WeChat's host accepts is kept as the current user and shown on the
 * profile; a refused code, or no WeChat app at all, leaves nobody logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StubServerTest {

    /** Logs in as UserCenterServiceImpl does after WeChat answers, returning the kept user. */
    public static User logIn(FragmentActivity activity, String openId) throws Exception {
        // The union id is derived from the open id: "openid-ann" gives "union-openid-ann".
        UserLoginData data = new UserLoginData(UserLoginData.Orgin.WX, openId, "union-" + openId);
        data.setName("Ann");
        // The server's login reply must not be null before it is handed on.
        UserCommonRsp rsp = await((scope, cont) -> LoginKt.requestUserLogin(data, cont));
        assertNotNull(rsp);
        // handleLoginResult turns the server reply into the user kept by the app.
        User user = await((scope, cont) -> LoginKt.handleLoginResult(activity, data, rsp, null, cont));
        // As after WeChat's answer, the result becomes the current user.
        BaseUserCenterServiceImp.getUserLiveData().setValue(user);
        return user;
    }

    @Test
    public void weChatLoginWithoutWeChatReportsAFailedLogin() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // What the start runs once privacy consent is given.
        Axis.Companion.getService(InitService.class).initThirdPartyLibrary(activity.getApplication(), true);
        UserCenterService service = Axis.Companion.getService(UserCenterService.class);
        List<Boolean> results = new ArrayList<>();
        // The callback records every loginState value, so the test can check both how many reports
        // there were and what each one said.
        Dialog dialog = service.getLoginDialog(activity, new OnLoginCallback() {
            @Override
            public void loginState(boolean isLogin) {
                results.add(isLogin);
            }

            @Override
            public void cancel() {
            }
        });
        dialog.show();
        // The account count before the tap; equal afterwards means no account was made.
        int accounts = server.data.users.size();
        ((CheckBox) dialog.findViewById(R.id.check)).setChecked(true);
        dialog.findViewById(R.id.wechat_bgn_bg).performClick();

        // Waits up to 30 s for a report; if none comes, the next assertion fails.
        Await.until(() -> !results.isEmpty(), 30000);
        // Exactly one report is expected, and it must be a failure.
        assertEquals(Collections.singletonList(false), results);
        assertFalse(dialog.isShowing());
        assertNull(service.getUser().getValue());
        assertEquals(accounts, server.data.users.size());
    }

    @Test
    public void weChatLoginShowsTheUserOnTheProfileOnlyForAnAcceptedCode() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Axis.Companion.getService(InitService.class).initThirdPartyLibrary(activity.getApplication(), true);
        // Unlike the first test, a WeChat client is present, so the tap sends a request to it.
        WeChatApp.install();
        UserCenterService service = Axis.Companion.getService(UserCenterService.class);
        PersonService person = Axis.Companion.getService(PersonService.class);

        // WeChat hands back a code that its host never issued: refused, nobody logged in.
        person.toPersonPage(activity);
        // "forged-code" is not in server.data.weChatCodes, so the server refuses it.
        WeChatApp.answerLogin(tapWeChat(), "forged-code");
        // The dialog is captured now, because later dialogs change what counts as latest.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(until(() -> !refused.isShowing()));
        assertNull(service.getUser().getValue());
        assertNull(service.getUserInfoFromSp());
        assertTrue(server.data.users.isEmpty());

        // A code that WeChat's host issued for Ann: she is logged in and her profile opens.
        person.toPersonPage(activity);
        // Registering the code first is what makes the server accept it.
        server.data.weChatCodes.put("code-ann", new ApiData.WeChatUser("openid-ann", "Ann"));
        WeChatApp.answerLogin(tapWeChat(), "code-ann");
        Intent[] profile = new Intent[1];
        // Other started activities are taken off the queue and skipped until a PersonPageActivity
        // intent is found; the one-slot array lets the lambda hand it out.
        assertTrue("profile not opened", until(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && PersonPageActivity.class.getName().equals(next.getComponent().getClassName())) {
                profile[0] = next;
            }
            return profile[0] != null;
        }));
        assertEquals("Ann", service.getUserInfoFromSp().getName());
        assertEquals("Ann", server.data.users.get("openid-ann").user.name);

        PersonPageActivity page = Robolectric.buildActivity(PersonPageActivity.class, profile[0]).setup().get();
        // Idling lets the profile fill in the user before the view tree is searched.
        idle();
        assertTrue("name not shown", showsText(page.getWindow().getDecorView(), "Ann"));
    }

    /** Ticks the terms on the login dialog shown last and taps WeChat; returns WeChat's request. */
    public static Intent tapWeChat() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.check)).setChecked(true);
        // The terms box is ticked first; the WeChat tap follows it.
        dialog.findViewById(R.id.wechat_bgn_bg).performClick();
        idle();
        Intent request = WeChatApp.nextRequest();
        assertNotNull("nothing sent to WeChat", request);
        return request;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean showsText(View view, String text) {
        // A match needs equal text and a view that is shown; the search goes depth first through
        // every child of each ViewGroup.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds (30 s at most). */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 30 s, checking every 20 ms.
        return Await.until(condition, 30000, Duration.ofMillis(20));
    }

    /** Runs a suspending call on the main dispatcher, as the login dialog does, while the main looper keeps running. */
    public static <T> T await(Function2<CoroutineScope, Continuation<? super T>, Object> block) throws Exception {
        // GlobalScope with the main dispatcher runs the block on the main looper, which only
        // advances while Await.until runs it; a timed-out call is not cancelled.
        Deferred<T> deferred = BuildersKt.async(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, block);
        Await.until(deferred::isCompleted, 20000);
        assertTrue("timed out", deferred.isCompleted());
        // A failure inside the block is rethrown wrapped in a checked Exception, so the calling
        // test fails with its cause.
        Throwable error = deferred.getCompletionExceptionOrNull();
        if (error != null) {
            throw new Exception(error);
        }
        return deferred.getCompleted();
    }
}
