// Stand-in for the statistics SDK's configuration (not served by any registry), under the short
// member names that PushReporter calls: f = app key, e = app id, g = channel, h = version.
package hiido.statis.sdk.config;

public class StatisConfig {
    public String appKey = "";
    public String appId = "";
    public String from = "";
    public String ver = "";

    public void f(String appKey) { this.appKey = appKey; }

    public void e(String appId) { this.appId = appId; }

    public void g(String from) { this.from = from; }

    public void h(String ver) { this.ver = ver; }
}
