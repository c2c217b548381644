package unnamed;

import android.content.ServiceConnection;

/** A service connection bound and unbound through SecureStorage.bindServiceSafely / unbindSafely. */
public interface TrackedConnection extends ServiceConnection {
}
