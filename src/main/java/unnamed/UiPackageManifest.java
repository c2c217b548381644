/*
 * Immutable value holding one UI package's metadata and writing it back out as JSON. Every field
 * is set once in the constructor. toJson puts each field under a key spelled exactly like it, with
 * the ints stored as numbers.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** The manifest of a UI package: its version, the zip's address, checksum and signature. */
public final class UiPackageManifest {
    public final int versionCode;
    public final String versionName;
    public final String url;
    /** Lowercase hex SHA-256 of the zip. */
    public final String sha256;
    /** Base64 signature over the zip. */
    public final String signature;
    /**
     * Names the algorithm that goes with signature; the value is stored as given and not checked
     * here.
     */
    public final String signatureAlgorithm;
    /**
     * An int stored next to versionCode; nothing in this class compares or checks it.
     */
    public final int bridgeVersion;

    public UiPackageManifest(int versionCode, String versionName, String url, String sha256, String signature, String signatureAlgorithm, int bridgeVersion) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.url = url;
        this.sha256 = sha256;
        this.signature = signature;
        this.signatureAlgorithm = signatureAlgorithm;
        this.bridgeVersion = bridgeVersion;
    }

    /** The keys ManifestParser reads. */
    public JSONObject toJson() throws JSONException {
        // JSONObject.put removes a key whose value is null, so a null string field is absent from
        // the output rather than written as JSON null.
        return new JSONObject()
                .put("versionCode", versionCode)
                .put("versionName", versionName)
                .put("url", url)
                .put("sha256", sha256)
                .put("signature", signature)
                .put("signatureAlgorithm", signatureAlgorithm)
                .put("bridgeVersion", bridgeVersion);
    }
}
