package unnamed;

import kotlin.Unit;

/**
 * Collector that ignores every emitted value.
 */
public final class NoOpFlowCollector implements Flow {
    /**
     * Shared instance.
     */
    public static final NoOpFlowCollector INSTANCE = new NoOpFlowCollector();

    @Override
    public final Object emit(final Object value, final Continuation2 continuation) {
        // Returns Unit at once, so emitting never suspends the caller.
        return Unit.INSTANCE;
    }
}
