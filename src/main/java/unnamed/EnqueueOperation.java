/*
 * Builds a WorkContinuationImpl that enqueues the given requests under one unique name, with the
 * policy deciding what happens to work already queued under it.
 */
package unnamed;

import androidx.work.ExistingWorkPolicy;
import androidx.work.impl.WorkContinuationImpl;

import java.util.List;

/** The continuation that enqueues named work under a policy; the last argument is Kotlin's unused defaults mask. */
public final class EnqueueOperation extends WorkContinuationImpl {

	public EnqueueOperation(final WorkManagerProvider manager, final String name, final ExistingWorkPolicy policy,
			final List<? extends androidx.work.WorkRequest> work, final int defaults) {
		// Only the manager's impl reaches the superclass.
		super(manager.impl, name, policy, work);
	}
}
