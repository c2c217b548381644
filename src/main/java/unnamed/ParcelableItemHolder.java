package unnamed;

import android.os.Parcelable;

/** The payload parcelable of a response. */
public interface ParcelableItemHolder extends Parcelable {
}
