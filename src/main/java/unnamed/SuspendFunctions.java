/*
 * Implements flowCollect as an explicit continuation state machine, so it can suspend inside
 * flow.collect and finish later. SuspendContinuation holds the label and the saved locals: label 0
 * starts the collection and label 1 completes it after a resume.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/** Suspend functions written as state machines over their own frames. */
public final class SuspendFunctions {
    private SuspendFunctions() {
    }

    /**
     * Collects flow into scope. The frame keeps scope, flow and the started flag across the
     * suspension; a resumed frame (label sign bit set) continues after the collection.
     */
    public static Object flowCollect(FlowCollector<Object> scope, boolean started, Flow<Object> flow, Continuation<Object> continuation) {
        final SuspendContinuation frame;
        // A frame handed back on resume has the sign bit of its label set, and clearing that bit
        // recovers the state. Any other continuation gets a fresh frame wrapping it.
        if (continuation instanceof SuspendContinuation resumed && (resumed.label & Integer.MIN_VALUE) != 0) {
            frame = resumed;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new SuspendContinuation(continuation);
        }
        final Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (frame.label) {
            case 0 -> {
                ResultKt.throwOnFailure(frame.result);
                frame.scope = scope;
                frame.flow = flow;
                frame.started = started;
                frame.label = 1;
                // If collect returns without suspending, the arrow case ends and Unit is returned
                // at once, so case 1 runs only on a resume.
                if (flow.collect(scope, frame) == suspended) {
                    return suspended;
                }
            }
            // On resume, the collection's outcome is in frame.result: a failure is rethrown here,
            // otherwise Unit is returned.
            case 1 -> ResultKt.throwOnFailure(frame.result);
            default -> throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return Unit.INSTANCE;
    }
}
