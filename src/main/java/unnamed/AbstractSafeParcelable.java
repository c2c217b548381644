/*
 * Fixes describeContents at 0 for every subclass, declaring no file descriptors in the parcel.
 */
package unnamed;

import android.os.Parcelable;

/** Base of the parcelables written in the SafeParcel format (see {@link ParcelWriter}). */
public abstract class AbstractSafeParcelable implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
