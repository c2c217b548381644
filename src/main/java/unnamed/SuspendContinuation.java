package unnamed;

public final class SuspendContinuation extends BaseContinuation {
    public CollectorScope scope;
    public FlowHandle flow;
    public boolean started;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return CoroutineSuspendError.flowCollect(null, false, null, this);
    }

    public SuspendContinuation(Continuation2 continuationArg) {
        super(continuationArg);
    }
}
