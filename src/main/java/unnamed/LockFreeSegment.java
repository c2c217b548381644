/*
 * Holds one fixed-size ring of a lock-free queue, where head, tail and both flags share one long
 * that is changed only by compare-and-set. addLast reserves a tail slot and then stores the
 * element, and removeFirstOrNull advances head and then clears the slot. When a segment is full or
 * frozen, callers are told to move on, and next freezes the segment and publishes one doubled copy
 * that all threads share. A producer whose store raced with freezing repeats the store in the
 * copies.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * One array segment of {@link LockFreeQueue}. The state holds head (bits 0-29), tail (bits 30-59),
 * frozen (bit 60) and closed (bit 61); a frozen segment is copied to a next one of twice the size.
 */
public final class LockFreeSegment {
    public static final AtomicLongFieldUpdater<LockFreeSegment> STATE =
            AtomicLongFieldUpdater.newUpdater(LockFreeSegment.class, "state");
    static final AtomicReferenceFieldUpdater<LockFreeSegment, LockFreeSegment> NEXT =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeSegment.class, LockFreeSegment.class, "next");
    /** Returned by removeFirstOrNull when the segment is frozen. */
    public static final Object FROZEN = new Object();

    /**
     * Head and tail are 30-bit counters that wrap at 2^30, and only their low bits, taken with
     * mask, pick an array slot.
     */
    static final int MAX_CAPACITY_MASK = 0x3fffffff;
    static final long TAIL_MASK = (long) MAX_CAPACITY_MASK << 30;
    static final long FROZEN_MASK = 1L << 60;
    static final long CLOSED_MASK = 1L << 61;

    private final int capacity;
    private final int mask;
    private final boolean singleConsumer;
    private final AtomicReferenceArray<Object> array;
    private volatile long state;
    private volatile LockFreeSegment next;

    public LockFreeSegment(final int capacity, final boolean singleConsumer) {
        this.capacity = capacity;
        // Masking with capacity - 1 maps indexes onto the array correctly only when capacity is a
        // power of two.
        this.mask = capacity - 1;
        this.singleConsumer = singleConsumer;
        this.array = new AtomicReferenceArray<>(capacity);
    }

    /** Marks an element slot that was empty when the segment was copied. */
    private record Placeholder(int index) {
    }

    private static int head(long state) {
        return (int) (state & MAX_CAPACITY_MASK);
    }

    private static int tail(long state) {
        return (int) ((state & TAIL_MASK) >> 30);
    }

    private static long withHead(long state, int head) {
        return (state & ~(long) MAX_CAPACITY_MASK) | head;
    }

    public boolean close() {
        while (true) {
            long state = this.state;
            // An already closed segment counts as success, while a frozen one returns false
            // without being closed.
            if ((state & CLOSED_MASK) != 0) return true;
            if ((state & FROZEN_MASK) != 0) return false;
            if (STATE.compareAndSet(this, state, state | CLOSED_MASK)) return true;
        }
    }

    /** Returns 0 when added, 1 when the segment is frozen (move to next), 2 when closed. */
    public int addLast(final Object element) {
        while (true) {
            long state = this.state;
            // When both bits are set, closed wins and 2 is returned.
            if ((state & (FROZEN_MASK | CLOSED_MASK)) != 0) return (state & CLOSED_MASK) != 0 ? 2 : 1;
            int head = head(state);
            int tail = tail(state);
            // For example, with capacity 8, head 0 and tail 6, (8 & 7) == 0, so the segment
            // reports full at 6 elements, which is capacity - 2 at most.
            if (((tail + 2) & mask) == (head & mask)) return 1;
            if (!singleConsumer && array.get(tail & mask) != null) {
                // A consumer has not cleared the slot yet: grow when small or more than half full, else spin.
                if (capacity < 1024 || ((tail - head) & MAX_CAPACITY_MASK) > capacity >> 1) return 1;
                continue;
            }
            int newTail = (tail + 1) & MAX_CAPACITY_MASK;
            // The tail is reserved before the element is stored, so for a moment a slot inside
            // head..tail is still null, and removeFirstOrNull and copy must allow for that.
            if (STATE.compareAndSet(this, state, (state & ~TAIL_MASK) | ((long) newTail << 30))) {
                array.set(tail & mask, element);
                // The segment may have been copied before the element was set: fill it in the copies.
                LockFreeSegment cur = this;
                // Each frozen level may have copied this slot as a Placeholder, and the walk stops
                // at the first copy where the slot no longer holds this index's placeholder.
                while ((cur.state & FROZEN_MASK) != 0) {
                    cur = cur.next().fillPlaceholder(tail, element);
                    if (cur == null) break;
                }
                return 0;
            }
        }
    }

    private LockFreeSegment fillPlaceholder(final int index, final Object element) {
        Object old = array.get(index & mask);
        // Only a placeholder made for this exact raw index is replaced, not whatever sits in the
        // same slot.
        if (old instanceof Placeholder placeholder && placeholder.index() == index) {
            array.set(index & mask, element);
            return this;
        }
        return null;
    }

    /** Returns the first element, null when empty, or {@link #FROZEN} when the segment is frozen. */
    public Object removeFirstOrNull() {
        while (true) {
            long state = this.state;
            if ((state & FROZEN_MASK) != 0) return FROZEN;
            int head = head(state);
            int tail = tail(state);
            if ((tail & mask) == (head & mask)) return null;
            Object element = array.get(head & mask);
            // The slot is reserved but not yet stored: a single consumer reports empty for now,
            // and several consumers spin until the element appears.
            if (element == null) {
                if (singleConsumer) return null;
                continue;
            }
            // A placeholder in a copy means its producer has not filled it yet, so the segment
            // reads as empty for now.
            if (element instanceof Placeholder) return null;
            int newHead = (head + 1) & MAX_CAPACITY_MASK;
            if (STATE.compareAndSet(this, state, withHead(state, newHead))) {
                // The slot is cleared only after head moves, and that gap is the non-null slot
                // that addLast can meet at tail.
                array.set(head & mask, null);
                return element;
            }
        }
    }

    /** Freezes this segment and returns its copy of twice the capacity. */
    public LockFreeSegment next() {
        long state;
        do {
            state = this.state;
        } while ((state & FROZEN_MASK) == 0 && !STATE.compareAndSet(this, state, state | FROZEN_MASK));
        state |= FROZEN_MASK;
        while (true) {
            LockFreeSegment next = this.next;
            if (next != null) return next;
            // Racing threads may each build a copy, but only the first compare-and-set installs
            // one, so every caller returns the same next.
            NEXT.compareAndSet(this, null, copy(state));
        }
    }

    private LockFreeSegment copy(final long state) {
        LockFreeSegment copy = new LockFreeSegment(capacity * 2, singleConsumer);
        int head = head(state);
        int tail = tail(state);
        // For example, with capacity 4, head 3 and tail 5, raw indexes 3 and 4 come from old slots
        // 3 and 0 and land in slots 3 and 4 of the 8-slot copy.
        for (int index = head; (index & mask) != (tail & mask); index++) {
            Object value = array.get(index & mask);
            copy.array.set(index & copy.mask, value != null ? value : new Placeholder(index));
        }
        // The copy keeps head, tail and the closed bit but is not frozen, so it carries on with
        // the same counters.
        copy.state = state & ~FROZEN_MASK;
        return copy;
    }
}
