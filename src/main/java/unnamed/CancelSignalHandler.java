/*
 * Serves as a cancellation handler. invoke ignores the cause and always cancels the stored signal,
 * and cancelling an already cancelled CancellationSignal has no further effect.
 */
package unnamed;

import android.os.CancellationSignal;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Cancels the provider's CancellationSignal when the waiting coroutine is cancelled. */
public final class CancelSignalHandler implements Function1<Throwable, Unit> {
    private final CancellationSignal signal;

    public CancelSignalHandler(int mode, CancellationSignal signal) {
        this.signal = signal;
    }

    @Override
    public Unit invoke(Throwable cause) {
        signal.cancel();
        return Unit.INSTANCE;
    }
}
