/*
 * Click listener that asks the host fragment's activity, in a single request, for whichever listed
 * permissions are not yet granted.
 */
package app.ui.more

import android.content.pm.PackageManager
import android.view.View

/*
    Requests those of the given permissions that have not been granted yet
 */
class PermissionRequestClickListener(
    private val host: HomeFragment,
    private val permissions: Array<String>
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val activity = host.activity
        val permissionsToRequest = mutableListOf<String>()
        for (permission in permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission)
            }
        }
        // The outcome arrives in the activity's permission callback under request code 101.
        activity.requestPermissions(permissionsToRequest.toTypedArray(), 101)
    }
}
