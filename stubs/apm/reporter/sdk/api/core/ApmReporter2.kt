// Stand-in for the outside APM reporting SDK's reporter interface (not served by any registry):
// only the member that tv.athena.feedback calls. The app hands in no implementation, so feedback
// timings are reported nowhere.
package apm.reporter.sdk.api.core

interface ApmReporter2 {
    fun reportReturnCode(sCode: Int, uri: String, timeConsumption: Long, code: String, moreInfo: Map<String, String>?)
}
