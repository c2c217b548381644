/*
 * Implementers also have to override clone publicly, since Cloneable itself declares no method.
 */
package unnamed;

/** A node that can be cloned and hands out the value it wraps. */
public interface Copyable extends Cloneable {
    ContentRef getDelegate();
}
