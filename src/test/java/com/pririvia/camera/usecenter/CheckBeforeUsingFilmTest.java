/*
 * Calls UserCenterService.checkBeforeUsingFilm from a blocking coroutine and checks its Boolean
 * answer for a guest who is not VIP. Two pieces of shared state steer the answer: the trial record
 * in AppPreferences, cleared before each test and filled through DataService.recordFilmTrialEnds,
 * and the shop-state map in GoodService's LiveData, which the second test sets and resets in a
 * finally block.
 */
package com.pririvia.camera.usecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.fragment.app.FragmentActivity;
import app.device.AppPreferences;
import app.store.button.ButtonStyleBean;
import com.pririvia.camera.data.api.DataService;
import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.good.api.GoodService;
import com.pririvia.camera.good.api.bean.Good;
import com.pririvia.camera.usecenter.api.UserCenterService;
import java.util.HashMap;
import java.util.Map;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import tv.athena.core.axis.Axis;

/** The check made before a film is used or shot with, for a user who is not VIP and not logged in. */
@RunWith(RobolectricTestRunner.class)
public class CheckBeforeUsingFilmTest {

    private FragmentActivity activity;
    private UserCenterService users;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        users = Axis.Companion.getService(UserCenterService.class);
        // An empty trial record makes every film's trial unused at the start of each test.
        AppPreferences.instance.setFilmTrialRecord("");
        assertFalse(users.isVIP());
    }

    @Test
    public void aPaidFilmIsRefusedOnceItsTrialIsUsed() throws Exception {
        Film film = new Film(3, "fimoTSE50", "");
        // While its trial is unused, a paid film is allowed.
        assertEquals(Boolean.TRUE, check(film));

        DataService data = Axis.Companion.getService(DataService.class);
        // After its trial is recorded as ended, the same film is refused until it is marked
        // bought.
        suspend((scope, cont) -> data.recordFilmTrialEnds("fimoTSE50", cont));
        assertEquals(Boolean.FALSE, check(film));

        // A bought film stays usable after its trial.
        film.setBuy(true);
        assertEquals(Boolean.TRUE, check(film));
    }

    @Test
    public void theShopStateOfAFilmOverridesItsTrial() throws Exception {
        GoodService goods = Axis.Companion.getService(GoodService.class);
        ButtonStyleBean comingSoon = new ButtonStyleBean();
        comingSoon.setState(Good.State.COMING_SOON);
        // This bean's state is never set; the test treats that default as on sale.
        ButtonStyleBean onSale = new ButtonStyleBean();
        Map<String, ButtonStyleBean> shop = new HashMap<>();
        shop.put("fimoEK80", comingSoon);
        shop.put("fimoBeauty400", onSale);
        // setValue is called from the test thread, which Robolectric runs as the main thread that
        // LiveData requires.
        goods.getWXGoodsLiveData().setValue(shop);
        try {
            // Not on sale yet: refused although its trial is unused.
            assertEquals(Boolean.FALSE, check(new Film(5, "fimoEK80", "")));
            // Marked bought on the device, but on sale and nobody logged in: refused.
            Film marked = new Film(4, "fimoBeauty400", "");
            marked.setBuy(true);
            assertEquals(Boolean.FALSE, check(marked));
        } finally {
            // The finally block empties the map even when an assertion fails, so no shop state
            // outlives this test.
            goods.getWXGoodsLiveData().setValue(new HashMap<>());
        }
    }

    private Object check(Film film) throws InterruptedException {
        return suspend((scope, cont) -> users.checkBeforeUsingFilm(activity, film, false, cont));
    }

    private static Object suspend(Function2<CoroutineScope, Continuation<Object>, Object> block)
            throws InterruptedException {
        // runBlocking blocks the test thread until the suspend call completes and returns its
        // result, here a Boolean.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }
}
