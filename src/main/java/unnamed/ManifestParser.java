/*
 * Builds a UiPackageManifest from a JSONObject, reading seven fields by key in the order the
 * constructor takes them.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads a UI package manifest, from the server's manifest.json or an installed package; a missing key throws. */
public final class ManifestParser {
    private ManifestParser() {
    }

    public static UiPackageManifest parse(JSONObject json) throws JSONException {
        // getInt and getString also throw JSONException when a value cannot be read as that type.
        return new UiPackageManifest(
                json.getInt("versionCode"),
                json.getString("versionName"),
                json.getString("url"),
                json.getString("sha256"),
                json.getString("signature"),
                json.getString("signatureAlgorithm"),
                json.getInt("bridgeVersion"));
    }
}
