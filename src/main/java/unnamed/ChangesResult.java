/*
 * Builds the wrapper from a parcel by reading a GetChangesResponse with that class's own CREATOR
 * and keeping only its proto. newArray gives the typed array that Parcelable.Creator asks for.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.health.platform.client.proto.ResponseProto;
import androidx.health.platform.client.response.GetChangesResponse;

/** A get-changes result parcel of Health Connect; its proto is kept. */
public final class ChangesResult {
    public static final Parcelable.Creator<ChangesResult> CREATOR = new Parcelable.Creator<ChangesResult>() {
        @Override
        public ChangesResult createFromParcel(Parcel source) {
            // The parcel must hold a GetChangesResponse, because that class's CREATOR does the
            // reading.
            return new ChangesResult(GetChangesResponse.CREATOR.createFromParcel(source).getProto());
        }

        @Override
        public ChangesResult[] newArray(int size) {
            return new ChangesResult[size];
        }
    };

    public final ResponseProto.GetChangesResponse proto;

    public ChangesResult(ResponseProto.GetChangesResponse proto) {
        this.proto = proto;
    }
}
