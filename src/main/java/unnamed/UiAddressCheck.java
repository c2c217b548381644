/*
 * Compares a URL string against LIVE_UI_ORIGIN and answers with a Boolean.
 */
package unnamed;

import java.net.URI;

/** Whether an address may be requested for UI packages: https on the UI host's default port, without user info or fragment. */
public final class UiAddressCheck implements Callback {
    @Override
    public Object invoke(Object url) {
        try {
            URI uri = new URI((String) url);
            URI origin = new URI(UiPackageManager.LIVE_UI_ORIGIN);
            // getPort is -1 when no port is written, so a URL passes only if it states a port
            // exactly when the origin does, and the same one. Hosts are compared with
            // case-sensitive equals.
            return "https".equals(uri.getScheme()) && origin.getHost().equals(uri.getHost()) && uri.getPort() == origin.getPort()
                    && uri.getUserInfo() == null && uri.getFragment() == null;
        } catch (Exception e) {
            // A null value, a value that is not a String, or a malformed URI lands here and gives
            // false.
            return false;
        }
    }
}
