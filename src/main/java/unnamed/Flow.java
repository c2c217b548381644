package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/** A flow collector whose emit takes a {@link Continuation2}. */
public interface Flow extends FlowCollector<Object> {

    Object emit(Object value, Continuation2 continuation);

    @Override
    default Object emit(Object value, Continuation<? super Unit> continuation) {
        return emit(value, Continuation2.of(continuation));
    }
}
