/*
 * Static helpers that write fields in the length-prefixed layout that ParcelableCreator reads. A
 * writer for an object field calls beginHeader, writes the value with the platform Parcel method,
 * then calls finishHeader, which patches the size placeholder. Each beginHeader must be matched by
 * one finishHeader with its token. Nested pairs work, because each token is its own position in
 * the parcel.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes the SafeParcel format: an object or variable-size field starts with the int
 * 0xFFFF0000 | id and an int size that finishHeader fills in; a small fixed-size field has the
 * header size << 16 | id. Null values are left out.
 */
public final class ParcelWriter {
    private ParcelWriter() {
    }

    /** Returns the token to hand to finishHeader. */
    public static int beginHeader(Parcel dest, int id) {
        dest.writeInt(0xFFFF0000 | id);
        dest.writeInt(0);
        // The token is the position just after the zero placeholder, which is where the field's
        // data begins.
        return dest.dataPosition();
    }

    public static void finishHeader(Parcel dest, int token) {
        int end = dest.dataPosition();
        // The placeholder sits 4 bytes before the token. For example, token 16 and end 40 write 24
        // at position 12, and then the position returns to 40 so that writing goes on after the
        // field.
        dest.setDataPosition(token - 4);
        dest.writeInt(end - token);
        dest.setDataPosition(end);
    }

    public static void writeFieldHeader(Parcel dest, int id, int size) {
        // A size of 0xFFFF in the high 16 bits would read back as the long-form marker, so sizes
        // from 0xFFFF up take the two-int form.
        if (size >= 0xFFFF) {
            dest.writeInt(0xFFFF0000 | id);
            dest.writeInt(size);
        } else {
            // The short form packs size and id into one int; size 8 for id 3 gives 0x00080003.
            dest.writeInt(size << 16 | id);
        }
    }

    public static void writeBundle(Parcel dest, int id, Bundle value) {
        if (value != null) {
            int token = beginHeader(dest, id);
            dest.writeBundle(value);
            finishHeader(dest, token);
        }
    }

    public static void writeParcelableArray(Parcel dest, int id, Parcelable[] values, int flags) {
        if (values != null) {
            int token = beginHeader(dest, id);
            dest.writeParcelableArray(values, flags);
            finishHeader(dest, token);
        }
    }

    public static void writeParcelable(Parcel dest, int id, Parcelable value, int flags) {
        if (value != null) {
            int token = beginHeader(dest, id);
            dest.writeParcelable(value, flags);
            finishHeader(dest, token);
        }
    }
}
