/*
 * Parcelable creator that rebuilds a BundledResponse from the layout ParcelWriter produces.
 * createFromParcel reads the outer header to find where the object ends. It then walks the field
 * headers, fills the known ids 1 to 4, and moves past every field, known or not, by jumping to its
 * declared end.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/** Reads the SafeParcel format of {@link ParcelWriter}; kind 21 is {@link BundledResponse}. */
public final class ParcelableCreator implements Parcelable.Creator<BundledResponse> {
    public final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public BundledResponse createFromParcel(Parcel source) {
        ClassLoader loader = BundledResponse.class.getClassLoader();
        BundledResponse response = new BundledResponse();
        // readSize runs before dataPosition is read, because Java evaluates left to right, so the
        // sum is the position after the outer header plus the object's size, which is the object's
        // end.
        int end = readSize(source, source.readInt()) + source.dataPosition();
        while (source.dataPosition() < end) {
            int header = source.readInt();
            int size = readSize(source, header);
            // Worked out before the value is read, so the cursor can be reset to the field's end
            // whatever the reader consumed.
            int fieldEnd = source.dataPosition() + size;
            // The low 16 bits hold the field id in both the short and the long header form.
            switch (header & 0xFFFF) {
                case 1:
                    response.extras = source.readBundle(loader);
                    break;
                case 2:
                    Parcelable[] items = source.readParcelableArray(loader);
                    // Copies into a ParcelableItem[] so the field gets the right array type; an
                    // element of any other type throws ArrayStoreException.
                    response.items = Arrays.copyOf(items, items.length, ParcelableItem[].class);
                    break;
                case 3:
                    response.version = source.readInt();
                    break;
                case 4:
                    response.payload = source.readParcelable(loader);
                    break;
                default:
                    // Unknown ids are left unread and passed over by the jump below.
                    break;
            }
            // Moves to the end that the header declared, whatever number of bytes the reader used.
            source.setDataPosition(fieldEnd);
        }
        return response;
    }

    @Override
    public BundledResponse[] newArray(int size) {
        return new BundledResponse[size];
    }

    private static int readSize(Parcel source, int header) {
        // All 16 high bits set marks the long form, whose size is the next int; otherwise the size
        // is the high half, so 0x00080003 gives 8, and the unsigned shift keeps it non-negative.
        return (header & 0xFFFF0000) == 0xFFFF0000 ? source.readInt() : header >>> 16;
    }
}
