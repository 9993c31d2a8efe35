package app.perf.stat;

import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;
import com.pririvia.camera.Await;
import com.pririvia.camera.init.api.InitService;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tv.athena.core.axis.Axis;

/**
 * A threads monitor started through the facade samples the thread count, and the facade sends
 * it to the statistics host under the monitor's scene, business and type.
 */
@RunWith(RobolectricTestRunner.class)
public class PerfFacadeTest {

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
    public void threadsMonitorReachesTheReportHost() throws Exception {
        Axis.Companion.getService(InitService.class).initThirdPartyLibrary(RuntimeEnvironment.getApplication(), true);

        HashMap<String, HashMap<String, String>> configs = new HashMap<>();
        configs.put(PerfConstants.PerfType.threadsType, new HashMap<>());
        new PerfFacade(RuntimeEnvironment.getApplication(), "key", "channel").startMonitor(50601, "camera", configs, null);
        assertTrue("no report", Await.until(() -> {
            for (Map<String, String> report : server.data.statsReports) {
                if ("reportCountWithMap".equals(report.get("act")) && report.containsValue("50601")
                        && report.containsValue("camera") && report.containsValue("threads")) {
                    return true;
                }
            }
            return false;
        }, 20000));
    }
}
