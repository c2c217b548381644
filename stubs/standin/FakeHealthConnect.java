// Stand-in for the Health Connect provider: a Robolectric shadow of HealthConnectClient.Companion
// answering a settable SDK status and connect-testing's fake client, whose permission controller
// is the test's and whose aggregate sums the step records a run inserts. Install with
// @Config(instrumentedPackages = "androidx.health.connect.client", shadows = FakeHealthConnect.class).
package standin;

import android.content.Context;

import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.aggregate.AggregationResult;
import androidx.health.connect.client.records.StepsRecord;
import androidx.health.connect.client.records.metadata.Metadata;
import androidx.health.connect.client.request.AggregateRequest;
import androidx.health.connect.client.testing.FakeHealthConnectClient;
import androidx.health.connect.client.testing.FakePermissionController;
import androidx.health.connect.client.testing.stubs.MutableStub;
import androidx.health.connect.client.time.TimeRangeFilter;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = HealthConnectClient.Companion.class, isInAndroidSdk = false)
public class FakeHealthConnect {
    public static int sdkStatus;
    public static FakePermissionController permissions;
    public static FakeHealthConnectClient client;
    private static final List<StepsRecord> steps = new ArrayList<>();

    /** Available provider, no permission granted, no steps. */
    public static void reset() {
        sdkStatus = HealthConnectClient.SDK_AVAILABLE;
        permissions = new FakePermissionController(false);
        client = new FakeHealthConnectClient(FakeHealthConnectClient.DEFAULT_PACKAGE_NAME, java.time.Clock.systemUTC(), permissions);
        client.getOverrides().setAggregate(new MutableStub<>(request -> aggregateSteps((AggregateRequest) request)));
        steps.clear();
    }

    public static void insertSteps(Instant start, Instant end, long count) {
        steps.add(new StepsRecord(start, null, end, null, count, Metadata.manualEntry()));
    }

    private static AggregationResult aggregateSteps(AggregateRequest request) {
        TimeRangeFilter range = request.getTimeRangeFilter$connect_client_release();
        long total = 0;
        for (StepsRecord record : steps) {
            if (!record.getStartTime().isBefore(range.getStartTime()) && record.getStartTime().isBefore(range.getEndTime())) {
                total += record.getCount();
            }
        }
        // Only the step total comes back, whatever metrics the request names. Data-origin filters
        // are ignored. Only records from insertSteps are summed, not those inserted through the
        // fake client itself.
        return new AggregationResult(Map.of("Steps_count_total", total), Map.of(), Set.of());
    }

    @Implementation
    protected int getSdkStatus(Context context, String providerPackageName) {
        return sdkStatus;
    }

    @Implementation
    protected HealthConnectClient getOrCreate(Context context, String providerPackageName) {
        if (sdkStatus != HealthConnectClient.SDK_AVAILABLE) {
            throw new IllegalStateException("Service not available");
        }
        // The same client is returned for any provider package.
        return client;
    }
}
