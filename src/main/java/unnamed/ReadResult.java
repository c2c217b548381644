/*
 * Reads a read-data response from a parcel and keeps only its proto. CREATOR decodes through the
 * library's own response creator, then wraps the proto it extracts.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.health.platform.client.proto.ResponseProto;
import androidx.health.platform.client.response.ReadDataResponse;

/** A read-data result parcel of Health Connect; its proto is kept. */
public final class ReadResult {
    public static final Parcelable.Creator<ReadResult> CREATOR = new Parcelable.Creator<ReadResult>() {
        @Override
        public ReadResult createFromParcel(Parcel source) {
            // The whole parcel layout belongs to ReadDataResponse's creator; only its proto
            // survives, and the library wrapper is discarded.
            return new ReadResult(ReadDataResponse.CREATOR.createFromParcel(source).getProto());
        }

        @Override
        public ReadResult[] newArray(int size) {
            return new ReadResult[size];
        }
    };

    public final ResponseProto.ReadDataResponse proto;

    public ReadResult(ResponseProto.ReadDataResponse proto) {
        this.proto = proto;
    }
}
