/*
 * A one-argument function from Object to Object; ConnectionJob invokes it with a connection.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public interface Callback extends Function1<Object, Object> {
}
