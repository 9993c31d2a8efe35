// Stand-in for the APM SDK's reporter interface (not served): the host app may hand one in to
// receive the push service's timing reports.
package apm.report.sdk.core.api;

import java.util.Map;

public interface ApmReporter2 {
    void report(int scode, String uri, long duration, String code, Map<String, String> extra);
}
