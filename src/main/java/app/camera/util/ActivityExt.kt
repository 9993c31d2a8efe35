/*
 * Activity extensions that open another screen from a class and an optional Bundle, or set the
 * exit animation. The start and its animation go inside a block passed to DelayedTasks.post.
 */
package app.camera.util

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.camera.task.DelayedTasks
import com.pririvia.camera.base.R

/**
 * Call right after finish() so the pending transition applies; 0 gives the incoming screen no
 * animation.
 */
fun Activity.exitToBottom() {
    overridePendingTransition(0, R.anim.base_push_bottom_out)
}

fun Activity.launch(cls: Class<*>, bundle: Bundle? = null) {
    DelayedTasks.post {
        val intent = Intent(this, cls)
        // A null bundle skips putExtras, so the Intent carries no extras.
        bundle?.let { intent.putExtras(it) }
        startActivity(intent)
    }
}

fun Activity.launchFromBottom(cls: Class<*>, bundle: Bundle? = null) {
    DelayedTasks.post {
        val intent = Intent(this, cls)
        bundle?.let { intent.putExtras(it) }
        startActivity(intent)
        // overridePendingTransition follows startActivity in the same block so the slide-in
        // applies to this start; 0 keeps the current screen still.
        overridePendingTransition(R.anim.base_push_bottom_in, 0)
    }
}

fun Activity.launchFromBottomForResult(cls: Class<*>, requestCode: Int, bundle: Bundle? = null) {
    DelayedTasks.post {
        val intent = Intent(this, cls)
        bundle?.let { intent.putExtras(it) }
        startActivityForResult(intent, requestCode)
        overridePendingTransition(R.anim.base_push_bottom_in, 0)
    }
}
