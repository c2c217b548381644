/*
 * A Runnable that carries a mode and the activity and switches on the mode when run, using the
 * activity's public fields and its managers.
 */
package unnamed

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import graphics.simon.dearcalories.MainActivity
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Activity work that the bridge and the web client post to the UI thread. [mode]: 0 the UI
 * confirmed its start, 1 check for a UI package, 2 the page booted, 3 camera permission for the
 * page, 4 watch a newly activated UI package (rollback unless confirmed).
 */
class ActivityAction(private val mode: Int, private val activity: MainActivity) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // The watchdog is cancelled before confirming, so no rollback fires for a UI that
                // did start. The hide then passes the current generation, so it always matches.
                activity.rollbackWatchdog?.cancel()
                activity.rollbackWatchdog = null
                activity.getUiPackageManager().confirmStartup()
                MainActivity.hideStartupOverlay(activity.startupGeneration, activity)
            }
            1 -> activity.getUiPackageManager().checkForUpdates(true)
            2 -> {
                activity.getUiPackageManager().notifyStatus()
                activity.updateManager?.let { UpdateManager.notifyStatus(it) }
                // The generation is captured now and passed with 300L to ActivityRefreshTask,
                // which runs later in the activity scope.
                val generation = activity.startupGeneration
                activity.scope.launch { ActivityRefreshTask(300L, activity, generation).run() }
            }
            3 -> {
                // With the permission already held, the page gets its event at once; otherwise
                // onCameraPermission posts the event after the system dialog.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    activity.jsBridge.postEvent("dearcalories:camera-permission", JSONObject().put("granted", true))
                } else {
                    activity.cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                }
            }
            4 -> {
                val generation = activity.startupGeneration
                // Stored in rollbackWatchdog so that mode 0 can cancel it.
                activity.rollbackWatchdog = activity.scope.launch { rollbackUnconfirmedVersion(generation, activity) }
            }
        }
    }
}
