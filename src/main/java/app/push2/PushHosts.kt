/*
 * Chooses the push server base URL. Each test in hostPushUrl compares two different string
 * literals, so neither matches and the getter yields PROD_URL. getServerUrl appends a slash to
 * that result.
 */
package app.push2

object PushHosts {

    private const val TEST_URL = "https://test-pushcli.example"
    private const val GLOBAL_URL = "https://global-pushcli.example"
    private const val PROD_URL = "https://pushcli.example"

    private const val MODE_ONE = 1

    private const val MODE_TWO = 2

    private const val MODE_THREE = 3

    val hostPushUrl: String
        get() = if ("GM" == "PM") {
            TEST_URL
        } else if ("GM" == "GP") {
            GLOBAL_URL
        } else {
            PROD_URL
        }

    /** The push server's base URL, with the trailing slash that Retrofit needs. */
    @JvmStatic
    fun getServerUrl(): String = "$hostPushUrl/"
}
