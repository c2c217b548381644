/*
 * Serves files for the web view from either a directory or an asset folder, chosen by the
 * constructor used. respond turns a relative path into a WebResourceResponse, takes the MIME type
 * from mimeType and hands over the opened stream unread. Every miss or I/O error becomes a
 * response with null type and null data.
 */
package unnamed;

import android.content.Context;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Locale;

/** Answers paths from a folder on disk or from a folder of the app's assets. */
public final class WebResourceHandler {
    private final Context context;
    private final File dir;
    private final String assetDir;

    public WebResourceHandler(Context context, File dir) {
        this.context = context;
        this.dir = dir;
        this.assetDir = null;
    }

    public WebResourceHandler(Context context, String assetDir) {
        this.context = context;
        this.dir = null;
        this.assetDir = assetDir;
    }

    /** A missing file or one outside the folder gets an empty response, not the network. */
    public WebResourceResponse respond(String path) {
        try {
            InputStream in;
            if (dir != null) {
                // Both base and target are made canonical, so ".." segments and symlinks are
                // resolved before the prefix test. For example, base /data/ui with path ../x gives
                // /data/x, which fails.
                File base = dir.getCanonicalFile();
                File file = new File(base, path).getCanonicalFile();
                // The appended separator stops a sibling such as /data/ui2 from matching base
                // /data/ui. The base itself fails because it is not a file.
                if (!file.getPath().startsWith(base.getPath() + File.separator) || !file.isFile()) {
                    return new WebResourceResponse(null, null, null);
                }
                in = new FileInputStream(file);
            } else {
                // Asset paths cannot be made canonical, so any ".." segment is refused outright.
                for (String part : path.split("/")) {
                    if (part.equals("..")) {
                        return new WebResourceResponse(null, null, null);
                    }
                }
                in = context.getAssets().open(assetDir + "/" + path);
            }
            return new WebResourceResponse(mimeType(path), null, in);
        } catch (IOException e) {
            return new WebResourceResponse(null, null, null);
        }
    }

    static String mimeType(String path) {
        // lastIndexOf returns -1 when there is no dot, so the whole path becomes the extension.
        // For example, "README" gives "readme" and "a.b/file" gives "b/file"; both fall to the
        // default.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "html":
            case "htm":
                return "text/html";
            case "js":
            case "mjs":
                return "text/javascript";
            case "css":
                return "text/css";
            case "json":
            case "webmanifest":
                return "application/json";
            case "svg":
                return "image/svg+xml";
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "webp":
                return "image/webp";
            case "gif":
                return "image/gif";
            case "ico":
                return "image/x-icon";
            case "woff":
                return "font/woff";
            case "woff2":
                return "font/woff2";
            case "ttf":
                return "font/ttf";
            case "wasm":
                return "application/wasm";
            default:
                // An unknown extension falls back to the JDK's name-based guess, and then to
                // application/octet-stream.
                String guessed = URLConnection.guessContentTypeFromName(path);
                return guessed != null ? guessed : "application/octet-stream";
        }
    }
}
