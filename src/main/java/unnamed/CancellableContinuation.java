package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlinx.coroutines.sync.MutexImpl;

/** A mutex that records the owner of its lock. */
public class CancellableContinuation extends MutexImpl {
    public static final AtomicReferenceFieldUpdater FIELD_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(CancellableContinuation.class, Object.class, "owner");
    public volatile Object owner;

    public CancellableContinuation(final boolean locked) {
        super(locked);
    }
}
