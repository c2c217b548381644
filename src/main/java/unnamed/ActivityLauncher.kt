package unnamed

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityOptionsCompat

/** The Health Connect permission request launcher that MainActivity registers. */
class ActivityLauncher(private val launcher: ActivityResultLauncher<Set<String>>) : WorkOperations() {
    override fun launch(input: Set<String>, options: ActivityOptionsCompat?) = launcher.launch(input, options)

    override fun unregister() = launcher.unregister()

    override fun getContract(): ActivityResultContract<Set<String>, *> = launcher.contract
}
