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
    public int version = -1;
    private final Map<Observer<Object>, ToggleableAction> observers = new HashMap<>();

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

    /** Hands the current value to an active action's observer unless it has seen it already. */
    public void track(ToggleableAction action) {
        if (!action.selected || action.pendingIndex >= version) {
            return;
        }
        action.pendingIndex = version;
        action.stateHolder.onChanged(value);
    }

    public void setValue(Object value) {
        version++;
        this.value = value;
        for (ToggleableAction action : new ArrayList<>(observers.values())) {
            track(action);
        }
    }

    /** Adds the observer for the owner; it becomes active at once and gets the current value. */
    public void deliverResult(LifecycleOwner owner, Response response) {
        ToggleableAction action = new ToggleableAction(this, response) {
            @Override
            public boolean isSelectable() {
                return true;
            }
        };
        if (observers.putIfAbsent(response, action) == null) {
            action.setSelected(action.isSelectable());
        }
    }

    /** Removes the observer, which stops counting as active. */
    public void onReset(Observer<Object> observer) {
        ToggleableAction action = observers.remove(observer);
        if (action != null) {
            action.onActivated();
            action.setSelected(false);
        }
    }
}
