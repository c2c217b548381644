package unnamed;

import kotlin.jvm.functions.Function3;

/** A three-argument callback (cause, value, context), as channels and mutexes run on cancellation. */
public interface SuspendFunction3 extends Function3<Object, Object, Object, Object> {
}
