/*
 * A Runnable holding a WebBridge and a mode. run reads the activity, WebView, managers and scope
 * from the bridge and dispatches on the mode.
 */
package unnamed

import android.content.Intent
import androidx.health.connect.client.HealthConnectClient
import kotlinx.coroutines.launch

/**
 * Bridge work run on the UI thread. [mode]: 0 clear the WebView cache and reload, 1 open Health
 * Connect's settings (or its install page), 2 check for an app update, 3 download and install it,
 * 4 sync the steps now.
 */
class BridgeAction(private val bridge: WebBridge, private val mode: Int) : Runnable {
    override fun run() {
        val activity = bridge.activity
        when (mode) {
            0 -> {
                // clearCache(true) also removes disk files, so the reload fetches everything
                // again.
                bridge.webView.clearCache(true)
                bridge.webView.reload()
            }
            1 -> {
                val health = bridge.healthSyncManager
                // Only SDK_AVAILABLE opens the settings screen; every other status goes to the
                // install path.
                if (HealthConnectClient.getSdkStatus(activity, "com.google.android.apps.healthdata") == HealthConnectClient.SDK_AVAILABLE) {
                    activity.startActivity(Intent(HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS))
                } else {
                    health.openHealthConnectInstall()
                }
            }
            // The safe call skips the check while updateManager is null, whereas mode 3 uses
            // getUpdateManager, which throws in that case.
            2 -> activity.updateManager?.checkForUpdate(true)
            3 -> {
                val updater = activity.getUpdateManager()
                bridge.appScope.launch { TaskCoroutine(updater, 6)(this) }
            }
            // compareAndSet lets only one sync run at a time, so a second request during a sync
            // does nothing. finally clears the flag even after a failure.
            4 -> if (bridge.syncing.compareAndSet(false, true)) {
                bridge.appScope.launch {
                    try {
                        bridge.healthSyncManager.syncSteps(7)
                        WebBridge.postHealthStatus(bridge, true, null, 8)
                    } catch (e: Exception) {
                        // The exception's message, which may be null, goes to the page as the
                        // error.
                        WebBridge.postHealthStatus(bridge, false, e.message, 8)
                    } finally {
                        bridge.syncing.set(false)
                    }
                }
            }
        }
    }
}
