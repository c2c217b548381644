/*
 * Keeps a loader's single listener and its lifecycle flags. The semaphore starts with no permits,
 * so an acquire waits until a release.
 */
package unnamed;

import java.util.concurrent.Semaphore;

/** A loader that takes one listener and keeps its started, reset and abandoned flags. */
public class ListenerHolder {
    public LoaderInfo listener;
    public boolean started;
    public boolean reset;
    public boolean abandoned;
    public final Semaphore semaphore = new Semaphore(0);

    /** Called when loading starts; loaders begin their work here. */
    public void onStartLoading() {
    }
}
