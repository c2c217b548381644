/*
 * Wraps an ErrorStatus so it can be read back from an Android Parcel through CREATOR, and
 * ExceptionMapper later turns that status into an exception.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.health.platform.client.error.ErrorStatus;

/** A Health Connect error status read from a parcel. */
public final class ExceptionParcel {
    public static final Parcelable.Creator<ExceptionParcel> CREATOR = new Parcelable.Creator<ExceptionParcel>() {
        @Override
        public ExceptionParcel createFromParcel(Parcel source) {
            // ErrorStatus's own creator reads the whole parcel, so the layout is whatever
            // ErrorStatus writes.
            return new ExceptionParcel(ErrorStatus.CREATOR.createFromParcel(source));
        }

        @Override
        public ExceptionParcel[] newArray(int size) {
            // The array's slots start out null.
            return new ExceptionParcel[size];
        }
    };

    public final ErrorStatus status;

    public ExceptionParcel(ErrorStatus status) {
        this.status = status;
    }
}
