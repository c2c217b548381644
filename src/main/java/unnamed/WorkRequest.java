package unnamed;

import androidx.work.impl.model.WorkSpec;

import java.util.Set;
import java.util.UUID;

/** A work request with its spec and tags as public fields. */
public abstract class WorkRequest extends androidx.work.WorkRequest {

	public final WorkSpec workSpec;
	public final Set<String> tags;

	protected WorkRequest(final UUID id, final WorkSpec workSpec, final Set<String> tags) {
		super(id, workSpec, tags);
		this.workSpec = workSpec;
		this.tags = tags;
	}
}
