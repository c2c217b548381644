/*
 * Keeps downloaded web UI packages for the app, each in a directory named by its version code, and
 * falls back to the UI bundled in the APK whenever no usable package exists. A private preference
 * file records which version is active, staged, pending, previous and last confirmed. The
 * constructor repairs that state at startup: it drops versions that are not newer than the bundled
 * UI, and rolls back a pending version that confirmStartup never confirmed. Static helpers take
 * the manager as their first argument and fetch, verify, unpack and stage a package. pruneVersions
 * then deletes every directory that no preference names, and notifyStatus pushes a JSON status to
 * the web bridge.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.util.Base64;
import android.webkit.CookieManager;

import graphics.simon.dearcalories.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.CharsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import org.json.JSONException;
import org.json.JSONObject;

public final class UiPackageManager {
    private static final String ACTIVE_VERSION_PREF = "active_version";
    private static final String LAST_CONFIRMED_VERSION_PREF = "last_confirmed_version";
    private static final String LAST_ROLLBACK_REASON_PREF = "last_rollback_reason";
    static final String LIVE_UI_MANIFEST_URL = "https://ui.example/android/ui/manifest.json";
    static final String LIVE_UI_ORIGIN = "https://ui.example/";
    private static final String PACKAGES_PREFS_NAME = "ui_packages_v1";
    private static final String PENDING_VERSION_PREF = "pending_version";
    private static final String PREVIOUS_VERSION_PREF = "previous_version";
    private static final String STAGED_VERSION_PREF = "staged_version";
    private static final String MANIFEST_FILE_NAME = ".dearcalories-ui.json";

    /**
     * A package directory counts as complete only if every one of these five files exists in its
     * root as a regular file; both isCompleteDirectory and validateEntryPoints check against this
     * set.
     */
    public static final Set<String> REQUIRED_FILES = SetsKt.setOf(new String[]{"index.html", "style.css", "app.js", "app-shell.js", "native-bridge.js"});

    /**
     * checkForUpdates launches nothing while either flag is true, and buildStatusJson reports both
     * flags to the web UI.
     */
    public volatile boolean checking;
    public volatile boolean downloading;
    public final MainActivity activity;
    public final AppScope scope;
    public final SharedPreferences prefs;
    public final File versionsDir;
    public final File cacheDir;
    /**
     * Starts empty and is reported as the "error" field of the status JSON.
     */
    public volatile String lastError;

    public UiPackageManager(MainActivity activity, AppScope appScope) {
        this.activity = activity;
        this.scope = appScope;
        this.prefs = activity.getSharedPreferences(PACKAGES_PREFS_NAME, Context.MODE_PRIVATE);
        // installPackage names each version directory with the decimal versionCode, so the
        // preference values double as directory names here.
        this.versionsDir = new File(new File(activity.getFilesDir(), "dearcalories-ui"), "versions");
        // pruneVersions empties this cache directory of plain files on every call.
        File cacheDirectory = new File(activity.getCacheDir(), "dearcalories-ui");
        this.cacheDir = cacheDirectory;
        this.lastError = "";
        this.versionsDir.mkdirs();
        cacheDirectory.mkdirs();
        // One editor is shared by the three checks below. The first flag records that the active
        // version itself was discarded. The second records that the editor holds changes, so apply
        // is called only when something changed.
        SharedPreferences.Editor editorClear = this.prefs.edit();
        MutableFlag mutableFlag = new MutableFlag();
        MutableFlag mutableFlag2 = new MutableFlag();
        discardStaleVersion(this, editorClear, mutableFlag, mutableFlag2, ACTIVE_VERSION_PREF);
        discardStaleVersion(this, editorClear, mutableFlag, mutableFlag2, STAGED_VERSION_PREF);
        discardStaleVersion(this, editorClear, mutableFlag, mutableFlag2, LAST_CONFIRMED_VERSION_PREF);
        // The editor has not been applied yet, so this still reads the stored value even if it was
        // just removed; the first flag covers that case.
        String activeVersion = this.prefs.getString(ACTIVE_VERSION_PREF, null);
        // Pending and previous only describe a switch away from an active version, so they are
        // cleared when there is no active version left.
        if (mutableFlag.value || activeVersion == null || StringsKt.isBlank(activeVersion)) {
            editorClear.remove(PENDING_VERSION_PREF);
            editorClear.remove(PREVIOUS_VERSION_PREF);
            mutableFlag2.value = true;
        }
        if (mutableFlag2.value) {
            editorClear.apply();
        }
        // A pending version that was never confirmed means the last start failed: roll back
        String string = this.prefs.getString(PENDING_VERSION_PREF, null);
        // A blank or missing previous version means the bundled UI was in use before the switch.
        if (string != null) {
            String string2 = this.prefs.getString(PREVIOUS_VERSION_PREF, null);
            if (string2 == null) {
                string2 = "";
            }
            // Clears the rollback markers and stores a reason text under last_rollback_reason in
            // the same edit.
            SharedPreferences.Editor editorRemove = this.prefs.edit().remove(PENDING_VERSION_PREF).remove(PREVIOUS_VERSION_PREF).putString(LAST_ROLLBACK_REASON_PREF, "Das letzte UI-Paket wurde vor dem erfolgreichen Start beendet.");
            File file = new File(this.versionsDir, string2);
            // Without a valid previous package the active key is removed, so getActivePackageDir
            // returns null and the bundled UI loads instead.
            if (StringsKt.isBlank(string2) || !isValidPackage(file)) {
                editorRemove.remove(ACTIVE_VERSION_PREF);
            } else {
                editorRemove.putString(ACTIVE_VERSION_PREF, string2);
            }
            editorRemove.apply();
            File file2 = new File(this.versionsDir, string);
            // Deletes the failed package unless it is the same directory as the one restored. For
            // example, pending "1000001500" with previous "1000001450" deletes directory
            // 1000001500.
            if (!Intrinsics.areEqual(file2.getName(), string2)) {
                FilesKt.deleteRecursively(file2);
            }
        }
        // Runs after the rollback so that directories no longer referenced by any key are removed.
        pruneVersions();
    }

    /**
     * Acts only when the pending version equals the active one. It then records that version as
     * last confirmed and drops pending and previous, so the next constructor run does not roll
     * back. Pruning afterwards deletes the previous version's directory unless another key still
     * names it.
     */
    public final void confirmStartup() {
        String string = this.prefs.getString(PENDING_VERSION_PREF, null);
        if (string == null || !string.equals(this.prefs.getString(ACTIVE_VERSION_PREF, null))) {
            return;
        }
        this.prefs.edit().remove(PENDING_VERSION_PREF).remove(PREVIOUS_VERSION_PREF).putString(LAST_CONFIRMED_VERSION_PREF, string).apply();
        pruneVersions();
        notifyStatus();
    }

    /**
     * Looks at the version named by preference key str. If its manifest is missing or unreadable
     * it counts as code 0, and if that code is not above the bundled code, the key is removed from
     * the editor and the directory is deleted. For example, a stored "1000001400" whose manifest
     * says 1000001400 is discarded. A missing or blank key returns early and leaves both flags
     * untouched.
     */
    public static final void discardStaleVersion(UiPackageManager manager, SharedPreferences.Editor editor, MutableFlag mutableFlag, MutableFlag mutableFlag2, String str) {
        String string = manager.prefs.getString(str, null);
        if (string == null || StringsKt.isBlank(string)) {
            string = null;
        }
        if (string == null) {
            return;
        }
        File file = new File(manager.versionsDir, string);
        UiPackageManifest uiPackageManifestReadManifest = readManifest(file);
        // Versions up to this code are not newer than the UI bundled in the APK
        if ((uiPackageManifestReadManifest != null ? uiPackageManifestReadManifest.versionCode : 0) > 1000001420) {
            return;
        }
        editor.remove(str);
        FilesKt.deleteRecursively(file);
        if (str.equals(ACTIVE_VERSION_PREF)) {
            mutableFlag.value = true;
        }
        mutableFlag2.value = true;
    }

    /**
     * Returns the active package directory only if it passes isValidPackage; null means the
     * bundled UI should be used. A blank manifest URL constant turns downloaded packages off
     * entirely.
     */
    public final File getActivePackageDir() {
        if (!StringsKt.isBlank(LIVE_UI_MANIFEST_URL)) {
            String string = this.prefs.getString(ACTIVE_VERSION_PREF, null);
            if (string == null || StringsKt.isBlank(string)) {
                string = null;
            }
            if (string != null) {
                File file = new File(this.versionsDir, string);
                if (isValidPackage(file)) {
                    return file;
                }
                // This getter has side effects: an invalid active package clears active, pending
                // and previous, and its directory is deleted.
                this.prefs.edit().remove(ACTIVE_VERSION_PREF).remove(PENDING_VERSION_PREF).remove(PREVIOUS_VERSION_PREF).apply();
                FilesKt.deleteRecursively(file);
            }
        }
        return null;
    }

    /**
     * Same pattern as getActivePackageDir for the staged version, but an invalid staged package
     * clears only the staged key.
     */
    public final File getStagedPackageDir() {
        if (!StringsKt.isBlank(LIVE_UI_MANIFEST_URL)) {
            String string = this.prefs.getString(STAGED_VERSION_PREF, null);
            if (string == null || StringsKt.isBlank(string)) {
                string = null;
            }
            if (string != null) {
                File file = new File(this.versionsDir, string);
                if (isValidPackage(file)) {
                    return file;
                }
                this.prefs.edit().remove(STAGED_VERSION_PREF).apply();
                FilesKt.deleteRecursively(file);
            }
        }
        return null;
    }

    /**
     * A blank stored value counts the same as no pending version.
     */
    public final boolean hasPendingVersion() {
        String string = this.prefs.getString(PENDING_VERSION_PREF, null);
        return (string == null || StringsKt.isBlank(string)) ? false : true;
    }

    public final void checkForUpdates(boolean force) {
        if (StringsKt.isBlank(LIVE_UI_MANIFEST_URL) || this.checking || this.downloading) {
            return;
        }
        // The force flag is handed to the coroutine unchanged; this method itself only checks
        // whether a run may start.
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UiPackageLoadCoroutine(this, force, null));
    }

    /**
     * Builds the status object sent to the web UI. Because it calls both directory getters,
     * building a status can also remove invalid packages. A JSONException is rethrown unchecked
     * through sneakyThrow.
     */
    public final JSONObject buildStatusJson() {
        try {
            File activePackageDir = getActivePackageDir();
            UiPackageManifest uiPackageManifestReadManifest = activePackageDir != null ? readManifest(activePackageDir) : null;
            File stagedPackageDir = getStagedPackageDir();
            UiPackageManifest uiPackageManifestReadManifest2 = stagedPackageDir != null ? readManifest(stagedPackageDir) : null;
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("enabled", !StringsKt.isBlank(LIVE_UI_MANIFEST_URL));
            jSONObject.put("source", activePackageDir != null ? "downloaded" : "bundled");
            // With no downloaded package the bundled code 1000001420 and the "(APK)" name are
            // reported.
            jSONObject.put("activeVersionCode", uiPackageManifestReadManifest != null ? uiPackageManifestReadManifest.versionCode : 1000001420);
            String str;
            if (uiPackageManifestReadManifest == null || (str = uiPackageManifestReadManifest.versionName) == null) {
                str = "1.1.1420 (APK)";
            }
            jSONObject.put("activeVersionName", str);
            jSONObject.put("checking", this.checking);
            jSONObject.put("downloading", this.downloading);
            jSONObject.put("pending", hasPendingVersion());
            // True only when a staged package exists and passes isValidPackage.
            jSONObject.put("readyToReload", stagedPackageDir != null);
            jSONObject.put("readyVersionCode", uiPackageManifestReadManifest2 != null ? uiPackageManifestReadManifest2.versionCode : 0);
            String str2;
            if (uiPackageManifestReadManifest2 == null || (str2 = uiPackageManifestReadManifest2.versionName) == null) {
                str2 = "";
            }
            jSONObject.put("readyVersionName", str2);
            jSONObject.put("error", this.lastError);
            // Matches the only bridgeVersion that verifySignature accepts.
            jSONObject.put("bridgeVersion", 1);
            return jSONObject;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final void notifyStatus() {
        JSONObject jSONObjectBuildStatusJson = buildStatusJson();
        WebBridge eventBridge = this.activity.jsBridge;
        if (eventBridge != null) {
            // If the activity has no bridge, the status is built but not sent.
            eventBridge.postEvent("dearcalories:ui-package-status", jSONObjectBuildStatusJson);
        }
    }

    /**
     * Unpacks the zip archive file into a fresh staging directory and checks its entry points. It
     * then writes the manifest and renames the directory to the version code. Any exception
     * deletes the staging directory and is rethrown, so a half-unpacked package never appears
     * under a version name.
     */
    public static final File installPackage(UiPackageManager manager, UiPackageManifest uiPackageManifest, File file) throws IOException, JSONException {
        File fileFile = new File(manager.versionsDir, String.valueOf(uiPackageManifest.versionCode));
        // The ".staging-" prefix makes pruneVersions always delete leftovers, and nanoTime keeps
        // two runs for the same version apart.
        File file2 = new File(manager.versionsDir, ".staging-" + uiPackageManifest.versionCode + "-" + System.nanoTime());
        FilesKt.deleteRecursively(file2);
        file2.mkdirs();
        try {
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
            long j = 0;
            int i = 0;
            while (true) {
                try {
                    ZipEntry nextEntry = zipInputStream.getNextEntry();
                    if (nextEntry == null) {
                        break;
                    }
                    // Directory entries count toward the 512-entry limit as well.
                    i++;
                    if (i > 512) {
                        throw new IllegalArgumentException("Das UI-Paket enthält zu viele Dateien.");
                    }
                    String name = nextEntry.getName();
                    // Rejects blank names and names that start with a slash or backslash, which
                    // would be absolute paths.
                    if (StringsKt.isBlank(name)
                            || (name.length() > 0 && CharsKt.equals(name.charAt(0), '/', false))
                            || (name.length() > 0 && CharsKt.equals(name.charAt(0), '\\', false))) {
                        throw new IllegalArgumentException("Ungültiger Dateipfad im UI-Paket.");
                    }
                    // Any backslash, or any ".." segment after splitting on "/", rejects the
                    // entry. For example, "assets/../../x" yields segments "assets", "..", "..",
                    // "x".
                    boolean unsafePath = StringsKt.contains(name, "\\", false);
                    if (!unsafePath) {
                        List<?> segments = StringsKt.split(name, new char[]{'/'}, false, 0);
                        for (Object segment : segments) {
                            if (Intrinsics.areEqual((String) segment, "..")) {
                                unsafePath = true;
                                break;
                            }
                        }
                    }
                    if (unsafePath) {
                        throw new IllegalArgumentException("Unsicherer Dateipfad im UI-Paket.");
                    }
                    // Second check after canonicalization. The trailing separator stops a sibling
                    // directory whose name only starts with the staging name, such as
                    // ".staging-5-12" against ".staging-5-1", from passing.
                    File file3 = new File(file2, name);
                    String str = file2.getCanonicalPath() + File.separator;
                    String canonicalPath2 = file3.getCanonicalPath();
                    if (!canonicalPath2.startsWith(str)) {
                        throw new IllegalArgumentException("Unsicherer Dateipfad im UI-Paket.");
                    }
                    if (nextEntry.isDirectory()) {
                        file3.mkdirs();
                    } else {
                        File parentFile = file3.getParentFile();
                        if (parentFile != null) {
                            parentFile.mkdirs();
                        }
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file3), 8192);
                        try {
                            byte[] bArr = new byte[8192];
                            while (true) {
                                int i2 = zipInputStream.read(bArr);
                                if (i2 <= 0) {
                                    break;
                                }
                                // j accumulates over all entries, so the limit applies to the
                                // whole package. It is checked before the write, so the chunk that
                                // crosses the limit is never written.
                                j += (long) i2;
                                // Limit the total extracted size to 60 MiB
                                if (j > 62914560L) {
                                    throw new IllegalArgumentException("Das entpackte UI-Paket ist zu groß.");
                                }
                                bufferedOutputStream.write(bArr, 0, i2);
                            }
                        } catch (Throwable th) {
                            try {
                                throw th;
                            } catch (Throwable th2) {
                                CloseableKt.closeFinally(bufferedOutputStream, th);
                                throw th2;
                            }
                        }
                        bufferedOutputStream.close();
                    }
                    // Moves the stream to the end of this entry before the next getNextEntry.
                    zipInputStream.closeEntry();
                } catch (Throwable th3) {
                    try {
                        throw th3;
                    } catch (Throwable th4) {
                        CloseableKt.closeFinally(zipInputStream, th3);
                        throw th4;
                    }
                }
            }
            zipInputStream.close();
            // Runs before the manifest is written, so a package missing entry files never gets a
            // manifest and never counts as complete.
            validateEntryPoints(file2);
            // The downloaded manifest is stored as the package's local manifest, which
            // readManifest and isCompleteDirectory look for.
            File file4 = new File(file2, MANIFEST_FILE_NAME);
            String string = uiPackageManifest.toJson().toString();
            Charset charsetUTF_8 = Charsets.UTF_8;
            FileOutputStream fileOutputStream = new FileOutputStream(file4);
            try {
                fileOutputStream.write(string.getBytes(charsetUTF_8));
            } catch (Throwable th5) {
                try {
                    throw th5;
                } catch (Throwable th6) {
                    CloseableKt.closeFinally(fileOutputStream, th5);
                    throw th6;
                }
            }
            fileOutputStream.close();
            // An existing directory for the same version is removed first so the rename has a free
            // target.
            FilesKt.deleteRecursively(fileFile);
            if (file2.renameTo(fileFile)) {
                return fileFile;
            }
            throw new IllegalArgumentException("Das UI-Paket konnte nicht gespeichert werden.");
        } catch (Exception e) {
            FilesKt.deleteRecursively(file2);
            throw e;
        }
    }

    /**
     * The callback decides whether the address is allowed; a rejected address raises an
     * IllegalArgumentException with a German message.
     */
    public static final HttpURLConnection requestConnection(UiPackageManager manager, String url, String accept, Callback callback) throws IOException {
        if (!((Boolean) callback.invoke(url)).booleanValue()) {
            ThrowHelpers.throwIllegalArgument("Ungültige UI-Update-Adresse.");
            return null;
        }
        // Timestamp parameter bypasses intermediate caches
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url + (url.indexOf('?', 0) >= 0 ? "&t=" + System.currentTimeMillis() : "?t=" + System.currentTimeMillis())).openConnection();
        // Redirects are not followed, so a redirect response reaches the caller as is. Connect and
        // read timeouts are 10 and 20 seconds. For example, ".../manifest.json" becomes
        // ".../manifest.json?t=<millis>", while an address that already contains "?" gets "&t="
        // instead.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setConnectTimeout(10000);
        httpURLConnection.setReadTimeout(20000);
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setRequestProperty("Accept", accept);
        httpURLConnection.setRequestProperty("Cache-Control", "no-cache");
        // Forwards the WebView's cookies for the live UI origin so the request carries the same
        // session as the web page. A null or whitespace-only cookie string adds no header.
        String cookie = CookieManager.getInstance().getCookie(LIVE_UI_ORIGIN);
        if (cookie != null) {
            String string = StringsKt.trim(cookie).toString();
            if ((string != null ? string.length() : 0) <= 0) {
                string = null;
            }
            if (string != null) {
                httpURLConnection.setRequestProperty("Cookie", string);
            }
        }
        return httpURLConnection;
    }

    /**
     * Refuses packages that are not newer than the bundled code or whose directory is incomplete.
     * Otherwise it records the version as staged. It then deletes the previously staged directory,
     * but only if it is a different version that is not active. For example, with old staged
     * "1000001450" that is also active and a new code of 1000001460, directory 1000001450 is kept.
     */
    public static final void stageVersion(UiPackageManager manager, UiPackageManifest uiPackageManifest, File file) {
        if (uiPackageManifest.versionCode <= 1000001420) {
            ThrowHelpers.throwIllegalArgument("Das UI-Paket ist nicht neuer als die in der APK enthaltene Oberfläche.");
            return;
        }
        if (!isCompleteDirectory(file)) {
            ThrowHelpers.throwIllegalArgument("Das installierte UI-Paket ist unvollständig.");
            return;
        }
        SharedPreferences sharedPreferences = manager.prefs;
        String string = sharedPreferences.getString(STAGED_VERSION_PREF, null);
        if (string == null) {
            string = "";
        }
        // The preference is updated before any deletion; apply changes the in-memory values at
        // once, so the pruneVersions call below already sees the new staged version.
        sharedPreferences.edit().putString(STAGED_VERSION_PREF, String.valueOf(uiPackageManifest.versionCode)).apply();
        if (!StringsKt.isBlank(string) && !string.equals(String.valueOf(uiPackageManifest.versionCode))) {
            String string2 = sharedPreferences.getString(ACTIVE_VERSION_PREF, null);
            if (string2 == null) {
                string2 = "";
            }
            if (!string.equals(string2)) {
                FilesKt.deleteRecursively(new File(manager.versionsDir, string));
            }
        }
        manager.pruneVersions();
        manager.notifyStatus();
    }

    /**
     * Checks a downloaded archive in several steps: the bridge version must be 1, the file's
     * SHA-256 must match the manifest, and a signature over the raw file bytes must verify. That
     * check uses the public key of the app's first APK signing certificate. The file is read
     * twice, once for the digest and once for the signature.
     */
    public static final void verifySignature(UiPackageManager manager, UiPackageManifest uiPackageManifest, File file) throws PackageManager.NameNotFoundException, IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, CertificateException {
        if (uiPackageManifest.bridgeVersion != 1) {
            ThrowHelpers.throwIllegalArgument("Das UI-Paket benötigt eine andere native Bridge-Version.");
            return;
        }
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            byte[] bArr = new byte[8192];
            while (true) {
                int i = fileInputStream.read(bArr);
                if (i <= 0) {
                    break;
                } else {
                    messageDigest.update(bArr, 0, i);
                }
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(fileInputStream, th);
            }
        }
        fileInputStream.close();
        byte[] bArrDigest = messageDigest.digest();
        StringBuilder hex = new StringBuilder();
        for (byte b : bArrDigest) {
            // Formats each byte as two lowercase hex digits; a negative byte is taken as unsigned,
            // so -1 becomes "ff".
            hex.append(String.format("%02x", b));
        }
        // The comparison is case-sensitive, so the manifest must hold lowercase hex.
        if (!hex.toString().equals(uiPackageManifest.sha256)) {
            ThrowHelpers.throwIllegalArgument("Die Prüfsumme des UI-Pakets stimmt nicht.");
            return;
        }
        SigningInfo signingInfo = manager.activity.getPackageManager().getPackageInfo(manager.activity.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
        Signature[] apkContentsSigners = signingInfo != null ? signingInfo.getApkContentsSigners() : null;
        // Only the first signer is used; a missing signing info or an empty signer list throws an
        // IllegalStateException.
        Signature signature = (apkContentsSigners == null || apkContentsSigners.length == 0) ? null : apkContentsSigners[0];
        if (signature == null) {
            ThrowHelpers.throwIllegalState("Das App-Zertifikat konnte nicht gelesen werden.");
            return;
        }
        PublicKey publicKey = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(signature.toByteArray()))
                .getPublicKey();
        String upperCase = publicKey.getAlgorithm().toUpperCase(Locale.ROOT);
        String algorithm;
        // Switches on the hash code and confirms each case with equals. "EC" and "ECDSA" both map
        // to SHA256withECDSA and "RSA" maps to SHA256withRSA; any other key type throws.
        switch (upperCase.hashCode()) {
            case 2206:
                if (!upperCase.equals("EC")) {
                    ThrowHelpers.throwIllegalState("Der Signaturschlüssel wird nicht unterstützt.");
                    return;
                }
                algorithm = "SHA256withECDSA";
                break;
            case 81440:
                if (!upperCase.equals("RSA")) {
                    ThrowHelpers.throwIllegalState("Der Signaturschlüssel wird nicht unterstützt.");
                    return;
                }
                algorithm = "SHA256withRSA";
                break;
            case 65786932:
                if (!upperCase.equals("ECDSA")) {
                    ThrowHelpers.throwIllegalState("Der Signaturschlüssel wird nicht unterstützt.");
                    return;
                }
                algorithm = "SHA256withECDSA";
                break;
            default:
                ThrowHelpers.throwIllegalState("Der Signaturschlüssel wird nicht unterstützt.");
                return;
        }
        // The manifest must name exactly the algorithm derived from the app's key, so it cannot
        // select a different one.
        if (!Intrinsics.areEqual(uiPackageManifest.signatureAlgorithm, algorithm)) {
            ThrowHelpers.throwIllegalArgument("Ungültiger Signaturalgorithmus.");
            return;
        }
        java.security.Signature signature2 = java.security.Signature.getInstance(algorithm);
        signature2.initVerify(publicKey);
        FileInputStream fileInputStream2 = new FileInputStream(file);
        try {
            byte[] bArr3 = new byte[8192];
            while (true) {
                int i2 = fileInputStream2.read(bArr3);
                if (i2 <= 0) {
                    break;
                } else {
                    signature2.update(bArr3, 0, i2);
                }
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(fileInputStream2, th);
            }
        }
        fileInputStream2.close();
        // The manifest's signature field is decoded as standard Base64 before verification; a
        // failed check throws an IllegalArgumentException.
        if (signature2.verify(Base64.decode(uiPackageManifest.signature, Base64.DEFAULT))) {
            return;
        }
        ThrowHelpers.throwIllegalArgument("Die Signatur des UI-Pakets ist ungültig.");
    }

    /**
     * Collects the five version names that preferences refer to and drops null and blank ones. It
     * deletes every version directory named by none of them, plus every staging directory, and
     * finally deletes each direct entry of the cache directory.
     */
    public final void pruneVersions() {
        String[] versions = new String[]{
                this.prefs.getString(ACTIVE_VERSION_PREF, null),
                this.prefs.getString(STAGED_VERSION_PREF, null),
                this.prefs.getString(PENDING_VERSION_PREF, null),
                this.prefs.getString(PREVIOUS_VERSION_PREF, null),
                this.prefs.getString(LAST_CONFIRMED_VERSION_PREF, null)};
        LinkedHashSet<String> distinctVersions = new LinkedHashSet<>();
        for (String version : versions) {
            if (version != null) {
                distinctVersions.add(version);
            }
        }
        ArrayList<String> nonBlankVersions = new ArrayList<>();
        for (String version : distinctVersions) {
            if (!StringsKt.isBlank(version)) {
                nonBlankVersions.add(version);
            }
        }
        Set keptVersions = CollectionsKt.toSet(nonBlankVersions);
        File[] fileArrListFiles = this.versionsDir.listFiles();
        if (fileArrListFiles != null) {
            for (File file : fileArrListFiles) {
                // Staging directories go even if a key matches their name; plain files in the
                // versions directory are left alone.
                if (file.isDirectory() && (file.getName().startsWith(".staging-") || !keptVersions.contains(file.getName()))) {
                    FilesKt.deleteRecursively(file);
                }
            }
        }
        File[] fileArrListFiles2 = this.cacheDir.listFiles();
        if (fileArrListFiles2 != null) {
            for (File file2 : fileArrListFiles2) {
                // File.delete removes only files and empty directories, so a non-empty
                // subdirectory here stays.
                file2.delete();
            }
        }
    }

    /**
     * Valid means complete on disk and with a readable manifest whose code is above the bundled
     * code 1000001420.
     */
    public static boolean isValidPackage(File file) {
        if (isCompleteDirectory(file)) {
            UiPackageManifest manifest = readManifest(file);
            if (manifest != null && manifest.versionCode > 1000001420) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCompleteDirectory(File file) {
        // The local manifest file must exist before the required files are checked; any exception
        // during the check yields false.
        if (file.isDirectory() && new File(file, MANIFEST_FILE_NAME).isFile()) {
            try {
                for (String name : REQUIRED_FILES) {
                    if (!new File(file, name).isFile()) {
                        return false;
                    }
                }
                return true;
            } catch (Throwable e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns null for a null directory or for a manifest that cannot be read or parsed. Callers
     * treat null as an invalid package, and discardStaleVersion treats it as code 0.
     */
    public static UiPackageManifest readManifest(File file) {
        if (file == null) {
            return null;
        }
        try {
            return ManifestParser.parse(new JSONObject(FilesKt.readText(new File(file, MANIFEST_FILE_NAME), Charsets.UTF_8)));
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * First requires the five entry files. It then collects every src or href in index.html that
     * points under /shared-ui/ or /assets/, and requires each path after that prefix to exist as a
     * file relative to the package root. For example, src="/assets/app.js?v=2" captures "app.js",
     * which must exist at the root.
     */
    public static void validateEntryPoints(File file) throws IOException {
        for (String str : REQUIRED_FILES) {
            if (!new File(file, str).isFile()) {
                ThrowHelpers.throwIllegalArgument(MessageFormatter.concat("Das UI-Paket enthält ", str, " nicht."));
                return;
            }
        }
        String indexHtml = FilesKt.readText(new File(file, "index.html"), Charsets.UTF_8);
        // The capture group stops at a quote, "?" or "#", so query strings and fragments are not
        // part of the checked path.
        PatternHolder pattern = new PatternHolder("(?:src|href)=\\\"/(?:shared-ui|assets)/([^\\\"?#]+)");
        // Iterates all regex matches in index.html
        Iterator matches = SequencesKt.generateSequence((Function0) new MatchSequence(3, pattern, indexHtml), MatchMapper.INSTANCE).iterator();
        // The set removes duplicate references, so each path is checked once.
        Set<String> setA = new LinkedHashSet<>();
        while (matches.hasNext()) {
            setA.add(((RegexMatch) matches.next()).groupValues().get(1));
        }
        if (!setA.isEmpty()) {
            for (String str2 : setA) {
                if (!new File(file, str2).isFile()) {
                    ThrowHelpers.throwIllegalArgument(MessageFormatter.concat("Die lokale UI-Ressource ", str2, " fehlt."));
                    break;
                }
            }
            return;
        }
        // An index.html with no matching reference is rejected, so at least one local resource
        // link is required.
        ThrowHelpers.throwIllegalArgument("Das UI-Paket enthält keine lokalen Ressourcenverweise.");
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked exception propagates unchanged; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
