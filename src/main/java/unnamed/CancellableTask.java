package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CancellableContinuationImpl;

/** The cancellable continuation a credential request suspends on until its provider answers. */
public final class CancellableTask<T> extends CancellableContinuationImpl<T> {
    public CancellableTask(int resumeMode, Continuation<? super T> delegate) {
        super(delegate, resumeMode);
    }
}
