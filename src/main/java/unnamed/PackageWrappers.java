/*
 * Wraps a context, switched to the application context where one exists.
 */
package unnamed;

import android.content.Context;

/** Package-manager access through the application context. */
public final class PackageWrappers {
    public final Context context;

    private PackageWrappers(Context context) {
        this.context = context;
    }

    public static PackageWrappers of(Context context) {
        // Prefers the application context, so the wrapper does not hold the caller's own context;
        // it falls back to the given context when getApplicationContext returns null.
        Context app = context.getApplicationContext();
        return new PackageWrappers(app != null ? app : context);
    }
}
