package app.lordevo.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import apiserver.ApiServer;
import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.data.api.bean.Photo;
import com.pririvia.camera.init.api.InitService;
import com.pririvia.camera.lordevo.api.LordeVoService;
import com.pririvia.camera.lordevo.page.LordeVoGenerateActivity;
import com.pririvia.camera.lordevo.page.LordeVoSelectActivity;
import java.util.ArrayList;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tv.athena.core.axis.Axis;

/**
 * Job 10: a film's chosen photos go to the long-picture pages chosen by the film's configured styles.
 */
@RunWith(RobolectricTestRunner.class)
public class LordeVoLauncherTest {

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

    @Test
    public void severalStylesOpenTheStylePicker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InitService init = Axis.Companion.getService(InitService.class);
        assertNotNull("no InitService", init);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> init.initLocalData(app, cont));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LordeVoService service = Axis.Companion.getService(LordeVoService.class);
        assertNotNull("no LordeVoService", service);
        service.toLordeVo(host, new Film(1, "fimoCenturia100", ""), photos());

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(LordeVoSelectActivity.class.getName(), intent.getComponent().getClassName());
        // film-long-picture.json gives this film three styles.
        assertEquals(3, intent.getStringArrayListExtra("ext_styles").size());

        LordeVoSelectActivity page = Robolectric.buildActivity(LordeVoSelectActivity.class, intent).setup().get();
        long deadline = System.currentTimeMillis() + 10000;
        ViewPager pager = page.getViewPager();
        while ((pager.getAdapter() == null) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("the style pages were never built", pager.getAdapter());
        assertTrue(pager.getAdapter().getCount() >= 3);
    }

    /** One style goes straight to generation; no photos or no styles open nothing. */

    private static ArrayList<Photo> photos() {
        Photo photo = new Photo();
        photo.setId(1);
        photo.setFilmTip("fimoCenturia100");
        photo.setEffect("/nonexistent/effect.jpg");
        photo.setWidth(100);
        photo.setHeight(100);
        ArrayList<Photo> list = new ArrayList<>();
        list.add(photo);
        return list;
    }
}
