package unnamed;

import kotlin.jvm.functions.Function2;

/** A suspend block of two arguments: the receiver and the continuation. */
public interface SuspendAction extends Function2<Object, Object, Object> {
}
