/*
 * Runs the app-update flow. A check is launched as a coroutine in the lifecycle's context, the
 * downloaded APK path is stored under "pending_apk" in the "native_updates" preferences, and
 * installDownloadedApk hands that file to the system installer. The checking, downloading and
 * installInProgress flags keep the steps from overlapping. statusJson turns this state into an
 * event that notifyStatus posts to the web bridge. deleteStaleApks clears old "DearCalories-*.apk"
 * files from the app's external Downloads folder, optionally keeping the pending one.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import graphics.simon.dearcalories.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateManager {

    public final MainActivity activity;
    public final LifecycleBinding lifecycle;
    public final SharedPreferences prefs;
    /**
     * Null means no update is known; statusJson derives "available" from this.
     */
    public AvailableUpdate availableUpdate;
    public boolean checking;
    public boolean downloading;
    public boolean installInProgress;
    public String error = "";
    /**
     * Set on the first trip to the unknown-sources settings and cleared once installs are allowed,
     * so the settings screen opens at most once until then.
     */
    public boolean unknownSourcesRequested;

    public UpdateManager(MainActivity mainActivity, LifecycleBinding lifecycleBinding) {
        this.activity = mainActivity;
        this.lifecycle = lifecycleBinding;
        this.prefs = mainActivity.getSharedPreferences("native_updates", Context.MODE_PRIVATE);
        // Runs at construction so earlier leftover APKs are removed while the one still waiting to
        // install is kept.
        deleteStaleApks(true);
    }

    public final void checkForUpdate(boolean manual) {
        // A new check starts only when no check or download is running. Because it runs in the
        // lifecycle binding's context, its job is cancelled when that lifecycle is destroyed.
        if (!StringsKt.isBlank("https://updates.example/android/update.json") && !this.checking && !this.downloading) {
            BuildersKt.launch(this.lifecycle, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UpdateCheckTask(this, manual, null));
        }
    }

    public final void installDownloadedApk() {
        Uri uri;
        if (this.installInProgress) {
            return;
        }
        String pendingPath = this.prefs.getString("pending_apk", null);
        if (pendingPath == null) {
            return;
        }
        File apkFile = new File(pendingPath);
        if (!apkFile.exists()) {
            // A recorded path whose file is gone is dropped so later calls stop looking for it.
            this.prefs.edit().remove("pending_apk").apply();
            return;
        }
        if (this.activity.getPackageManager().canRequestPackageInstalls()) {
            this.unknownSourcesRequested = false;
            // The authority is the package name plus ".files". FileProvider.getUriForFile throws
            // IllegalArgumentException if no configured provider covers the file.
            uri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".files", apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The key is removed before launching so a second call does not reinstall. The catch
            // puts it back and clears installInProgress, then rethrows, so a failed launch can be
            // retried.
            this.prefs.edit().remove("pending_apk").apply();
            this.installInProgress = true;
            try {
                this.activity.startActivity(intent);
            } catch (Exception error) {
                this.installInProgress = false;
                this.prefs.edit().putString("pending_apk", apkFile.getAbsolutePath()).apply();
                throw error;
            }
        } else if (!this.unknownSourcesRequested) {
            // Without install permission, the user is sent to the per-app unknown-sources screen
            // only once. Later calls do nothing until the permission is granted.
            this.unknownSourcesRequested = true;
            this.activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + this.activity.getPackageName())));
            this.activity.showToast("Erlaube DearCalories einmalig, private Updates zu installieren.");
        }
    }

    public final void deleteStaleApks(boolean ownPending) {
        File downloadDir = this.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadDir != null) {
            // With ownPending false, no path is spared and every matching APK is deleted.
            String pendingPath = ownPending ? this.prefs.getString("pending_apk", null) : null;
            File[] files = downloadDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        String name = file.getName();
                        if (name.startsWith("DearCalories-")) {
                            // Only regular files named "DearCalories-…apk" are deleted, except the
                            // pending path. The return value of delete is not checked.
                            if (name.endsWith(".apk") && (pendingPath == null || !Intrinsics.areEqual(file.getAbsolutePath(), pendingPath))) {
                                try {
                                    file.delete();
                                } catch (Throwable ignored) {
                                    continue;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the current status under "dearcalories:update-status"; nothing is sent while the
     * activity has no bridge.
     */
    public static final void notifyStatus(UpdateManager updater) {
        MainActivity activity = updater.activity;
        JSONObject status = updater.statusJson();
        WebBridge bridge = activity.jsBridge;
        if (bridge != null) {
            bridge.postEvent("dearcalories:update-status", status);
        }
    }

    /**
     * Reads the file in 8192-byte chunks until read returns −1 or 0, and hashes it with SHA-256.
     * The result is lowercase hex with two characters per byte, 64 in all. Example: byte 0x0A
     * gives "0a" and byte −1 gives "ff".
     */
    public static final String computeSha256(UpdateManager updater, File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        FileInputStream inputStream = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            while (true) {
                int read = inputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                digest.update(buffer, 0, read);
            }
        } catch (Throwable t) {
            try {
                throw t;
            } finally {
                CloseableKt.closeFinally(inputStream, t);
            }
        }
        // Closes the stream on the normal path only, since the catch path rethrows before reaching
        // here.
        inputStream.close();
        byte[] bytes = digest.digest();
        bytes.getClass();
        StringBuilder out = new StringBuilder();
        out.append((CharSequence) "");
        int count = 0;
        for (byte b : bytes) {
            count++;
            if (count > 1) {
                out.append((CharSequence) "");
            }
            out.append(String.format("%02x", b));
        }
        out.append((CharSequence) "");
        return out.toString();
    }

    /**
     * With no update, availableVersionCode is 0 and availableVersionName is "".
     * installedVersionCode is a fixed constant, not read from the package.
     */
    public final JSONObject statusJson() {
        try {
            JSONObject status = new JSONObject();
            AvailableUpdate latestUpdate = this.availableUpdate;
            status.put("available", latestUpdate != null);
            status.put("availableVersionCode", latestUpdate != null ? latestUpdate.versionCode : 0);
            status.put("availableVersionName", latestUpdate != null ? latestUpdate.versionName : "");
            status.put("checking", this.checking);
            status.put("downloading", this.downloading);
            status.put("error", this.error);
            status.put("installedVersionCode", 1000001420);
            status.put("installedVersionName", "");
            return status;
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked to keep the method signature
            // free of throws.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
