/*
 * Drives the bridge object the WebView registers under "FCSDKAndroid" the way a page would.
 * openPage opens a page through WebService, follows the started intent into WebViewActivity, and
 * sets the page and web fields. Each test then passes a JSON envelope built by call to a bridge
 * method, and answer reads the app's reply from the last script the WebView evaluated. The film
 * test also seeds the film database and reads which film is in use.
 */
package com.pririvia.camera.web.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;
import androidx.fragment.app.FragmentActivity;
import com.pririvia.camera.Await;
import androidx.lifecycle.MutableLiveData;
import com.pririvia.camera.StubServerTest;
import com.pririvia.camera.data.api.DataService;
import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.data.api.bean.FilmPhotoBean;
import com.pririvia.camera.init.api.InitService;
import com.pririvia.camera.data.db.AppDataBase;
import com.pririvia.camera.netcenter.api.bean.UserCommonRsp;
import com.pririvia.camera.netcenter.api.bean.UserLoginData;
import com.pririvia.camera.usecenter.LoginKt;
import com.pririvia.camera.usecenter.LoginTest;
import com.pririvia.camera.usecenter.api.bean.User;
import com.pririvia.camera.usecenter.widget.LoginDialog;
import com.pririvia.camera.web.R;
import com.pririvia.camera.web.api.WebService;
import com.pririvia.camera.web.page.WebViewActivity;
import java.util.Arrays;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import tv.athena.core.axis.Axis;

/**
 * A web page's calls on the "FCSDKAndroid" bridge do their work. Robolectric's WebView
 * runs no page, so the test calls the bridge as a page would and reads the answers the app sends
 * back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest extends StubServerTest {

    /**
     * Set by openPage; answer reads web, so every test must call openPage before waiting for a
     * reply.
     */
    private WebViewActivity page;
    private ShadowWebView web;

    /** Opens a web page as the app does, through WebService, and returns its bridge. */
    private JSSDKImpl openPage() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The service starts the page by intent rather than returning it, so the next started
        // activity of the host screen supplies the intent that WebViewActivity is built from.
        Axis.Companion.getService(WebService.class).toWebView(screen, "https://web.example/page.html", true);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        web = shadowOf(page.webview);
        assertEquals("https://web.example/page.html", web.getLastLoadedUrl());
        // A bridge that was never registered gives null here, and the test then fails at its first
        // bridge call.
        return (JSSDKImpl) web.getJavascriptInterface("FCSDKAndroid");
    }

    private static String call(String uuid, String options) {
        // Neither part is escaped: uuid goes inside quotes and options must already be JSON. For
        // example, call("u1", "\"fimoWebFilm\"") gives {"uuid":"u1","options":"fimoWebFilm"}.
        return "{\"uuid\":\"" + uuid + "\",\"options\":" + options + "}";
    }

    /** Waits for the app's answer to the page for one call. */
    private String answer(String uuid) throws InterruptedException {
        // Only the last evaluated script is checked, so a later evaluation hides an earlier reply.
        String prefix = "javascript:window.FCSDK.$native.onmessage('" + uuid + "'";
        Await.until(() -> web.getLastEvaluatedJavascript() != null && web.getLastEvaluatedJavascript().startsWith(prefix), 10000);
        String js = web.getLastEvaluatedJavascript();
        // Returns what follows the uuid, for example ", 1)" from onmessage('u1', 1). It returns
        // null when the wait timed out, so the caller's assertEquals fails instead of hanging.
        return js != null && js.startsWith(prefix) ? js.substring(prefix.length()) : null;
    }

    @Test
    public void useFilmPutsABoughtFilmInUseAndRefusesAnUnknownOne() throws Exception {
        // As at the start: the local films are loaded and the camera shows the film in use.
        Application app = RuntimeEnvironment.getApplication();
        // Local data is loaded and awaited before the test's own films are inserted.
        Await.call((scope, c) -> Axis.Companion.getService(InitService.class).initLocalData(app, c));
        Film inUse = film(9100, "fimoWebInUse");
        inUse.setCommonOrder(10);
        Film other = film(9101, "fimoWebFilm");
        Await.onWorker(() -> {
            AppDataBase.getInstance().getFilmDao().insertOrReplace(Arrays.asList(inUse, other));
            return null;
        });
        MutableLiveData<FilmPhotoBean> current =
                Axis.Companion.getService(DataService.class).commonViewModel(app).queryCurrentFilmPhoto();
        // The current-film LiveData must hold a film before the bridge switches, so the switch
        // starts from a settled state.
        assertTrue(Await.until(() -> current.getValue() != null && current.getValue().getFilm() != null, 10000));
        assertNotEquals("fimoWebFilm", currentFilmTip());
        JSSDKImpl bridge = openPage();

        bridge.useFilm(call("u1", "\"fimoWebFilm\""));
        // A reply of 1 marks success; the database change follows asynchronously, hence the wait
        // below.
        assertEquals(", 1)", answer("u1"));
        assertTrue(Await.until(() -> "fimoWebFilm".equals(currentFilmTip()), 5000));

        bridge.useFilm(call("u2", "\"noSuchFilm\""));
        // An unknown tip gets -1, and the film in use stays as it was.
        assertEquals(", -1)", answer("u2"));
        assertEquals("fimoWebFilm", currentFilmTip());
    }

    @Test
    public void shareOfALinkSharesItFromTheTitleBar() throws Exception {
        JSSDKImpl bridge = openPage();
        View shareButton = page.findViewById(R.id.nav_share_view);
        bridge.share(call("s1", "{\"title\":\"A page\",\"url\":\"https://web.example/shared.html\"}"));
        // The share call returns before the title bar is updated, so the test waits for the button
        // to appear.
        assertTrue(Await.until(() -> shareButton.getVisibility() == View.VISIBLE, 5000));

        shareButton.performClick();
        // The click starts a chooser that wraps ACTION_SEND, carrying the URL as text and the
        // title as subject.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://web.example/shared.html", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("A page", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void userTokenAsksForALoginFirstThenGivesTheToken() throws Exception {
        JSSDKImpl bridge = openPage();
        bridge.userToken(call("t1", "\"\""));
        assertTrue(Await.until(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog, 5000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No reply is sent while the login dialog is open; the token call is only answered once a
        // user exists.
        assertNull(web.getLastEvaluatedJavascript());

        // A WeChat login answered by the API server, as UserCenterServiceImpl handles it.
        UserLoginData data = new UserLoginData(UserLoginData.Orgin.WX, "web-open-id", "union-web-open-id");
        data.setName("Ann");
        // The login request goes to the stub API server first, then its result is handled on the
        // main dispatcher as the app does.
        UserCommonRsp rsp = LoginTest.await((scope, c) -> LoginKt.requestUserLogin(data, c));
        Deferred<User> login = BuildersKt.async(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT,
                (scope, c) -> LoginKt.handleLoginResult(page, data, rsp, null, c));
        assertTrue(Await.until(login::isCompleted, 20000));
        User user = login.getCompleted();
        assertNotNull(user.getToken());
        // A second call after login is answered with the token as a quoted JSON string.
        bridge.userToken(call("t2", "\"\""));
        assertEquals(", \"" + user.getToken() + "\")", answer("t2"));
    }

    /** A link to another site leaves the bridge's page for an app that takes web links; a page's unopenable link is dropped. */
    @Test
    public void linksToOtherSitesOpenOutsideTheApp() throws Exception {
        JSSDKImpl bridge = openPage();
        WebViewClient client = web.getWebViewClient();
        // A link on the same host returns false, so the WebView loads it itself and no activity
        // starts.
        assertFalse(client.shouldOverrideUrlLoading(page.webview, "https://web.example/next.html"));
        assertNull(shadowOf(page).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(page.webview, "https://other.example/page.html"));
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://other.example/page.html", outside.getDataString());
        assertTrue(outside.hasCategory(Intent.CATEGORY_BROWSABLE));

        // No app on the device opens this link: the page's call ends without a crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bridge.sharedOpenURL(call("o1", "\"nosuchapp://open\""));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    private static Film film(int id, String tip) {
        Film film = new Film(id, tip, "");
        film.setName(tip);
        // Marked bought so that useFilm accepts it.
        film.setBuy(true);
        return film;
    }

    private static String currentFilmTip() {
        // The query runs on a worker thread; with no film in use the result is null.
        Film inUse = Await.onWorker(() -> AppDataBase.getInstance().getFilmDao().queryUseFilm());
        return inUse == null ? null : inUse.getTip();
    }
}
