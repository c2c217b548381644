/*
 * Reads a read-data-range response from a parcel and keeps only its proto. CREATOR is the entry
 * point: it lets the library's own response creator decode the parcel, then wraps the proto it
 * extracts.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.health.platform.client.proto.ResponseProto;
import androidx.health.platform.client.response.ReadDataRangeResponse;

/** A read-data-range result parcel of Health Connect; its proto is kept. */
public final class ReadRangeResult {
    public static final Parcelable.Creator<ReadRangeResult> CREATOR = new Parcelable.Creator<ReadRangeResult>() {
        @Override
        public ReadRangeResult createFromParcel(Parcel source) {
            // Parsing is handed whole to ReadDataRangeResponse's creator, so this reads exactly
            // the layout that class writes; that wrapper object is dropped after getProto.
            return new ReadRangeResult(ReadDataRangeResponse.CREATOR.createFromParcel(source).getProto());
        }

        @Override
        public ReadRangeResult[] newArray(int size) {
            return new ReadRangeResult[size];
        }
    };

    public final ResponseProto.ReadDataRangeResponse proto;

    public ReadRangeResult(ResponseProto.ReadDataRangeResponse proto) {
        this.proto = proto;
    }
}
