package tv.athena.config.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import apiserver.ApiServer;
import app.httpdns.HttpDnsResolver;
import app.stats.StatisticsDispatcher;
import com.pririvia.camera.Await;
import com.pririvia.camera.init.api.InitService;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tv.athena.core.axis.Axis;

/**
 * Job 25: once third-party libraries start, the config centre's values reach AppConfig, a changed
 * value reaches its listeners, the app's statistics reach the report host, and a name that HTTPDNS
 * does not know is resolved by the system.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    private ApiServer server;

    @Before
    public void startApiServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ApiServer.URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopApiServer() {
        System.clearProperty(ApiServer.URL_PROPERTY);
        server.stop();
    }

    @Test
    public void configCentreAndStatisticsRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.data.configs.get("fimo").values.put("bind_phone_dlg_count_limit", "7");
        InitService init = Axis.Companion.getService(InitService.class);
        init.initThirdPartyLibrary(app, true);

        assertTrue("config not pulled", Await.until(
                () -> AppConfig.INSTANCE.getInt("bind_phone_dlg_count_limit", 0) == 7, 20000));

        // A value changed on the server reaches the key's listener on the next refresh.
        List<String> changes = new CopyOnWriteArrayList<>();
        AppConfig.INSTANCE.registerKeyChanged("refresh_interval_time", changes::add);
        server.data.configs.get("fimo").values.put("refresh_interval_time", "60");
        server.data.configs.get("fimo").version++;
        AppConfig.INSTANCE.refreshConfig();
        assertTrue("no change event", Await.until(() -> changes.contains("60"), 20000));
        assertEquals(60, AppConfig.INSTANCE.getInt("refresh_interval_time", 0));

        StatisticsDispatcher.getInstance().logKeyValue("40004", "1002");
        assertTrue("no report", Await.until(() -> {
            for (Map<String, String> report : server.data.statsReports) {
                if (report.toString().contains("40004")) {
                    return true;
                }
            }
            return false;
        }, 30000));

        assertTrue(HttpDnsResolver.INSTANCE.getDns().lookup("localhost").get(0).isLoopbackAddress());
    }
}
