package unnamed;

import androidx.work.impl.model.WorkSpec;

import java.util.Set;
import java.util.UUID;

/** A periodic work request (its spec holds the interval). */
public final class PeriodicRequest extends WorkRequest {

	public PeriodicRequest(final UUID id, final WorkSpec workSpec, final Set<String> tags) {
		super(id, workSpec, tags);
	}
}
