package unnamed;

import kotlinx.coroutines.sync.SemaphoreAndMutexImpl;

/** A pool of permits (a semaphore). */
public class PermitPool extends SemaphoreAndMutexImpl {
    public PermitPool(final int permits, final int acquiredPermits) {
        super(permits, acquiredPermits);
    }
}
