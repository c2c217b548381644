/*
 * Adds a volatile owner slot to the coroutine mutex, which can be updated atomically through a
 * static field updater.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlinx.coroutines.sync.MutexImpl;

/** A mutex that records the owner of its lock. */
public class OwnedMutex extends MutexImpl {
    /**
     * newUpdater needs the field to be volatile, of reference type and named owner, so renaming or
     * retyping the field breaks class initialisation.
     */
    public static final AtomicReferenceFieldUpdater FIELD_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(OwnedMutex.class, Object.class, "owner");
    public volatile Object owner;

    public OwnedMutex(final boolean locked) {
        super(locked);
    }
}
