/*
 * An immutable record of one release. ApkDownloadTask uses versionCode for the file name and
 * apkUrl for the request.
 */
package unnamed;

/** A newer app release as update.json describes it; sha256 is lowercase and may be empty. */
public final class AvailableUpdate {
    public final int versionCode;
    public final String versionName;
    public final String apkUrl;
    public final String sha256;

    public AvailableUpdate(int versionCode, String versionName, String apkUrl, String sha256) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.sha256 = sha256;
    }
}
