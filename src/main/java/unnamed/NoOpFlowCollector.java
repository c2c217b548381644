/*
 * Lets a flow be collected only for its side effects. emit returns Unit at once and never
 * suspends, and the stateless INSTANCE can serve any number of collections.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Collector that ignores every emitted value.
 */
public final class NoOpFlowCollector implements FlowCollector<Object> {
    /**
     * Shared instance.
     */
    public static final NoOpFlowCollector INSTANCE = new NoOpFlowCollector();

    @Override
    public final Object emit(final Object value, final Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }
}
