/*
 * Robolectric tests for lifecycle-bound coroutine scopes, loader result delivery and
 * active-observer counting. LifecycleBinding must be added as an observer of its registry to see
 * ON_DESTROY. LoaderInfo's delivery follows the order of deliverResult, setValue,
 * deliverPendingResult and onReset. ObserverWrapper instances share a ChangeCounter whose start
 * and stop hooks are counted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.Job;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LifecycleFragmentsTest {

    @Test
    public void destroyedLifecycleCancelsTheBoundScope() {
        // A one-element array lets the owner lambda return a registry that is created only after
        // the lambda, since the registry's constructor needs the owner.
        LifecycleRegistry[] registry = new LifecycleRegistry[1];
        LifecycleOwner owner = () -> registry[0];
        registry[0] = new LifecycleRegistry(owner);
        registry[0].setCurrentState(Lifecycle.State.RESUMED);
        LifecycleBinding scope = new LifecycleBinding(registry[0], new MainScopeContext());
        // Without this registration the binding would never see ON_DESTROY, and the job would stay
        // active.
        registry[0].addObserver(scope);
        // The coroutine only waits to be cancelled, so only the lifecycle can end it.
        Job job = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, k) -> DelayKt.awaitCancellation((Continuation<?>) k));
        assertTrue(job.isActive());

        registry[0].handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        assertTrue(job.isCancelled());
        // The binding removes itself as an observer once the lifecycle is destroyed.
        assertEquals(0, registry[0].getObserverCount());
        LifecycleBinding late = new LifecycleBinding(registry[0], new MainScopeContext());
        // A binding created on an already destroyed lifecycle starts with a cancelled Job.
        assertTrue(((Job) late.getCoroutineContext().get(Job.Key)).isCancelled());
    }

    @Test
    public void loaderRedeliversItsPendingResultUntilReset() {
        ListenerHolder loader = new ListenerHolder();
        LoaderInfo info = new LoaderInfo(loader);
        List<Object> got = new ArrayList<>();
        Response response = got::add;
        LifecycleOwner owner = () -> null;
        info.owner = owner;
        info.response = response;
        // Delivering the first result also starts the loader.
        info.deliverResult(owner, response);
        assertTrue(loader.started);
        info.setValue("data");
        info.deliverPendingResult();
        // setValue delivers once and deliverPendingResult delivers the same value again, giving
        // two entries.
        assertEquals(List.of("data", "data"), got);

        info.onReset(response);
        // After onReset, the pending result is no longer redelivered and the loader is stopped.
        info.deliverPendingResult();
        assertEquals(2, got.size());
        assertFalse(loader.started);
        // A second LoaderInfo on the same loader is still refused after the reset.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> new LoaderInfo(loader));
        assertEquals("There is already a listener registered", e.getMessage());
    }

    @Test
    public void observerWrappersStartAndStopLoadingOnlyAtZero() {
        // calls[0] counts onStartLoading and calls[1] counts onStopLoading.
        int[] calls = new int[2];
        ChangeCounter counter = new ChangeCounter() {
            @Override
            public void onStartLoading() {
                calls[0]++;
            }

            @Override
            public void onStopLoading() {
                calls[1]++;
            }
        };
        ObserverWrapper a = action(counter);
        ObserverWrapper b = action(counter);
        a.activeStateChanged(true);
        b.activeStateChanged(true);
        // Repeating the active state on b doesn't count again, so three calls raise the counter to
        // 2.
        b.activeStateChanged(true);
        assertEquals(2, counter.count);
        a.activeStateChanged(false);
        b.activeStateChanged(false);
        assertEquals(0, counter.count);
        assertEquals(1, calls[0]);
        // Loading starts only when the count rises from 0 and stops only when it falls back to 0,
        // once each.
        assertEquals(1, calls[1]);
    }

    private static ObserverWrapper action(ChangeCounter counter) {
        return new ObserverWrapper(counter, v -> { }) {
            @Override
            public boolean shouldBeActive() {
                // Forced true so that activeStateChanged alone decides the active state.
                return true;
            }
        };
    }
}
