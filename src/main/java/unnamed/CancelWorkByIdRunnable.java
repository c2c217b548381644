/*
 * Walks the dependents of a work in WorkManager's database and marks each unfinished one
 * cancelled, then has the processor and every scheduler drop the requested id.
 */
package unnamed;

import androidx.work.WorkInfo;
import androidx.work.impl.Scheduler;
import androidx.work.impl.WorkDatabase;

import java.util.ArrayDeque;
import java.util.UUID;

/**
 * Cancels a work by id with every work that depends on it, stops it where it runs and drops it from
 * the schedulers. The first constructor argument picks this action (2) in the original runnable.
 */
public final class CancelWorkByIdRunnable implements Runnable {

	private final WorkManagerProvider manager;
	private final UUID id;

	public CancelWorkByIdRunnable(final int kind, final WorkManagerProvider manager, final UUID id) {
		this.manager = manager;
		this.id = id;
	}

	@Override
	public void run() {
		final String workSpecId = id.toString();
		final WorkDatabase database = manager.workDatabase;
		// Taking entries from the end makes this a depth-first walk. A work that can be reached by
		// two paths is visited twice, which only repeats the same state write.
		final ArrayDeque<String> pending = new ArrayDeque<>();
		pending.add(workSpecId);
		while (!pending.isEmpty()) {
			final String next = pending.removeLast();
			final WorkInfo.State state = database.workSpecDao().getState(next);
			// Finished works keep SUCCEEDED or FAILED. For example, a dependent that already
			// succeeded is left alone, but its own dependents are still visited.
			if (state != WorkInfo.State.SUCCEEDED && state != WorkInfo.State.FAILED) {
				database.workSpecDao().setCancelledState(next);
			}
			pending.addAll(database.dependencyDao().getDependentWorkIds(next));
		}
		// Only the requested id is stopped and unscheduled here; its dependents get only the
		// cancelled state above.
		manager.impl.getProcessor().stopAndCancelWork(workSpecId, WorkInfo.STOP_REASON_CANCELLED_BY_APP);
		for (final Scheduler scheduler : manager.schedulers) {
			scheduler.cancel(workSpecId);
		}
	}
}
