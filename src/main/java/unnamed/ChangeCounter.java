/*
 * Keeps one value with a version number, plus a map from each observer to its wrapper. setValue
 * raises the version and offers the value to every wrapper, and track makes sure each wrapper sees
 * each version only once.
 */
package unnamed;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An observable value that counts its active observers: the count moving up from zero starts
 * loading, moving back to zero stops it.
 */
public class ChangeCounter {
    public int count;
    public boolean dispatching;
    public Object value;
    /**
     * Starts at -1, so the first setValue makes it 0.
     */
    public int version = -1;
    private final Map<Observer<Object>, ObserverWrapper> observers = new HashMap<>();

    public void onActive() {
        onStartLoading();
    }

    public void onInactive() {
        onStopLoading();
    }

    public void onStartLoading() {
    }

    public void onStopLoading() {
    }

    /** Hands the current value to an active wrapper's observer unless it has seen it already. */
    public void track(ObserverWrapper wrapper) {
        // For example, with version 2 a wrapper already at 2 gets nothing; after the next
        // setValue, version 3 is delivered once and lastVersion becomes 3. An inactive wrapper is
        // skipped and can catch up on a later track.
        if (!wrapper.active || wrapper.lastVersion >= version) {
            return;
        }
        wrapper.lastVersion = version;
        wrapper.observer.onChanged(value);
    }

    public void setValue(Object value) {
        version++;
        this.value = value;
        // The loop iterates over a copy, so an observer may add or remove observers while it
        // receives a value.
        for (ObserverWrapper wrapper : new ArrayList<>(observers.values())) {
            track(wrapper);
        }
    }

    /** Adds the observer for the owner; it becomes active at once and gets the current value. */
    public void deliverResult(LifecycleOwner owner, Response response) {
        ObserverWrapper wrapper = new ObserverWrapper(this, response) {
            @Override
            public boolean shouldBeActive() {
                return true;
            }
        };
        // A response that is already registered keeps its first wrapper; the new wrapper is
        // dropped and never activated.
        if (observers.putIfAbsent(response, wrapper) == null) {
            wrapper.activeStateChanged(wrapper.shouldBeActive());
        }
    }

    /** Removes the observer, which stops counting as active. */
    public void onReset(Observer<Object> observer) {
        ObserverWrapper wrapper = observers.remove(observer);
        if (wrapper != null) {
            wrapper.detachObserver();
            wrapper.activeStateChanged(false);
        }
    }
}
