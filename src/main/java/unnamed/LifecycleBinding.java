package unnamed;

public final class LifecycleBinding implements LifecycleEventObserver, ContextOwner {

    public final Lifecycle lifecycle;
    public final CreationExtras owner;

    public LifecycleBinding(Lifecycle lifecycle, CreationExtras owner) {
        owner.getClass();
        this.lifecycle = lifecycle;
        this.owner = owner;
        if (lifecycle.state == State.DESTROYED) {
            ViewModelHolder holder = (ViewModelHolder) owner.get(SecureStorage.HOLDER_KEY);
            if (holder != null) {
                holder.clear(null);
            }
        }
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Event event) {
        Lifecycle lifecycle2 = this.lifecycle;
        if (lifecycle2.state.compareTo(State.DESTROYED) <= 0) {
            lifecycle2.removeObserver(this);
            ViewModelHolder holder = (ViewModelHolder) owner.get(SecureStorage.HOLDER_KEY);
            if (holder != null) {
                holder.clear(null);
            }
        }
    }

    @Override
    public final CreationExtras getOwner() {
        return owner;
    }
}
