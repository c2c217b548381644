/*
 * Reads an InsertDataResponse from a Parcel through CREATOR and keeps only its data point UID
 * list, in the field named proto.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.health.platform.client.response.InsertDataResponse;

import java.util.List;

/** An insert-data result parcel of Health Connect; the UIDs of the inserted points are kept. */
public final class InsertResult {
    public static final Parcelable.Creator<InsertResult> CREATOR = new Parcelable.Creator<InsertResult>() {
        @Override
        public InsertResult createFromParcel(Parcel source) {
            // Everything in the response except getDataPointUids is dropped once it has been read.
            return new InsertResult(InsertDataResponse.CREATOR.createFromParcel(source).getDataPointUids());
        }

        @Override
        public InsertResult[] newArray(int size) {
            // The array's slots start out null until the caller fills them.
            return new InsertResult[size];
        }
    };

    public final List<String> proto;

    public InsertResult(List<String> proto) {
        this.proto = proto;
    }
}
