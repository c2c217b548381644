/*
 * Holds what the /shared-ui/ and /assets/ routes read from: the UI package manager, a handler over
 * the bundled shared-ui asset folder, and a replaceable handler together with the path it was made
 * for.
 */
package unnamed;

import android.content.Context;

/**
 * Local UI files: the active package folder of manager (its handler is kept for cachedPath) or the
 * UI bundled in the app's assets.
 */
public final class AssetCache {
    public final UiPackageManager manager;
    public final Context context;
    public final WebResourceHandler assetHandler;
    public WebResourceHandler handler;
    public String cachedPath;

    public AssetCache(Context context, UiPackageManager manager) {
        this.context = context;
        this.manager = manager;
        this.assetHandler = new WebResourceHandler(context, "shared-ui");
    }
}
