package unnamed;

import android.os.Parcelable;

/** An element of a response's item array. */
public interface ParcelableItem extends Parcelable {
}
