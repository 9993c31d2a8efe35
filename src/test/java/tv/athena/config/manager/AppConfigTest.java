/*
 * Each test starts its own ApiServer and publishes its address through a system property, using a
 * host name in place of the loopback address. HTTPDNS's cache is seeded so that the name leads
 * back to that server. The test changes two values of the "fimo" config set, starts the app's
 * third-party libraries through the InitService that Axis supplies, and waits for both values to
 * appear in the app. It then changes one value, raises the set's version, moves Robolectric's
 * clock on and calls refreshConfig. The @After method stops the server and clears the property.
 */
package tv.athena.config.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import apiserver.ApiData;
import apiserver.ApiServer;
import app.dns.HttpDnsService;
import app.httpdns.HttpDnsResolver;
import app.prefs.SharedPrefsStore;
import app.push2.PushConfig;
import com.pririvia.camera.Await;
import com.pririvia.camera.init.api.InitService;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import tv.athena.core.axis.Axis;

/**
 * Once third-party libraries start, the config centre's keys reach AppConfigUtils, which
 * keeps or applies them where the app reads them (the bind-phone prompt limit, the push
 * registration type), and a key changed on the server does the same on the next refresh. The
 * config centre's host is a name that only the app's HTTPDNS knows, so it is reached through
 * DnsResolver.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    /**
     * The .example domain is reserved and resolves nowhere, so this name reaches the server only
     * through the HTTPDNS cache entry set below.
     */
    private static final String HOST = "config.fimo-test.example";

    private ApiServer server;

    @Before
    public void startApiServer() throws Exception {
        server = ApiServer.start(0);
        String url = server.baseUrl();
        // Puts HOST in place of the loopback address in the base URL, so the app's calls succeed
        // only when the name is resolved through HTTPDNS; this relies on baseUrl containing
        // 127.0.0.1.
        System.setProperty(ApiServer.URL_PROPERTY, url.replace("127.0.0.1", HOST));
        // The answer HTTPDNS's servers would give for the host.
        HttpDnsResolver.INSTANCE.getDns();
        // Maps HOST to the server's loopback address in HTTPDNS's cache, which is where the app's
        // lookups find it.
        HttpDnsService.getInstance().cacheHostIp(HOST, "127.0.0.1", 3600);
    }

    @After
    public void stopApiServer() {
        // Cleared so that a later test in the same JVM does not pick up the address of a server
        // that has stopped.
        System.clearProperty(ApiServer.URL_PROPERTY);
        server.stop();
    }

    @Test
    public void configCentreKeysReachWhatTheyDrive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiData.ConfigSet fimo = server.data.configs.get("fimo");
        // ApiData starts the set with a limit of 3 and push type 1; changing them before init
        // means the first pull already carries 7 and 2.
        fimo.values.put("bind_phone_dlg_count_limit", "7");
        fimo.values.put("push_reg_type", "2");
        Axis.Companion.getService(InitService.class).initThirdPartyLibrary(app, true);

        // The fallback of 2 is neither the seeded 3 nor the wanted 7, so the wait passes only once
        // the pulled value has been stored.
        assertTrue("config not pulled", Await.until(
                () -> SharedPrefsStore.INSTANCE.getInt("bind_phone_dlg_count_limit", 2) == 7, 20000));
        assertTrue(Await.until(() -> PushConfig.PushSettings.getRegType() == 2, 30000));

        // A value changed on the server is taken on the next refresh, a minute later.
        fimo.values.put("bind_phone_dlg_count_limit", "4");
        // Raised along with the value, keeping the ConfigSet rule that the version goes up with
        // each change.
        fimo.version++;
        // Moves Robolectric's clock so that a minute has passed since the first pull when the
        // refresh runs.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        AppConfig.INSTANCE.refreshConfig();
        assertTrue("change not taken", Await.until(
                () -> SharedPrefsStore.INSTANCE.getInt("bind_phone_dlg_count_limit", 2) == 4, 20000));
        // Only the limit changed on the server, so the refresh leaves the push type at 2.
        assertEquals(2, PushConfig.PushSettings.getRegType());
    }
}
