/*
 * Immutable route entry: an authority, a path prefix and the AssetCache that answers matching
 * requests. It does no matching itself.
 */
package unnamed;

/** Serves https requests on authority whose path starts with prefix from cache. */
public final class WebRoute {
    public final String authority;
    public final String prefix;
    public final AssetCache cache;

    public WebRoute(String authority, String prefix, AssetCache cache) {
        this.authority = authority;
        this.prefix = prefix;
        this.cache = cache;
    }
}
