/*
 * Creates one UnsafeMemoryAccess when the class loads and exposes it along with a putObject
 * shortcut. The Unsafe instance is read by reflection from its theUnsafe field.
 */
package unnamed;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/** The shared {@link UnsafeMemoryAccess}. */
public final class UnsafeAccessor {
    public static final UnsafeMemoryAccess memory = new UnsafeMemoryAccess(loadUnsafe());

    private UnsafeAccessor() {
    }

    public static void putObject(long offset, Object target, Object value) {
        memory.putObject(offset, target, value);
    }

    private static Unsafe loadUnsafe() {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            // This runs during static initialization, so a failure here makes the first use of the
            // class fail with ExceptionInInitializerError.
            throw new IllegalStateException(e);
        }
    }
}
