/*
 * Both tests start third-party libraries and then search the stub server's collected stats
 * reports, each a map of fields, for one report holding the expected values. They match on values
 * rather than keys, so a report's field names do not matter.
 */
package app.stats;

import static org.junit.Assert.assertTrue;

import com.pririvia.camera.Await;
import com.pririvia.camera.StubServerTest;
import com.pririvia.camera.init.api.InitService;
import app.perf.stat.PerfConstants;
import app.perf.stat.PerfFacade;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tv.athena.core.axis.Axis;

/**
 * Once third-party libraries start, an event the app logs is built into a report line,
 * queued and posted to the report host of the setting (here the stub server), not to the SDK's
 * own addresses; a threads monitor started through the performance facade reports there too, under
 * the monitor's scene, business and type.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsDispatcherTest extends StubServerTest {

    @Test
    public void loggedEventReachesTheReportHost() throws Exception {
        Axis.Companion.getService(InitService.class).initThirdPartyLibrary(RuntimeEnvironment.getApplication(), true);

        // Event 40004 with value 1002; the search below looks for both strings among one report's
        // values.
        StatisticsDispatcher.getInstance().logKeyValue("40004", "1002");
        assertTrue("no report", Await.until(() -> {
            for (Map<String, String> report : server.data.statsReports) {
                if (report.containsValue("40004") && report.containsValue("1002")) {
                    return true;
                }
            }
            return false;
        }, 20000));
    }

    @Test
    public void threadsMonitorReachesTheReportHost() throws Exception {
        Axis.Companion.getService(InitService.class).initThirdPartyLibrary(RuntimeEnvironment.getApplication(), true);

        HashMap<String, HashMap<String, String>> configs = new HashMap<>();
        // Only the threads type is configured, with an empty map of settings.
        configs.put(PerfConstants.PerfType.threadsType, new HashMap<>());
        // The 50601 and camera passed here are looked for in the report below; the last argument
        // is null.
        new PerfFacade(RuntimeEnvironment.getApplication(), "key", "channel").startMonitor(50601, "camera", configs, null);
        assertTrue("no report", Await.until(() -> {
            for (Map<String, String> report : server.data.statsReports) {
                // A match needs act reportCountWithMap plus the values 50601, camera and threads,
                // all in the same report.
                if ("reportCountWithMap".equals(report.get("act")) && report.containsValue("50601")
                        && report.containsValue("camera") && report.containsValue("threads")) {
                    return true;
                }
            }
            return false;
        }, 20000));
    }
}
