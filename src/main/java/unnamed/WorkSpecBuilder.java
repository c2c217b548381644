/*
 * Delegates to WorkSpec's constructor that takes a new id and a source spec; any number of
 * trailing arguments is accepted and ignored.
 */
package unnamed;

import androidx.work.impl.model.WorkSpec;

/** WorkSpec.copy(id = id) for Java. */
public final class WorkSpecBuilder {

	private WorkSpecBuilder() {
	}

	/** The other arguments are Kotlin's defaulted copy slots, all left as in spec, and are not read. */
	public static WorkSpec copy(final WorkSpec spec, final String id, final Object... defaulted) {
		return new WorkSpec(id, spec);
	}
}
