package unnamed;

import kotlin.jvm.functions.Function0;

public interface Task extends Function0<Object> {
}
