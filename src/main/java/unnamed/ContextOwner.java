/*
 * An implementation supplies only getOwner; getCoroutineContext returns that same context, so the
 * scope runs in it.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

/** A scope whose coroutine context is the one it owns. */
public interface ContextOwner extends AppScope {

    CoroutineContext getOwner();

    @Override
    default CoroutineContext getCoroutineContext() {
        return getOwner();
    }
}
