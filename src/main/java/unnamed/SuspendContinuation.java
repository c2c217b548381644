/*
 * Holds the saved locals and resume state of a suspended flowCollect call; on resume it stores the
 * incoming result and calls flowCollect again, passing itself as the continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class SuspendContinuation extends ContinuationImpl {
    public FlowCollector<Object> scope;
    public Flow<Object> flow;
    public boolean started;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets only the sign bit and keeps the lower bits, so the resume marker and the saved
        // state share one int.
        this.label |= Integer.MIN_VALUE;
        return SuspendFunctions.flowCollect(null, false, null, this);
    }

    public SuspendContinuation(Continuation<Object> continuationArg) {
        super(continuationArg);
    }
}
