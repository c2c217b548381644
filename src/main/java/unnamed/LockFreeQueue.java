/*
 * Queues Runnables through a chain of LockFreeSegment objects, with the current one held in a
 * volatile field changed only by CAS. Each operation works on the current segment. When that
 * segment cannot serve the call, the operation asks it for its successor and helps swing the
 * pointer forward, then retries. Any thread may perform that swing.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class LockFreeQueue {

    public static final AtomicReferenceFieldUpdater CUR_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeQueue.class, Object.class, "_cur$volatile");
    private volatile Object _cur$volatile = new LockFreeSegment(8, false);

    public final boolean addLast(Runnable runnable) {
        while (true) {
            AtomicReferenceFieldUpdater updater = CUR_UPDATER;
            LockFreeSegment segment = (LockFreeSegment) updater.get(this);
            // Result codes: 0 means stored, 2 means rejected so false is returned, 1 means move to
            // the next segment, and any other value retries on the same segment.
            int result = segment.addLast(runnable);
            if (result == 0) {
                return true;
            }
            if (result != 1) {
                if (result != 2) {
                    continue;
                } else {
                    return false;
                }
            } else {
                LockFreeSegment next = segment.next();
                // The loop ends once this thread's CAS succeeds or another thread has already
                // moved the pointer off this segment, so the pointer advances at most once per
                // stale segment.
                while (!updater.compareAndSet(this, segment, next) && updater.get(this) == segment) {
                }
            }
        }
    }

    public final void close() {
        while (true) {
            AtomicReferenceFieldUpdater updater = CUR_UPDATER;
            LockFreeSegment segment = (LockFreeSegment) updater.get(this);
            // A true result ends the call. Otherwise the queue moves to the successor segment and
            // closes that one instead.
            if (segment.close()) {
                return;
            }
            LockFreeSegment next = segment.next();
            while (!updater.compareAndSet(this, segment, next) && updater.get(this) == segment) {
            }
        }
    }

    public final int size() {
        LockFreeSegment segment = (LockFreeSegment) CUR_UPDATER.get(this);
        segment.getClass();
        long state = LockFreeSegment.STATE.get(segment);
        // The segment state packs two 30-bit counters: bits 0–29 and bits 30–59. Size is the high
        // counter minus the low one, masked to 30 bits, so wraparound still works. Example: high 1
        // and low 0x3fffffff give (1 − 1073741823) & 0x3fffffff = 2.
        return 0x3fffffff & ((int) ((state & 0xfffffffc0000000L) >> 30) - (int) (0x3fffffffL & state));
    }

    public final Object removeFirstOrNull() {
        while (true) {
            AtomicReferenceFieldUpdater updater = CUR_UPDATER;
            LockFreeSegment segment = (LockFreeSegment) updater.get(this);
            Object result = segment.removeFirstOrNull();
            // FROZEN means this segment is exhausted. Any other result, including null, is the
            // answer.
            if (result != LockFreeSegment.FROZEN) {
                return result;
            }
            LockFreeSegment next = segment.next();
            while (!updater.compareAndSet(this, segment, next) && updater.get(this) == segment) {
            }
        }
    }
}
