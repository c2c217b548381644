/*
 * Receives one-shot result callbacks from the Health Connect service over Binder and completes a
 * Guava SettableFuture with the outcome. The constructor picks one of eleven callback interfaces
 * by mode and attaches its descriptor. Later, onTransact dispatches on the same mode to decode
 * that interface's parcel. In every mode, transaction code 1 carries the success payload, which is
 * unwrapped or replaced by Unit and passed to set. Code 2 carries an ExceptionParcel that
 * ExceptionMapper turns into the exception passed to setException. The mode and the future are
 * fixed at construction and shared by all later transactions.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.health.platform.client.permission.Permission;
import androidx.health.platform.client.response.AggregateDataResponse;

import com.google.common.util.concurrent.SettableFuture;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

/**
 * One Binder that serves exactly one Health Connect callback interface, chosen by mode, and
 * forwards each incoming result or error to the wrapped SettableFuture.
 */
public final class DataCallbackStub extends Binder implements IInterface {

    /**
     * Selects both the descriptor attached in the constructor and the branch taken in onTransact.
     * Modes 0 to 10 line up one to one between the two, with 0 meaning the aggregate callback and
     * 10 the update callback.
     */
    public final int mode;

    /**
     * Guava's SettableFuture accepts only the first set or setException; later calls return false
     * and change nothing, so a repeated callback cannot alter what waiters already saw.
     */
    public final SettableFuture<Object> callback;

    /**
     * Both fields are final, so one instance serves a single request with a single interface for
     * its whole life.
     */
    public DataCallbackStub(final SettableFuture<Object> apiCallback, final int mode) {

        this.mode = mode;

        // the mode selects which Health Connect callback interface this binder serves
        switch (mode) {
            case 1:
                // attachInterface records this object and the descriptor, so a queryLocalInterface
                // call with the same descriptor returns this stub.
                this.attachInterface(this, "androidx.health.platform.client.service.IDeleteDataCallback");
                break;
            case 2:
                this.attachInterface(this, "androidx.health.platform.client.service.IDeleteDataRangeCallback");
                break;
            case 3:
                this.attachInterface(this, "androidx.health.platform.client.service.IFilterGrantedPermissionsCallback");
                break;
            case 4:
                this.attachInterface(this, "androidx.health.platform.client.service.IGetChangesCallback");
                break;
            case 5:
                this.attachInterface(this, "androidx.health.platform.client.service.IGetChangesTokenCallback");
                break;
            case 6:
                this.attachInterface(this, "androidx.health.platform.client.service.IInsertDataCallback");
                break;
            case 7:
                this.attachInterface(this, "androidx.health.platform.client.service.IReadDataCallback");
                break;
            case 8:
                this.attachInterface(this, "androidx.health.platform.client.service.IReadDataRangeCallback");
                break;
            case 9:
                this.attachInterface(this, "androidx.health.platform.client.service.IRevokeAllPermissionsCallback");
                break;
            case 10:
                this.attachInterface(this, "androidx.health.platform.client.service.IUpdateDataCallback");
                break;
            // Mode 0 and any value outside 1 to 10 land here and register the aggregate
            // descriptor.
            default:
                this.attachInterface(this, "androidx.health.platform.client.service.IAggregateDataCallback");
                break;
        }

        this.callback = apiCallback;
    }

    /**
     * Every branch, and the fall-through after the switch, returns this object, so the mode never
     * changes the result; the stub is its own binder.
     */
    @Override
    public final IBinder asBinder() {
        switch (mode) {
            case 0:
                return this;
            case 1:
                return this;
            case 2:
                return this;
            case 3:
                return this;
            case 4:
                return this;
            case 5:
                return this;
            case 6:
                return this;
            case 7:
                return this;
            case 8:
                return this;
            case 9:
                return this;
            case 10:
                return this;
        }
        return this;
    }

    /**
     * The Binder runtime calls this for each incoming transaction: n is the transaction code,
     * parcel the request, out the reply and n2 the flags. Handled codes return true, and unknown
     * codes go to Binder.onTransact for the platform's built-in handling.
     */
    @Override
    public final boolean onTransact(final int n, final Parcel parcel, Parcel out, final int n2) throws RemoteException {

        // The branch comes from the construction-time mode, not from the parcel, so every
        // transaction is decoded as the interface this stub was built for.
        switch (mode) {
            case 0:
                // Codes 1 through 16777215 must begin with this interface's token.
                // enforceInterface reads it and throws a SecurityException on a mismatch, which
                // also advances the read position so the payload can be read next.
                if (n >= 1 && n <= 16777215)
                    parcel.enforceInterface("androidx.health.platform.client.service.IAggregateDataCallback");
                // For code 1598968902 the stub writes its interface name into the reply instead of
                // touching the future, then falls through to the final return true. Every mode
                // below repeats this pattern with its own descriptor.
                if (n == 1598968902)
                    out.writeString("androidx.health.platform.client.service.IAggregateDataCallback");
                else {
                    switch (n) {
                        default:
                            return super.onTransact(n, parcel, out, n2);
                        case 1:
                            final Parcelable.Creator<AggregateDataResponse> creator3 = AggregateDataResponse.CREATOR;
                            // A leading int tells whether a response object follows: nonzero means
                            // createFromParcel reads it, zero leaves the value null.
                            final AggregateDataResponse aggregateDataResponse = parcel.readInt() != 0
                                    ? (AggregateDataResponse)creator3.createFromParcel(parcel)
                                    : null;

                            // Waiters receive whatever getProto returns, not the
                            // AggregateDataResponse wrapper.
                            this.callback.set(aggregateDataResponse.getProto());
                            return true;
                        case 2:
                            // Code 2 is the error path in every mode. The ExceptionParcel is read
                            // behind the same null flag and mapped to a Throwable, so the waiter's
                            // get throws an ExecutionException wrapping it.
                            final Parcelable.Creator<ExceptionParcel> creator4 = ExceptionParcel.CREATOR;
                            final ExceptionParcel exceptionParcel2 = parcel.readInt() != 0
                                    ? (ExceptionParcel)creator4.createFromParcel(parcel)
                                    : null;

                            this.callback.setException(ExceptionMapper.toException(exceptionParcel2));
                            return true;
                    }
                }
                // Reached only after the descriptor query, since every other code returns from
                // inside the inner switch.
                return true;

            // The delete callback has no success payload: code 1 reads nothing after the token and
            // completes the future with Unit.INSTANCE.
            case 1:
                if (n >= 1 && n <= 16777215)
                    parcel.enforceInterface("androidx.health.platform.client.service.IDeleteDataCallback");
                if (n == 1598968902)
                    out.writeString("androidx.health.platform.client.service.IDeleteDataCallback");
                else {
                    switch (n) {
                        default:
                            return super.onTransact(n, parcel, out, n2);
                        case 1:
                            this.callback.set(Unit.INSTANCE);
                            return true;
                        case 2:
                            final Parcelable.Creator<ExceptionParcel> creator2 = ExceptionParcel.CREATOR;
                            final ExceptionParcel exceptionParcel = parcel.readInt() != 0
                                    ? (ExceptionParcel)creator2.createFromParcel(parcel)
                                    : null;

                            this.callback.setException(ExceptionMapper.toException(exceptionParcel));
                            return true;
                    }
                }
                return true;

            // Range delete behaves like mode 1, with Unit on code 1 and a mapped exception on code
            // 2.
            case 2:
                if (n >= 1 && n <= 16777215)
                    parcel.enforceInterface("androidx.health.platform.client.service.IDeleteDataRangeCallback");
                if (n == 1598968902)
                    out.writeString("androidx.health.platform.client.service.IDeleteDataRangeCallback");
                else {
                    switch (n) {
                        default:
                            return super.onTransact(n, parcel, out, n2);
                        case 1:
                            this.callback.set(Unit.INSTANCE);
                            return true;
                        case 2:
                            final Parcelable.Creator<ExceptionParcel> creator6 = ExceptionParcel.CREATOR;
                            final ExceptionParcel exceptionParcel3 = parcel.readInt() != 0
                                    ? (ExceptionParcel)creator6.createFromParcel(parcel)
                                    : null;

                            this.callback.setException(ExceptionMapper.toException(exceptionParcel3));
                            return true;
                    }
                }
                return true;

            // The filter callback returns the subset of requested permissions that are granted, as
            // protos collected into a set.
            case 3:
                if (n >= 1 && n <= 16777215)
                    parcel.enforceInterface("androidx.health.platform.client.service.IFilterGrantedPermissionsCallback");

                if (n == 1598968902)
                    out.writeString("androidx.health.platform.client.service.IFilterGrantedPermissionsCallback");
                else {

                    switch (n) {
                        default:
                            return super.onTransact(n, parcel, out, n2);
                        case 1:
                            // The permissions arrive as a typed list carrying its own length, so
                            // no separate null flag is read before it.
                            final List<Permission> typedArrayList = parcel.createTypedArrayList(Permission.CREATOR);
                            // collectionSizeOrDefault returns the list's size for a collection, so
                            // the buffer matches the permission count and 10 is only the fallback
                            // for non-collections.
                            final ArrayList<Object> list = new ArrayList<Object>(CollectionsKt.collectionSizeOrDefault(typedArrayList, 10));

                            for (final Permission permission : typedArrayList) {
                                final Object permissionProto = permission.getProto();
                                list.add(permissionProto);
                            }
                            // toSet keeps first-seen order and drops equal protos. For example,
                            // three permissions where two have equal protos produce a set of two.
                            this.callback.set(CollectionsKt.toSet(list));
                            return true;
                        case 2:
                            final Parcelable.Creator<ExceptionParcel> creator = ExceptionParcel.CREATOR;
                            final ExceptionParcel exceptionParcel = parcel.readInt() != 0
                                    ? (ExceptionParcel)creator.createFromParcel(parcel)
                                    : null;

                            this.callback.setException(ExceptionMapper.toException(exceptionParcel));
                            return true;
                    }
                }
                return true;


            // In the changes callback the cases are listed in a different order, but codes 1 and 2
            // mean the same as in every other mode.
            case 4:
                if (n >= 1 && n <= 16777215)
                    parcel.enforceInterface("androidx.health.platform.client.service.IGetChangesCallback");

                if (n == 1598968902)
                    out.writeString("androidx.health.platform.client.service.IGetChangesCallback");
                else {
                    switch (n) {
                        case 2:
                            final Parcelable.Creator<ExceptionParcel> creator6 = ExceptionParcel.CREATOR;
                            final ExceptionParcel exceptionParcel = parcel.readInt() != 0 ?
                                    (ExceptionParcel)creator6.createFromParcel(parcel) : null;
                            this.callback.setException(ExceptionMapper.toException(exceptionParcel));
                            return true;
                        case 1:
                            final Parcelable.Creator<ChangesResult> creator7 = ChangesResult.CREATOR;
                            final ChangesResult changesResult = parcel.readInt() != 0 ?
                                    (ChangesResult)creator7.createFromParcel(parcel) : null;
                            // The proto field of the decoded ChangesResult is read directly and
                            // handed to the future.
                            this.callback.set(changesResult.proto);
                            return true;
                        default:
                            return super.onTransact(n, parcel, out, n2);
                    }
                }
                return true;
            // The changes-token callback completes the future with the proto held by
            // ChangesTokenResult.
            case 5:
                if (n >= 1 && n <= 16777215)
                    parcel.enforceInterface("androidx.health.platform.client.service.IGetChangesTokenCallback");

                if (n == 1598968902)
                    out.writeString("androidx.health.platform.client.service.IGetChangesTokenCallback");
                else {
                    switch (n) {
                        case 1: {
                            final Parcelable.Creator<ChangesTokenResult> creator4 = ChangesTokenResult.CREATOR;
                            final ChangesTokenResult changesTokenResult = parcel.readInt() != 0 ?
                                    (ChangesTokenResult)creator4.createFromParcel(parcel) : null;
                            this.callback.set(changesTokenResult.proto);
                            return true;
                        }
                        case 2: {
                            final Parcelable.Creator<ExceptionParcel> creator3 = ExceptionParcel.CREATOR;
                            final ExceptionParcel exceptionParcel = parcel.readInt() != 0
                                    ? (ExceptionParcel)creator3.createFromParcel(parcel)
                                    : null;

                            this.callback.setException(ExceptionMapper.toException(exceptionParcel));
                            return true;
                        }
                        default:
                            return super.onTransact(n, parcel, out, n2);
                    }
                }
                return true;

            // The insert callback completes the future with the proto of the InsertResult.
            case 6:
                if (n >= 1 && n <= 16777215)
                    parcel.enforceInterface("androidx.health.platform.client.service.IInsertDataCallback");

                if (n == 1598968902)
                    out.writeString("androidx.health.platform.client.service.IInsertDataCallback");
                else {
                    switch (n) {
                        default:
                            return super.onTransact(n, parcel, out, n2);
                        case 1:
                            final Parcelable.Creator<InsertResult> creator3 = InsertResult.CREATOR;
                            final InsertResult insertResult = parcel.readInt() != 0 ?
                                    (InsertResult)creator3.createFromParcel(parcel) : null;

                            this.callback.set(insertResult.proto);
                            return true;
                        case 2:
                            final Parcelable.Creator<ExceptionParcel> creator4 = ExceptionParcel.CREATOR;
                            final ExceptionParcel exceptionParcel = parcel.readInt() != 0
                                    ? (ExceptionParcel)creator4.createFromParcel(parcel)
                                    : null;

                            this.callback.setException(ExceptionMapper.toException(exceptionParcel));
                            return true;
                    }
                }
                return true;

            // The read callback handles a single-record read.
            case 7:
                if (n >= 1 && n <= 16777215)
                    parcel.enforceInterface("androidx.health.platform.client.service.IReadDataCallback");

                if (n == 1598968902)
                    out.writeString("androidx.health.platform.client.service.IReadDataCallback");
                else {
                    switch (n) {
                        default:
                            return super.onTransact(n, parcel, out, n2);
                        case 1:
                            final Parcelable.Creator<ReadResult> creator3 = ReadResult.CREATOR;
                            final ReadResult readResult = parcel.readInt() != 0 ? (ReadResult)creator3.createFromParcel(parcel) : null;

                            // Unlike the other result modes, the future gets only the data point
                            // taken from the proto, not the proto itself.
                            this.callback.set(readResult.proto.getDataPoint());
                            return true;
                        case 2:
                            final Parcelable.Creator<ExceptionParcel> creator4 = ExceptionParcel.CREATOR;
                            final ExceptionParcel exceptionParcel = parcel.readInt() != 0
                                    ? (ExceptionParcel)creator4.createFromParcel(parcel)
                                    : null;

                            this.callback.setException(ExceptionMapper.toException(exceptionParcel));
                            return true;
                    }
                }
                return true;

            // The range-read callback completes the future with the whole ReadRangeResult proto,
            // unlike mode 7, which extracts one data point.
            case 8:
                if (n >= 1 && n <= 16777215)
                    parcel.enforceInterface("androidx.health.platform.client.service.IReadDataRangeCallback");

                if (n == 1598968902)
                    out.writeString("androidx.health.platform.client.service.IReadDataRangeCallback");
                else {
                    switch (n) {
                        default:
                            return super.onTransact(n, parcel, out, n2);
                        case 1:
                            final Parcelable.Creator<ReadRangeResult> creator3 = ReadRangeResult.CREATOR;
                            final ReadRangeResult readRangeResult = parcel.readInt() != 0
                                    ? (ReadRangeResult)creator3.createFromParcel(parcel)
                                    : null;

                            this.callback.set(readRangeResult.proto);
                            return true;
                        case 2:
                            final Parcelable.Creator<ExceptionParcel> creator4 = ExceptionParcel.CREATOR;
                            final ExceptionParcel exceptionParcel = parcel.readInt() != 0
                                    ? (ExceptionParcel)creator4.createFromParcel(parcel)
                                    : null;

                            this.callback.setException(ExceptionMapper.toException(exceptionParcel));
                            return true;
                    }
                }
                return true;

            // The revoke-all callback behaves like the delete modes: Unit on code 1 and a mapped
            // exception on code 2.
            case 9:
                if (n >= 1 && n <= 16777215)
                    parcel.enforceInterface("androidx.health.platform.client.service.IRevokeAllPermissionsCallback");

                if (n == 1598968902)
                    out.writeString("androidx.health.platform.client.service.IRevokeAllPermissionsCallback");
                else {
                    switch (n) {
                        default:
                            return super.onTransact(n, parcel, out, n2);
                        case 1:
                            this.callback.set(Unit.INSTANCE);
                            return true;
                        case 2:
                            final Parcelable.Creator<ExceptionParcel> creator2 = ExceptionParcel.CREATOR;
                            final ExceptionParcel exceptionParcel = parcel.readInt() != 0
                                    ? (ExceptionParcel)creator2.createFromParcel(parcel)
                                    : null;

                            this.callback.setException(ExceptionMapper.toException(exceptionParcel));
                            return true;
                    }
                }
                return true;

            // Mode 10 lands here and is decoded as the update callback. As the default branch, it
            // also takes any mode not matched above.
            default:
                if (n >= 1 && n <= 16777215)
                    parcel.enforceInterface("androidx.health.platform.client.service.IUpdateDataCallback");

                if (n == 1598968902)
                    out.writeString("androidx.health.platform.client.service.IUpdateDataCallback");
                else {
                    switch (n) {
                        case 2:
                            final Parcelable.Creator<ExceptionParcel> creator2 = ExceptionParcel.CREATOR;
                            final ExceptionParcel exceptionParcel = parcel.readInt() != 0
                                    ? (ExceptionParcel)creator2.createFromParcel(parcel)
                                    : null;

                            this.callback.setException(ExceptionMapper.toException(exceptionParcel));
                            return true;
                        case 1:
                            // An update reports no data, so success completes the future with
                            // Unit.INSTANCE.
                            this.callback.set(Unit.INSTANCE);
                            return true;
                        default:
                            return super.onTransact(n, parcel, out, n2);
                    }
                }
                // Reached only after the descriptor query for the update interface.
                return true;
        }
    }
}
