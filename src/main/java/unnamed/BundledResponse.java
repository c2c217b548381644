/*
 * Writes its four fields to a parcel as numbered fields 1 to 4 inside one header block; CREATOR is
 * the matching reader.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holding a bundle, an item array, a version and a payload.
 */
public final class BundledResponse extends AbstractSafeParcelable {

    public static final Parcelable.Creator<BundledResponse> CREATOR = new ParcelableCreator(21);

    public Bundle extras;

    public ParcelableItem[] items;

    public int version;

    public ParcelableItemHolder payload;

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int token = ParcelWriter.beginHeader(dest, 20293);
        ParcelWriter.writeBundle(dest, 1, this.extras);
        ParcelWriter.writeParcelableArray(dest, 2, this.items, flags);
        int i = this.version;
        // Field 3 is written by hand: a header declaring four bytes, then the raw int.
        ParcelWriter.writeFieldHeader(dest, 3, 4);
        dest.writeInt(i);
        ParcelWriter.writeParcelable(dest, 4, this.payload, flags);
        // Closes the block opened by the token from beginHeader.
        ParcelWriter.finishHeader(dest, token);
    }
}
