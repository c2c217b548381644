/*
 * Ties the Job in a coroutine context to an Android Lifecycle. When the lifecycle is found
 * DESTROYED, the job is cancelled, either at once in the constructor or on a later state change.
 * In the later case the binding also removes itself as an observer.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Lifecycle.Event;
import androidx.lifecycle.Lifecycle.State;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;

public final class LifecycleBinding implements LifecycleEventObserver, ContextOwner {

    public final Lifecycle lifecycle;
    public final CoroutineContext owner;

    public LifecycleBinding(Lifecycle lifecycle, CoroutineContext owner) {
        owner.getClass();
        this.lifecycle = lifecycle;
        this.owner = owner;
        if (lifecycle.getCurrentState() == State.DESTROYED) {
            // A context with no Job element yields null, so there is nothing to cancel.
            Job holder = owner.get(Job.Key);
            if (holder != null) {
                holder.cancel(null);
            }
        }
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Event event) {
        Lifecycle lifecycle2 = this.lifecycle;
        // DESTROYED is the lowest State, so compareTo <= 0 holds only in that state. The observer
        // is removed before cancelling so no further events reach it.
        if (lifecycle2.getCurrentState().compareTo(State.DESTROYED) <= 0) {
            lifecycle2.removeObserver(this);
            Job holder = owner.get(Job.Key);
            if (holder != null) {
                holder.cancel(null);
            }
        }
    }

    @Override
    public final CoroutineContext getOwner() {
        return owner;
    }
}
