/*
 * Checks how GoodService turns a film into button states. setGoodByOvoRsp first loads the server's
 * film items into the service. judgeFilmPrice and judgeFilmPriceWithTryState then answer maps of
 * "true" or "false" strings keyed by button name. Films are built from server items parsed by Gson
 * through createFilmFromRspDto. The user is confirmed not VIP, so every expected state is the one
 * for an ordinary user.
 */
package film.good;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import com.google.gson.Gson;
import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.data.api.bean.FilmPhotoBean;
import com.pririvia.camera.data.api.bean.Photo;
import com.pririvia.camera.good.api.GoodService;
import com.pririvia.camera.netcenter.api.FilmUtilsKt;
import com.pririvia.camera.netcenter.api.bean.FilmInfoRspItem;
import com.pririvia.camera.usecenter.api.UserCenterService;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import tv.athena.core.axis.Axis;

/**
 * Rules: the store and detail buttons follow the server's price and purchase flags, and a
 * user who has not paid is only offered a trial, which ends at the trial limit.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodServiceTest {

    private final Gson gson = new Gson();

    private FilmInfoRspItem item(String json) {
        // The test items use unquoted keys and single quotes, which fromJson reads leniently.
        // Fields left out keep their defaults.
        return gson.fromJson(json, FilmInfoRspItem.class);
    }

    @Test
    public void buttonsFollowPriceAndPurchase() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GoodService goods = Axis.Companion.getService(GoodService.class);
        FilmInfoRspItem paid = item("{tip:'fimoEK80',name:'EK 80',price:12.5,isPurchase:1,status:1}");
        FilmInfoRspItem free = item("{tip:'fimoDE200',name:'DE 200',price:6,isPurchase:0,status:1}");
        goods.setGoodByOvoRsp(activity, Arrays.asList(paid, free));
        // Idling the main looper lets any main-thread work from loading the list finish before the
        // checks read it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, Axis.Companion.getService(UserCenterService.class).isVIP());

        Map<String, String> paidState = goods.judgeFilmPrice(FilmUtilsKt.createFilmFromRspDto(paid, null));
        assertEquals("true", paidState.get("storePayButton"));
        assertEquals("true", paidState.get("storeTryButton"));
        assertEquals("false", paidState.get("storeUseButton"));
        // For price 12.5 the pay button text is the price with two decimals after the currency
        // sign: ¥12.50.
        assertEquals(String.format("¥%.2f", 12.5f), paidState.get("storePayButtonTextString"));

        // isPurchase 0 is free whatever the price.
        Map<String, String> freeState = goods.judgeFilmPrice(FilmUtilsKt.createFilmFromRspDto(free, null));
        assertEquals("true", freeState.get("storeFreeButton"));
        assertEquals("false", freeState.get("storePayButton"));

        // A film the server did not send is not on sale.
        Film unknown = FilmUtilsKt.createFilmFromRspDto(item("{tip:'fimoGone',name:'Gone'}"), null);
        // This item has no price or purchase flag, and its tip is not in the list loaded above, so
        // only the null button is on.
        assertEquals("true", goods.judgeFilmPrice(unknown).get("storeNullButton"));

        // A bought film is used, not sold.
        Film bought = FilmUtilsKt.createFilmFromRspDto(paid, null);
        // The same paid item with setBuy(true) now shows use instead of pay, so a purchase
        // outranks the server's price flags.
        bought.setBuy(true);
        Map<String, String> boughtState = goods.judgeFilmPrice(bought);
        assertEquals("true", boughtState.get("storeUseButton"));
        assertEquals("false", boughtState.get("storePayButton"));

        // The trial of a paid film ends once its shots reach the limit (one by default).
        Film trial = FilmUtilsKt.createFilmFromRspDto(paid, null);
        trial.setTry(true);
        assertEquals("true", goods.judgeFilmPriceWithTryState(
                new FilmPhotoBean(trial, Collections.emptyList())).get("storeTryButton"));
        Photo shot = gson.fromJson("{filmTip:'fimoEK80'}", Photo.class);
        Map<String, String> used = goods.judgeFilmPriceWithTryState(
                new FilmPhotoBean(trial, Collections.singletonList(shot)));
        // One shot with this film's tip reaches the default limit of one. Both try buttons then
        // turn off and paying is left as the only way on.
        assertEquals("false", used.get("storeTryButton"));
        assertEquals("false", used.get("detailTryButton"));
        assertEquals("true", used.get("storePayButton"));
    }
}
