/*
 * Holds the route list as given, neither copied nor sorted, so its order is the order in which
 * routes are tried.
 */
package unnamed;

import java.util.List;

/** The routes AppWebViewClient serves locally, tried in order. */
public final class WebRouteTable {
    public final List<WebRoute> entries;

    public WebRouteTable(List<WebRoute> entries) {
        this.entries = entries;
    }
}
