/*
 * Wraps Health Connect access for step counts. It checks the provider's SDK status and read
 * permission, requests permissions or opens the store to install or update the provider, and reads
 * per-day step totals. syncSteps hands those totals, with the stored sync source, to
 * SecureStorage.stepUploader. scheduleSync and cancelSync submit background work through
 * WorkManagerProvider. Failures are raised with error(), which throws IllegalStateException with a
 * user-facing German message.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.HealthConnectFeatures
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.work.NetworkType
import graphics.simon.dearcalories.StepSyncWorker
import java.time.LocalDate
import java.time.ZoneId

class HealthSyncManager(@JvmField val context: Context) {
    companion object {
        /**
         * The same permission string is used for the granted-set check and for the request, so
         * both always refer to the same permission.
         */
        val READ_STEPS_PERMISSION: String = HealthPermission.getReadPermission(StepsRecord::class)

        private const val HEALTH_CONNECT_PACKAGE = "com.google.android.apps.healthdata"
    }

    suspend fun hasReadPermission(): Boolean {
        // Any status other than SDK_AVAILABLE, including a required provider update, is reported
        // as missing permission instead of throwing.
        if (HealthConnectClient.getSdkStatus(context, HEALTH_CONNECT_PACKAGE) != HealthConnectClient.SDK_AVAILABLE) {
            return false
        }
        val client = HealthConnectClient.getOrCreate(context, HEALTH_CONNECT_PACKAGE)
        return client.permissionController.getGrantedPermissions().contains(READ_STEPS_PERMISSION)
    }

    fun requestPermissions(permissionLauncher: ActivityResultLauncher<Set<String>>) {
        // An outdated provider leads to the store page, an available one to the permission dialog,
        // and any other status throws.
        when (HealthConnectClient.getSdkStatus(context, HEALTH_CONNECT_PACKAGE)) {
            HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED -> {
                openHealthConnectInstall()
            }

            HealthConnectClient.SDK_AVAILABLE -> {
                // A linkedSetOf keeps insertion order, so the steps permission always comes first
                // in the request.
                val permissions = linkedSetOf(READ_STEPS_PERMISSION)
                if (HealthConnectClient.getSdkStatus(context, HEALTH_CONNECT_PACKAGE) == HealthConnectClient.SDK_AVAILABLE) {
                    val client = HealthConnectClient.getOrCreate(context, HEALTH_CONNECT_PACKAGE)
                    // Also ask for background reading when that feature is available
                    if (client.features.getFeatureStatus(HealthConnectFeatures.FEATURE_READ_HEALTH_DATA_IN_BACKGROUND) == HealthConnectFeatures.FEATURE_STATUS_AVAILABLE) {
                        permissions.add("android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND")
                    }
                }
                // The grant result comes back through the callback the launcher was registered
                // with, not through this method.
                permissionLauncher.launch(permissions)
            }

            else -> {
                error("Health Connect ist auf diesem Gerät nicht verfügbar.")
            }
        }
    }

    fun openHealthConnectInstall() {
        // The url parameter is percent-encoded so that the provider's onboarding link travels as
        // one query value.
        val marketUri = Uri.parse("market://details?id=$HEALTH_CONNECT_PACKAGE&url=healthconnect%3A%2F%2Fonboarding")
        val marketIntent = Intent(Intent.ACTION_VIEW, marketUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // startActivity throws if no app handles the market scheme. runCatching catches that so
        // the https store page can be tried next. NEW_TASK is needed because context may not be an
        // Activity.
        val result = runCatching {
            context.startActivity(marketIntent)
        }
        if (result.exceptionOrNull() != null) {
            val browserIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$HEALTH_CONNECT_PACKAGE")
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // This fallback is not wrapped, so a device with no handler for https lets the
            // exception reach the caller.
            context.startActivity(browserIntent)
        }
    }

    suspend fun readDailySteps(days: Int): List<DailySteps> {
        if (!hasReadPermission()) {
            error("Die Berechtigung zum Lesen der Schritte fehlt.")
        }
        val client = HealthConnectClient.getOrCreate(context, HEALTH_CONNECT_PACKAGE)
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now(zone)
        // days is clamped to 1..30, so 0 yields only today and 45 yields 30 entries. Index 0 is
        // today, so the list runs newest first. Bounds are local midnights, so a DST change day
        // spans 23 or 25 hours.
        return (0 until days.coerceIn(1, 30)).map { daysAgo ->
            val date = today.minusDays(daysAgo.toLong())
            val start = date.atStartOfDay(zone).toInstant()
            val end = date.plusDays(1).atStartOfDay(zone).toInstant()
            val response = client.aggregate(
                AggregateRequest(
                    metrics = setOf(StepsRecord.COUNT_TOTAL),
                    timeRangeFilter = TimeRangeFilter.between(start, end)
                )
            )
            // The date is stored in ISO form, for example 2024-03-05. An absent aggregate counts
            // as 0 steps.
            DailySteps(date.toString(), response[StepsRecord.COUNT_TOTAL] ?: 0L)
        }
    }

    suspend fun syncSteps(days: Int) {
        val secureStorage = SecureStorage.instance
        val appContext = context
        val syncSource = secureStorage.getSyncSource(appContext)
        // A "manual" source means no automatic target. Any other value is passed through to the
        // uploader unchanged.
        if (syncSource == "manual") {
            error("Die automatische Synchronisierung ist nicht verbunden.")
        }
        // The permission check inside readDailySteps throws before any upload starts.
        val readSteps = readDailySteps(days)
        SecureStorage.stepUploader.upload(appContext, syncSource, readSteps)
    }

    fun scheduleSync() {
        val builder = PeriodicWorkBuilder(StepSyncWorker::class.java, 1)
        // Hourly runs; the flex window is clamped between 5 minutes and the interval
        builder.workSpec.intervalDuration = 3600000L
        builder.workSpec.flexDuration = 3600000L.coerceIn(300000L, 3600000L)
        // Only run while a network connection is available
        builder.workSpec.constraints = WorkConstraints(
            NetworkRequestHolder(null),
            NetworkType.CONNECTED,
            false,
            false,
            false,
            false,
            -1L,
            -1L,
            LinkedHashSet<Any>().toSet()
        )
        val request = builder.build()
        val workManagerProvider = WorkManagerProvider.getInstance(context)
        // Submitted on WorkManager's serial task executor, so it runs in order with the cancel
        // operation that cancelSync submits the same way.
        WorkOperations.launchOperation(workManagerProvider.configuration.tracer, "enqueueUniquePeriodic_dearcalories-health-sync", workManagerProvider.taskExecutor.serialTaskExecutor, MatchSequence(5, workManagerProvider, request))
    }

    fun cancelSync() {
        val workManagerProvider = WorkManagerProvider.getInstance(context)
        WorkOperations.launchOperation(workManagerProvider.configuration.tracer, "CancelWorkByName_dearcalories-health-sync", workManagerProvider.taskExecutor.serialTaskExecutor, SyncOperation(workManagerProvider, 0))
    }
}
