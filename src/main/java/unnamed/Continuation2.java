package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/** A continuation of any result. */
public interface Continuation2 extends Continuation<Object> {

    /** Views the given continuation as a Continuation2. */
    static Continuation2 of(final Continuation continuation) {
        if (continuation instanceof Continuation2 same) {
            return same;
        }
        return new Continuation2() {
            @Override
            public CoroutineContext getContext() {
                return continuation.getContext();
            }

            @Override
            public void resumeWith(Object result) {
                continuation.resumeWith(result);
            }
        };
    }
}
