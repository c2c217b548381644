/*
 * JUnit tests that call small coroutine, flow, queue and callback helpers straight from Java,
 * passing an explicit Continuation to each suspend entry point. run() wraps a body in runBlocking,
 * so a suspend call either returns its value or suspends and is resumed on the blocking event
 * loop. into() turns a list into a collector, so emitted values can be compared in order. Every
 * test builds its inputs by hand and checks only what is observable: element order, emitted
 * values, the permits or lock state left behind, and the order in which callbacks fire.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.work.impl.constraints.ConstraintsState;
import androidx.work.impl.constraints.ConstraintsState.ConstraintsMet;
import androidx.work.impl.constraints.ConstraintsState.ConstraintsNotMet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.YieldKt;
import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.channels.ChannelSegment;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.sync.SemaphoreAndMutexImpl;

import org.junit.Test;

public class CoroutineFragmentsTest {

    /**
     * Java shape of a suspend body: it receives the coroutine's continuation and returns either a
     * result or the suspension marker.
     */
    interface Body {
        Object run(Continuation<Object> k);
    }

    @SuppressWarnings("unchecked")
    private static Object run(Body body) throws InterruptedException {
        // The scope argument is ignored; the continuation is cast so a body can pass it to any
        // suspend function.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, k) -> body.run((Continuation<Object>) k));
    }

    private static FlowCollector<Object> into(List<Object> out) {
        // Appends each value and returns Unit at once, so this collector never suspends.
        return (v, k) -> {
            out.add(v);
            return Unit.INSTANCE;
        };
    }

    @Test
    public void lockFreeQueueKeepsOrderAcrossGrowthAndRefusesAfterClose() throws Exception {
        LockFreeQueue queue = new LockFreeQueue();
        List<Runnable> added = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // Method references on fresh objects give twenty distinct runnables, so assertSame
            // proves each instance comes back in insertion order.
            Runnable r = new Object()::hashCode;
            added.add(r);
            assertTrue(queue.addLast(r));
        }
        assertEquals(20, queue.size());
        for (Runnable r : added) {
            assertSame(r, queue.removeFirstOrNull());
        }
        // An empty queue yields null instead of blocking.
        assertNull(queue.removeFirstOrNull());
        queue.close();
        // After close, addLast refuses with false.
        assertFalse(queue.addLast(() -> { }));

        // Four producers add 80,000 items while this thread drains; the set fails on any item
        // returned twice, and the loop ends only once every item is seen, so a lost item would
        // hang the test.
        LockFreeQueue shared = new LockFreeQueue();
        List<Thread> producers = new ArrayList<>();
        for (int p = 0; p < 4; p++) {
            Thread t = new Thread(() -> {
                for (int i = 0; i < 20000; i++) {
                    shared.addLast(new Object()::hashCode);
                }
            });
            producers.add(t);
            t.start();
        }
        Set<Object> seen = new HashSet<>();
        while (seen.size() < 80000) {
            Object r = shared.removeFirstOrNull();
            if (r != null) {
                assertTrue(seen.add(r));
            }
        }
        for (Thread t : producers) {
            t.join();
        }
        // Once the producers have finished and everything is drained, nothing is left.
        assertNull(shared.removeFirstOrNull());
    }

    @Test
    public void segmentFactoryBuildsTheNextSegmentOfTheChannel() {
        // Rendezvous channel with capacity 0 and no undelivered-element handler; only its identity
        // is checked.
        BufferedChannel<Object> channel = new BufferedChannel<>(0, null);
        ChannelSegment<Object> first = new ChannelSegment<>(0, null, channel, 0);
        // The factory receives the next id and the previous segment, and builds segment 1 bound to
        // the same channel.
        ChannelSegment<?> next = (ChannelSegment<?>) SegmentFactory.INSTANCE.invoke(1, first);
        assertEquals(1, next.id);
        assertSame(channel, next.getChannel());
    }

    @Test
    public void callbackAdapterPassesCauseUnlocksAndReleases() {
        List<Object> causes = new ArrayList<>();
        Throwable cause = new RuntimeException();
        // The first constructor argument selects the action: 0 calls the function with the cause,
        // 1 unlocks the mutex, 2 releases one permit.
        new CallbackAdapter(0, (Function1<Object, Object>) c -> causes.add(c)).invoke(cause, null, null);
        assertEquals(List.of(cause), causes);

        OwnedMutex mutex = new OwnedMutex(true);
        new CallbackAdapter(1, mutex).invoke(cause, null, null);
        assertFalse(mutex.isLocked());

        // Two permits with two already acquired leave zero available, so a single release leaves
        // exactly one.
        SemaphoreAndMutexImpl pool = new SemaphoreAndMutexImpl(2, 2);
        new CallbackAdapter(2, pool).invoke(cause, null, null);
        assertEquals(1, pool.getAvailablePermits());
    }

    @Test
    public void flowCollectResumesAfterSuspendingCollector() throws Exception {
        List<Object> got = new ArrayList<>();
        // Yields after recording each value, so every emit suspends and the flow helper must
        // resume to deliver the next.
        FlowCollector<Object> slow = (v, k) -> {
            got.add(v);
            return YieldKt.yield(k);
        };
        kotlinx.coroutines.flow.Flow<Object> flow = (c, k) -> FlowKt.emitAll(c, FlowKt.flowOf(1, 2, 3), k);
        assertSame(Unit.INSTANCE, run(k -> SuspendFunctions.flowCollect(slow, false, flow, k)));
        assertEquals(List.of(1, 2, 3), got);
        // NoOpFlowCollector discards the values; only completion with Unit is checked.
        assertSame(Unit.INSTANCE, run(k -> FlowKt.flowOf(1, 2).collect(NoOpFlowCollector.INSTANCE, k)));
    }

    @Test
    public void forwardingCollectorEmitsInTheGivenContext() throws Exception {
        List<Object> names = new ArrayList<>();
        FlowCollector<Object> downstream = (v, k) -> {
            // Tags each value with the CoroutineName in the continuation's context, which shows
            // where the emit ran.
            names.add(v + "@" + k.getContext().get(CoroutineName.Key).getName());
            return Unit.INSTANCE;
        };
        // Emitting 7 through a collector built with the name emit records 7@emit.
        run(k -> new ForwardingCollector(downstream, new CoroutineName("emit")).emit(7, k));
        assertEquals(List.of("7@emit"), names);
    }

    @Test
    public void retryFlowRetriesFailuresAndTransformsValues() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        // Fails on the first two collections and emits done on the third; the counter spans all
        // collections.
        kotlinx.coroutines.flow.Flow<Object> flaky = (c, k) -> {
            if (attempts.incrementAndGet() < 3) {
                throw new IllegalStateException("flaky");
            }
            return c.emit("done", k);
        };
        // Transform for mode 1, where each upstream value is doubled before it reaches the
        // collector.
        Function3<Object, Object, Object, Object> doubler =
                (c, v, k) -> ((FlowCollector<Object>) c).emit((Integer) v * 2, (Continuation<? super Unit>) k);
        // The attempt index starts at 0, so this predicate allows only the first retry.
        Function4<Object, Object, Object, Object, Object> firstRetryOnly = (c, cause, attempt, k) -> (Long) attempt < 1;
        List<Object> got = new ArrayList<>();
        try {
            // Attempt 1 fails and is retried, attempt 2 fails and is refused, so the original
            // exception escapes and the counter stands at 2.
            run(k -> new RetryFlow(flaky, firstRetryOnly, 0).collect(into(got), k));
            throw new AssertionError("a refused retry rethrows");
        } catch (IllegalStateException refused) {
            assertEquals("flaky", refused.getMessage());
        }
        assertEquals(2, attempts.get());
        Function4<Object, Object, Object, Object, Object> always = (c, cause, attempt, k) -> true;
        // With every retry allowed, attempt 3 succeeds, emits done once and leaves the counter at
        // 3.
        run(k -> new RetryFlow(flaky, always, 0).collect(into(got), k));
        assertEquals(List.of("done"), got);
        assertEquals(3, attempts.get());

        got.clear();
        // Mode 1 transforms instead of retrying: 1 and 2 become 2 and 4.
        run(k -> new RetryFlow(FlowKt.flowOf(1, 2), doubler, 1).collect(into(got), k));
        assertEquals(List.of(2, 4), got);
    }

    @Test
    public void firstUnmetStateCombinerEmitsTheFirstUnmetState() throws Exception {
        List<Object> got = new ArrayList<>();
        FlowCollector collector = into(got);
        ConstraintsState[] states = {ConstraintsMet.INSTANCE, new ConstraintsNotMet(1), new ConstraintsNotMet(2)};
        run(k -> new FirstUnmetStateCombiner().invoke(collector, states, k));
        run(k -> new FirstUnmetStateCombiner().invoke(collector, new ConstraintsState[0], k));
        // Two invocations give two emissions: NotMet(1) from the mixed array, so NotMet(2) is
        // never sent, and Met from the empty array.
        assertEquals(List.of(new ConstraintsNotMet(1), ConstraintsMet.INSTANCE), got);
    }

    @Test
    public void stepSequenceHandsStepsByPosition() throws Exception {
        List<Object> got = new ArrayList<>();
        StepHandler handler = new StepHandler() {
            @Override
            public Object handleInteraction(StepCollector collector, int index, Continuation<? super Unit> k) {
                got.add("I" + index);
                return Unit.INSTANCE;
            }

            @Override
            public Object handleWait(StepCollector collector, int index, Continuation<? super Unit> k) {
                got.add("W" + index);
                return Unit.INSTANCE;
            }
        };
        // Steps go to the handler with their array index; Navigate at index 0 reaches neither
        // method, so the record is I1, W2, I3.
        StepKind[] steps = {StepKind.Navigate, StepKind.Interaction, StepKind.Wait, StepKind.Interaction};
        run(k -> StepSequenceCoroutineKt.stepSequenceCoroutine(steps, handler, new StepCollector() { }, k));
        assertEquals(List.of("I1", "W2", "I3"), got);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Test
    public void taskCoroutineProducesForwardsAndCallsWithTheBoxedValue() throws Exception {
        // In mode 2 this producer runs as a channelFlow block and sends a into the channel.
        ProducerFlow producer = (scope, k) -> scope.send("a", k);
        assertEquals(List.of("a"),
                run(k -> FlowKt.toList(FlowKt.channelFlow((Function2) new TaskCoroutine(producer, 2)), new ArrayList<>(), k)));
        ForwardingFlow forwarding = new ForwardingFlow(FlowKt.flowOf(1, 2));
        // Mode 3 forwards every value of the wrapped flow to the collector.
        assertEquals(List.of(1, 2),
                run(k -> FlowKt.toList(FlowKt.flow((Function2) new TaskCoroutine(forwarding, 3)), new ArrayList<>(), k)));

        Function2<Object, Object, Object> identity = (v, k) -> v;
        // Mode 4 calls the function with the stored value and returns its result, here x.
        assertEquals("x", run(k -> new TaskCoroutine(identity, "x", 4).invoke(null, k)));
        ValueBox box = new ValueBox();
        TaskCoroutine reader = new TaskCoroutine(identity, box, 5);
        // The box is read when the coroutine runs, not when it is built, so the later assignment
        // is what the function sees.
        box.value = "late";
        assertEquals("late", run(k -> reader.invoke(null, k)));
    }

    @Test
    public void matchSequenceKind2HandsTheResultValueToTheCallback() {
        List<Object> got = new ArrayList<>();
        Callback callback = v -> got.add(v);
        // Kind 2 unwraps the Result's value, hands it to the callback and returns Unit.
        assertSame(Unit.INSTANCE, new MatchSequence(2, callback, new Result("value")).invoke());
        assertEquals(List.of("value"), got);
    }

    @Test
    public void taskQueueRunsReentrantTasksAfterTheCurrentOne() {
        TaskQueue queue = new TaskQueue();
        TaskSink sink = new TaskSink() { };
        List<String> got = new ArrayList<>();
        queue.enqueue(s -> got.add("a"));
        // The nested dispatchAll runs while dispatch is already in progress and does not run c
        // inline, so b is recorded before c.
        queue.enqueue(s -> {
            queue.enqueue(s2 -> got.add("c"));
            queue.dispatchAll(sink);
            got.add("b");
        });
        queue.dispatchAll(sink);
        assertEquals(List.of("a", "b", "c"), got);
    }

    @Test
    public void fallbackCallbackWaitsOnPendingFallbackThenCompletes() {
        List<Integer> reports = new ArrayList<>();
        // Encodes each report as status code times ten plus code, so 22 means status 2 with code
        // 2.
        RequestContext context = new RequestContext((status, code) -> reports.add(status.code * 10 + code));
        TransformRunner runner = new TransformRunner();
        ResultNode node = new ResultNode();
        ResultNode pending = new ResultNode();
        node.fallback = pending;

        // With a fallback still pending, the failure is deferred: nothing is reported and the
        // runner stays incomplete.
        new FallbackCallback(runner, context, node, "input").onFailure(null);
        assertFalse(runner.completed);
        assertTrue(reports.isEmpty());

        // Finishing the fallback releases the deferred work: one report of 22, and the runner
        // completes with the original input.
        pending.finish(null);
        assertEquals(List.of(22), reports);
        assertTrue(runner.completed);
        assertEquals("input", runner.result);
    }
}
