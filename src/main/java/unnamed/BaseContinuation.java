package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** The frame of a suspend function written as a state machine. */
public abstract class BaseContinuation extends ContinuationImpl implements Continuation2 {
    public BaseContinuation(final Continuation2 completion) {
        super(completion);
    }
}
