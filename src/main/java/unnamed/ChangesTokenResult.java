/*
 * Builds the wrapper from a parcel by reading a GetChangesTokenResponse with that class's own
 * CREATOR and keeping only its proto. newArray gives the typed array that Parcelable.Creator asks
 * for.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.health.platform.client.proto.ResponseProto;
import androidx.health.platform.client.response.GetChangesTokenResponse;

/** A get-changes-token result parcel of Health Connect; its proto is kept. */
public final class ChangesTokenResult {
    public static final Parcelable.Creator<ChangesTokenResult> CREATOR = new Parcelable.Creator<ChangesTokenResult>() {
        @Override
        public ChangesTokenResult createFromParcel(Parcel source) {
            // The parcel must hold a GetChangesTokenResponse, because that class's CREATOR does
            // the reading.
            return new ChangesTokenResult(GetChangesTokenResponse.CREATOR.createFromParcel(source).getProto());
        }

        @Override
        public ChangesTokenResult[] newArray(int size) {
            return new ChangesTokenResult[size];
        }
    };

    public final ResponseProto.GetChangesTokenResponse proto;

    public ChangesTokenResult(ResponseProto.GetChangesTokenResponse proto) {
        this.proto = proto;
    }
}
