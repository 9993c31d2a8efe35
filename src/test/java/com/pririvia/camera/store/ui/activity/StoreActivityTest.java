/*
 * Each test runs against a local ApiServer, started fresh before each test and reached through a
 * system property, so the films, banners and prices shown come from server.data. openStore runs
 * the app's local and remote data setup before starting StoreActivity; listOf then polls until a
 * film list has items and lays it out so its rows exist; tips reduces a list to the film tips in
 * adapter order. The banner test edits server.data before opening the store, because the store
 * loads banners while it opens.
 */
package com.pririvia.camera.store.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import apiserver.ApiData;
import apiserver.ApiServer;
import com.pririvia.camera.Await;
import com.pririvia.camera.camera.ui.CameraShotTest;
import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.data.db.AppDataBase;
import com.pririvia.camera.film.ui.activity.FilmDetailActivity;
import com.pririvia.camera.init.api.InitService;
import com.pririvia.camera.store.R;
import com.pririvia.camera.store.adapter.StoreListAdapter;
import com.pririvia.camera.usecenter.widget.LoginDialog;
import com.pririvia.camera.web.page.WebViewActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import org.junit.After;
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
 * The store lists the server's films by tab, search finds a film by name (an empty query
 * gets the prompt), and a paid film's detail shows its price; buying it enters the purchase flow
 * and leaves the film unpaid. With two banners served, the store's banner shows the first and a tap
 * on it opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    /**
     * One server per test, so data a test adds never reaches another test.
     */
    private ApiServer server;

    @Before
    public void startApiServer() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl reports the one chosen, which the
        // app reads from the system property.
        server = ApiServer.start(0);
        System.setProperty(ApiServer.URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopApiServer() {
        // The property is cleared first, so no later code reads the address of a stopped server.
        System.clearProperty(ApiServer.URL_PROPERTY);
        server.stop();
    }

    @Test
    public void storeSearchAndDetailBuyStaysUnpaid() throws Exception {
        // The store shows the server's first tab with its films in the tab's order.
        StoreActivity store = openStore();
        // androidx FragmentPagerAdapter tags each page fragment "android:switcher:" plus the pager
        // id and the page index, so this names the first tab's fragment.
        RecyclerView storeList = listOf(store, "android:switcher:" + R.id.view_pager + ":0");
        // The expected tips and their order come from the stub server's data for the first tab.
        assertEquals(Arrays.asList("fimoCenturia100", "fimoDE200", "fimoEK80"), tips(storeList));

        // Search: an empty query gets the prompt, a name finds its film.
        store.findViewById(R.id.search).performClick();
        // The search page is built from the intent the store's search button started.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        search.findViewById(R.id.tvSearch).performClick();
        // A search with an empty query shows the prompt string as a toast and lists nothing.
        assertEquals(search.getString(R.string.store_search_edit), toastText());
        ((EditText) search.findViewById(R.id.edit)).setText("EK80");
        search.findViewById(R.id.tvSearch).performClick();
        // A null tag makes listOf find the result fragment by its fmFilms id instead of by tag.
        RecyclerView found = listOf(search, null);
        assertEquals(Arrays.asList("fimoEK80"), tips(found));

        // The found film's detail shows the server's price. (Clicks are debounced for the first
        // half second of the device clock.)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The search for "EK80" leaves one result, so position 0 is the found film.
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detailIntent = shadowOf(search).getNextStartedActivity();
        assertEquals(FilmDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        FilmDetailActivity detail = Robolectric.buildActivity(FilmDetailActivity.class, detailIntent).setup().get();
        TextView price = detail.findViewById(R.id.tv_price);
        // The price arrives after the detail page opens, so the test polls for it for up to 10 s.
        assertTrue(Await.until(() -> price.getText().length() > 0, 10000));
        // Formatting 12f with "¥%.2f" gives "¥12.00" in a locale that uses a point for decimals,
        // so the test and the page must format the same way.
        assertEquals(String.format("¥%.2f", 12f), price.getText().toString());
        assertEquals(View.VISIBLE, price.getVisibility());

        // Buying enters the purchase flow, which first asks a guest to log in; nothing is paid.
        detail.findViewById(R.id.btn_buy).performClick();
        // No user is logged in, so the purchase flow shows LoginDialog before any payment step.
        assertTrue(Await.until(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog, 10000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The database is read off the main thread, as the app does.
        Film film = Executors.newSingleThreadExecutor()
                .submit(() -> AppDataBase.getInstance().getFilmDao().queryByTip("fimoEK80")).get();
        // The stored film is read after the buy tap and must still be unbought.
        assertFalse(film.isBuy());
    }

    @Test
    public void bannerShowsOneAndATapOpensItsPage() throws Exception {
        // Two banners are added in order; the store must show the first and open its URL.
        for (String url : Arrays.asList("https://banner.example/one", "https://banner.example/two")) {
            ApiData.Banner banner = new ApiData.Banner();
            banner.url = url;
            server.data.banners.add(banner);
        }
        StoreActivity store = openStore();

        // The banner's pager shows a page; a tap in its middle opens the first banner's page.
        View pager = store.findViewById(R.id.viewPager);
        // The pager must be shown and have a size before the tap, since a tap on a zero-sized view
        // hits nothing.
        assertTrue(Await.until(() -> pager.isShown() && pager.getWidth() > 0 && pager.getHeight() > 0, 10000));
        CameraShotTest.touch(pager);
        // Idling delivers the click the touch posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(store).getNextStartedActivity();
        assertNotNull("the tap opened nothing", page);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://banner.example/one", page.getStringExtra(WebViewActivity.K_URL));
    }

    /** The store as the app opens it, once the app's local and the server's data are in. */
    private static StoreActivity openStore() {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InitService init = Axis.Companion.getService(InitService.class);
        // Await.call blocks until the callback finishes, so local data is ready before the remote
        // data load starts.
        Await.call((scope, c) -> init.initLocalData(app, c));
        Await.call((scope, c) -> init.initRemoteData(host, c));
        // Page index 0 opens the store on its first tab, whose fragment tag ends in ":0".
        StoreActivity.Companion.start(host, 0);
        return Robolectric.buildActivity(StoreActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get();
    }

    /** The store list of the fragment with the tag (or the only one), once it shows films. */
    private static RecyclerView listOf(FragmentActivity activity, String tag) throws InterruptedException {
        List<RecyclerView> list = new ArrayList<>();
        // Runs on each poll until it returns true or 20 s pass; a fragment or view not made yet is
        // not an error, only not ready.
        Await.until(() -> {
            Fragment fragment = tag != null ? activity.getSupportFragmentManager().findFragmentByTag(tag)
                    : activity.getSupportFragmentManager().findFragmentById(R.id.fmFilms);
            RecyclerView view = fragment == null || fragment.getView() == null ? null
                    : fragment.getView().findViewById(R.id.list);
            if (view != null && view.getAdapter() != null && view.getAdapter().getItemCount() > 0) {
                // An exact 1080 by 1920 measure and layout makes the RecyclerView create row
                // views, without which findViewHolderForAdapterPosition finds none.
                view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, 1080, 1920);
                // The lambda cannot assign a local, so the found view goes into this list.
                list.add(view);
            }
            return !list.isEmpty();
        }, 20000);
        // The polling result is not checked, so this assertion is what fails, with a message, when
        // no films appeared.
        assertFalse("no films listed", list.isEmpty());
        return list.get(0);
    }

    private static List<String> tips(RecyclerView list) {
        List<String> tips = new ArrayList<>();
        // The cast ties this helper to StoreListAdapter; a list with another adapter fails here.
        for (Film film : ((StoreListAdapter) list.getAdapter()).getFilms()) {
            tips.add(film.getTip());
        }
        return tips;
    }

    private static String toastText() {
        assertNotNull(ShadowToast.getLatestToast());
        // The app's toast uses its own layout, so the text is read from its toast_txt view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText().toString();
    }
}
