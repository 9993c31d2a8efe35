/*
 * Receives the names and grant results of one request, index by index.
 */
package tv.athena.util.permissions.request

interface IPermissionRequestListener {

    fun onRequestPermissionsResult(permissions: Array<out String>, grantResults: IntArray)
}
