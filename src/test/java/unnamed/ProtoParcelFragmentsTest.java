/*
 * Tests several small runtime pieces in isolation under Robolectric: list merging in ListSchema,
 * factory lookup in MessageFactoryRegistry, parsing and writing a repeated string message,
 * Parcelable round trips of BundledResponse, a Binder callback stub that completes futures, a
 * Binder-based version query, node cloning, and guarded service binding. Each test builds all of
 * its own inputs, so the tests share no state and can run in any order. Holder and Item are
 * fixtures: Holder supplies a field that the schemas address by raw offset, and Item is a minimal
 * Parcelable array element.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.health.platform.client.error.ErrorStatus;
import androidx.health.platform.client.response.InsertDataResponse;

import com.google.common.util.concurrent.SettableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtoParcelFragmentsTest {

    /**
     * A single field whose memory offset the list schemas take together with the owning object, so
     * both holders in a test are read and written through the same offset.
     */
    static final class Holder {
        Object list;
    }

    /**
     * Writes and reads exactly one int, so reading a BundledResponse back shows whether its array
     * element went through this creator.
     */
    static final class Item implements ParcelableItem {
        public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
            // Must read in the same order that writeToParcel writes, which here is a single int.
            public Item createFromParcel(Parcel in) { Item item = new Item(); item.value = in.readInt(); return item; }
            public Item[] newArray(int size) { return new Item[size]; }
        };
        int value;
        public int describeContents() { return 0; }
        public void writeToParcel(Parcel dest, int flags) { dest.writeInt(value); }
    }

    /**
     * Starts from PrimitiveList.EMPTY through mutableCopyWithCapacity so the result can be added
     * to; the capacity is the exact number of values.
     */
    private static PrimitiveList listOf(String... values) {
        PrimitiveList list = PrimitiveList.EMPTY.mutableCopyWithCapacity(values.length);
        list.addAll(List.of(values));
        return list;
    }

    @Test
    public void listSchemasAppendOnMergeAndCopyFrozenTargets() throws Exception {
        // The schemas take an offset and an object instead of a field reference, so one offset
        // serves holders a and b alike.
        long offset = UnsafeAccessor.memory.unsafe.objectFieldOffset(Holder.class.getDeclaredField("list"));
        Holder a = new Holder();
        Holder b = new Holder();
        PrimitiveList frozen = listOf("a");
        // Freezing the target means the merge cannot append in place; the assertions below show it
        // puts a new mutable list into a.list and leaves frozen holding only "a".
        frozen.makeImmutable();
        a.list = frozen;
        b.list = listOf("b");
        ListSchema.LITE_SCHEMA.mergeList(offset, a, b);
        assertEquals(List.of("a", "b"), a.list);
        assertTrue(((PrimitiveList) a.list).isMutable);
        assertEquals(List.of("a"), frozen);
        a.list = frozen;
        // Asking for a mutable list while the field holds a frozen one yields a different
        // instance, never the frozen list itself.
        assertNotSame(frozen, ListSchema.LITE_SCHEMA.mutableListAt(offset, a));

        // The full schema works on plain java.util lists; adding "c" after makeImmutable and the
        // merge only succeeds if the merge left a modifiable list in the field.
        a.list = new ArrayList<>(List.of("a"));
        ListSchema.FULL_SCHEMA.makeImmutable(offset, a);
        b.list = List.of("b");
        ListSchema.FULL_SCHEMA.mergeList(offset, a, b);
        ((List) a.list).add("c");
        assertEquals(List.of("a", "b", "c"), a.list);
    }

    @Test
    public void messageFactoryRegistryAsksTheFirstSupportingFactory() {
        // Only the identity of this info object is checked, so its contents are left empty.
        RawMessageInfo info = new RawMessageInfo(null, "", new Object[0]);
        MessageFactory stringsOnly = new MessageFactory() {
            public RawMessageInfo createInfo(Class type) { return info; }
            public boolean isSupported(Class type) { return type == String.class; }
        };
        MessageFactoryRegistry registry = new MessageFactoryRegistry();
        // Replacing the factories array directly makes stringsOnly the only factory the registry
        // consults.
        registry.factories = new MessageFactory[] {stringsOnly};
        assertSame(info, registry.createInfo(String.class));
        assertFalse(registry.isSupported(Integer.class));
        // When no factory supports the type, createInfo throws rather than returning null.
        assertThrows(UnsupportedOperationException.class, () -> registry.createInfo(Integer.class));
    }

    @Test
    public void dataPointUidParsesWritesBackAndAppends() {
        // The same tag appears twice, each followed by a length and the string bytes; writing the
        // message back must reproduce these bytes exactly, including the order of the two values.
        byte[] wire = {0x0a, 3, 'a', 'b', 'c', 0x0a, 1, 'x'};
        DataPointUid message = DataPointUid.parseFrom(wire);
        assertEquals(List.of("abc", "x"), message.getDataPointUid());
        assertArrayEquals(wire, message.toByteArray());
        // The static helper appends to the values already parsed, keeping their order.
        DataPointUid.addAllDataPointUid(message, listOf("y"));
        assertEquals(List.of("abc", "x", "y"), message.getDataPointUid());
    }

    @Test
    public void bundledResponseReadsBackThroughItsCreator() {
        // payload is left unset so the round trip can be checked to restore it as null.
        BundledResponse response = new BundledResponse();
        response.extras = new Bundle();
        response.extras.putString("k", "v");
        Item item = new Item();
        item.value = 9;
        response.items = new ParcelableItem[] {item};
        response.version = 3;
        Parcel parcel = Parcel.obtain();
        response.writeToParcel(parcel, 0);
        // The trailing 77 checks that createFromParcel consumes exactly what writeToParcel wrote;
        // reading too much or too little would leave a different int at the read position.
        parcel.writeInt(77);
        // Rewinds to the start so the creator reads from the first written byte.
        parcel.setDataPosition(0);
        BundledResponse read = BundledResponse.CREATOR.createFromParcel(parcel);
        assertEquals("v", read.extras.getString("k"));
        assertEquals(9, ((Item) read.items[0]).value);
        assertEquals(3, read.version);
        assertEquals(null, read.payload);
        assertEquals(77, parcel.readInt());
    }

    @Test
    public void dataCallbackStubDeliversResultsAndErrors() throws Exception {
        SettableFuture<Object> inserted = SettableFuture.create();
        Parcel data = Parcel.obtain();
        // Lays out the parcel as a Binder caller would: interface token, then 1 marking a present
        // parcelable, then the parcelable itself.
        data.writeInterfaceToken("androidx.health.platform.client.service.IInsertDataCallback");
        data.writeInt(1);
        new InsertDataResponse(List.of("u1")).writeToParcel(data, 0);
        data.setDataPosition(0);
        // Transaction code 1 on the insert callback delivers a result, and the future completes
        // with the response's uid list.
        assertTrue(new DataCallbackStub(inserted, 6).transact(1, data, Parcel.obtain(), 0));
        assertEquals(List.of("u1"), inserted.get());

        SettableFuture<Object> deleted = SettableFuture.create();
        Parcel error = Parcel.obtain();
        error.writeInterfaceToken("androidx.health.platform.client.service.IDeleteDataCallback");
        error.writeInt(1);
        // The test expects error code 4 to reach the caller as a SecurityException carrying the
        // status message.
        new ErrorStatus(4, "denied").writeToParcel(error, 0);
        error.setDataPosition(0);
        // Code 2 takes the error path, so the future fails instead of completing.
        new DataCallbackStub(deleted, 1).transact(2, error, Parcel.obtain(), 0);
        // The mapped exception arrives as the cause of the ExecutionException thrown by get().
        Throwable cause = assertThrows(ExecutionException.class, deleted::get).getCause();
        assertTrue(cause instanceof SecurityException);
        assertEquals("denied", cause.getMessage());
    }

    @Test
    public void getApiVersionReturnsTheReplyOfTransaction1() throws Exception {
        // Checks the interface token, writes the no-exception header, then 35 for code 1 and -1
        // for any other code; getting 35 back shows getApiVersion sent transaction 1 and read the
        // int after the header.
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("androidx.health.platform.client.service.IHealthDataService");
                reply.writeNoException();
                reply.writeInt(code == 1 ? 35 : -1);
                return true;
            }
        };
        assertEquals(Integer.valueOf(35), XChaCha20Poly1305KeyParser.getApiVersion(new HealthServiceProxy(service)));
    }

    @Test
    public void nodeClonesKeepTheirDelegate() {
        // An empty anonymous ContentRef, because only its identity is compared.
        ContentRef ref = new ContentRef() {};
        WrappedNode node = new WrappedNode(ref);
        // Cloning gives a new node but keeps the same delegate reference rather than copying it.
        assertNotSame(node, node.clone());
        assertSame(ref, ((WrappedNode) node.clone()).getDelegate());
        assertSame(ref, ((CloneableDelegate) new CloneableDelegate(ref).clone()).getDelegate());
    }

    @Test
    public void serviceBindingSkipsStoppedPackagesAndToleratesUnbound() {
        Application app = RuntimeEnvironment.getApplication();
        // Installs a package flagged FLAG_STOPPED in the shadow package manager so the binding
        // helper sees it as stopped.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.stopped";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_STOPPED;
        shadowOf(app.getPackageManager()).installPackage(info);
        ServiceConnection connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, android.os.IBinder service) {}
            public void onServiceDisconnected(ComponentName name) {}
        };
        Intent intent = new Intent().setComponent(new ComponentName(info.packageName, "S"));
        // Binding to a component of a stopped package returns false; Runnable::run makes the
        // executor run any callback inline.
        assertFalse(new SecureStorage().bindServiceSafely(app, "S", intent, connection, Runnable::run));
        // With unbindService throwing IllegalArgumentException, this test passes only if
        // unbindSafely keeps the exception from escaping.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        new SecureStorage().unbindSafely(app, connection);
    }
}
