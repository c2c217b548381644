/*
 * Thin wrapper over Unsafe's field access that takes the offset before the target, the reverse of
 * Unsafe's own argument order.
 */
package unnamed;

import sun.misc.Unsafe;

/** Reads and writes object fields by offset through {@link Unsafe}. */
public final class UnsafeMemoryAccess {
    public final Unsafe unsafe;

    public UnsafeMemoryAccess(Unsafe unsafe) {
        this.unsafe = unsafe;
    }

    public Object getObject(long offset, Object target) {
        return unsafe.getObject(target, offset);
    }

    public void putObject(long offset, Object target, Object value) {
        unsafe.putObject(target, offset, value);
    }
}
