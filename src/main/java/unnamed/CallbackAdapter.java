/*
 * Adapts a three-argument Kotlin callback to one of three actions, chosen by kind, and always
 * returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.sync.SemaphoreAndMutexImpl;

public final class CallbackAdapter implements Function3<Object, Object, Object, Object> {
	public final Object target;
	public final int kind;

	/**
	 * Builds a kind-1 adapter around the mutex; the state argument is never stored.
	 */
	public CallbackAdapter(final OwnedMutex cont, final ContinuationState state) {
		kind =1;
		target = cont;
	}

	@Override
	public final Object invoke(final Object cause, final Object value, final Object context) {
		// No kind reads value or context, and only kind 0 uses cause.
		final var done = Unit.INSTANCE;
		// Kind 0 passes cause to the function, kind 1 clears the field and unlocks the
		// mutex, and any other kind releases one permit.
		switch (kind) {
			case 0 -> {
				final var function1 = (Function1) target;
				function1.invoke(cause);
			}
			case 1 -> {
				final var cont = (OwnedMutex) target;
				OwnedMutex.FIELD_UPDATER.set(cont, null);
				cont.unlock(null);
			}
			default -> {
				final var pool = (SemaphoreAndMutexImpl) target;
				pool.release();
			}
		}
		return done;
	}

	/**
	 * Kind 0 expects a Function1 target, kind 1 an OwnedMutex, and any other kind a
	 * SemaphoreAndMutexImpl. A mismatched target fails with ClassCastException inside invoke.
	 */
	public CallbackAdapter(final int kind, final Object target) {
		this.kind = kind;
		this.target = target;
	}
}
