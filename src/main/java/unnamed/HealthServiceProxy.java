/*
 * Holds the IBinder of the remote Health Connect service and returns it from asBinder, as
 * IInterface requires.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

/** Client side of the Health Connect data service: calls go to the remote binder. */
public final class HealthServiceProxy implements IInterface {
    public final IBinder remote;

    public HealthServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
