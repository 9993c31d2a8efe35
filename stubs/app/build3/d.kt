// Stand-in for the download library under its renamed package app.build3 (zlc.season.downloadx,
// not served): the states of a download task.
package app.build3

sealed class d {
    /** not started */
    object a : d()

    /** failed */
    class b(val error: Throwable) : d()

    /** downloading, with the bytes so far */
    class c(val downloaded: Long, val total: Long) : d()

    /** succeeded */
    object e : d()
}
