// Stand-in for the download library under a renamed package (zlc.season.downloadx, not served):
// its settings; d switches its logging.
package t.a.b.g

object c {
    var logEnabled = false

    fun d(enable: Boolean) {
        logEnabled = enable
    }
}
