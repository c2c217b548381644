/*
 * Wraps an observer with the active flag and last-seen version that a shared ChangeCounter works
 * with. activeStateChanged is the one path that moves the flag. It adjusts the counter's shared
 * count, fires the counter's onActive or onInactive when the count crosses zero, and then asks the
 * counter to track the wrapper. Subclasses decide through shouldBeActive when a wrapper should be
 * active, and by default a wrapper is tied to no lifecycle owner.
 */
package unnamed;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

/** Holds an active flag and keeps the shared counter's active count in step with it. */
public abstract class ObserverWrapper {

    /** True while this wrapper is active (it counts toward the shared total). */
    public boolean active;

    /** Initially -1. */
    public int lastVersion;

    public final ChangeCounter counter;

    public final Observer<Object> observer;

    public ObserverWrapper(ChangeCounter counter, Observer<Object> observer) {
        this.counter = counter;
        this.lastVersion = -1;
        this.observer = observer;
    }

    /**
     * Sets the active flag. On a change the shared count goes up or down by one; unless the
     * counter is already dispatching, it is told each time the count moves from zero to positive
     * or back to zero. When active, the counter is then asked to track this wrapper.
     */
    public final void activeStateChanged(boolean value) {
        // Repeated calls with the same value return here, so the count moves only on a real change
        // and one wrapper is never counted twice.
        if (value == this.active) return;
        this.active = value;
        int sign = value ? 1 : -1;
        ChangeCounter counter = this.counter;
        // The count before the change stays in count so the loop below can compare the old value
        // with the new one.
        int count = counter.count;
        counter.count = count + sign;
        // The dispatching flag stops nested dispatch. If a callback changes the count through
        // another wrapper, the inner call only adjusts the count, and this outer loop picks up the
        // new value.
        if (!counter.dispatching) {
            counter.dispatching = true;
            try {
                int count2 = counter.count;
                // Loops until the count stops moving during callbacks. For example, the count goes
                // from 0 to 1 and onActive runs; if that callback drops it back to 0, the next
                // pass sees 1 to 0 and runs onInactive.
                while (count != count2) {
                    boolean becameInactive = count > 0 && count2 == 0;
                    boolean becameActive = count == 0 && count2 > 0;
                    if (becameActive) {
                        counter.onActive();
                    } else {
                        if (becameInactive) counter.onInactive();
                    }
                    count = count2;
                    count2 = counter.count;
                }
            } finally {
                // Cleared in finally so that a throwing callback does not leave dispatching stuck
                // at true.
                counter.dispatching = false;
            }
        }
        // Reads the field again rather than value, since a callback above may have changed it
        // through a nested call.
        if (this.active) {
            counter.track(this);
        }
    }

    public boolean isAttachedTo(LifecycleOwner owner) {
        return false;
    }

    public abstract boolean shouldBeActive();

    public void detachObserver() {
    }
}
