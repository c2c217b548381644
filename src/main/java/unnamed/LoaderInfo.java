/*
 * Ties a ListenerHolder to an observable base class as that holder's single listener.
 * onStartLoading and onStopLoading switch the holder's flags. A reset also forgets the stored
 * owner and pending response. deliverPendingResult sends that response to the owner again, but
 * only while both are set.
 */
package unnamed;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

/**
 * Observable holder that starts and stops its {@link ListenerHolder} and can deliver a pending
 * result to its owner again.
 */
public final class LoaderInfo extends ChangeCounter {
    public LifecycleOwner owner;
    public final ListenerHolder holder;
    public Response response;

    public LoaderInfo(final ListenerHolder holder) {
        this.holder = holder;
        // Only one listener can be set on a holder, so a second LoaderInfo built on the same
        // holder throws.
        if (holder.listener != null) {
            ThrowHelpers.throwIllegalState("There is already a listener registered");
            throw null;
        }
        holder.listener = this;
    }

    @Override
    public final void onStartLoading() {
        holder.started = true;
        holder.reset = false;
        holder.abandoned = false;
        // Drains all leftover semaphore permits before the holder starts a new load, so the new
        // load begins with none.
        holder.semaphore.drainPermits();
        holder.onStartLoading();
    }

    @Override
    public final void onStopLoading() {
        holder.started = false;
    }

    @Override
    public final void onReset(final Observer<Object> observer) {
        super.onReset(observer);
        this.owner = null;
        // With owner and response cleared, deliverPendingResult does nothing until both are
        // assigned again.
        this.response = null;
    }

    public final void deliverPendingResult() {
        final LifecycleOwner owner = this.owner;
        final Response response = this.response;
        if (owner != null && response != null) {
            // Calls the base onReset directly, not this override, so the response observer is
            // detached without clearing owner and response. deliverResult then re-attaches it.
            super.onReset(response);
            deliverResult(owner, response);
        }
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder(64);
        sb.append("LoaderInfo{");
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        // The loader id is always printed as "#0". The two hex values are the identity hashes of
        // this object and of the holder's class.
        sb.append(" #0 : ");
        final Class<?> class1 = holder.getClass();
        sb.append(class1.getSimpleName());
        sb.append("{");
        sb.append(Integer.toHexString(System.identityHashCode(class1)));
        sb.append("}}");
        return sb.toString();
    }
}
