/*
 * Bundles several deferred WorkManager and helper actions behind one Function0, chosen by kind and
 * applied to two captured objects. Kind 0 detaches a constraint listener. Kind 1 cancels work by
 * id and reschedules. Kind 2 passes a result value to a callback. Kind 3 runs a regex search. Kind
 * 4 detaches a network callback. Any other kind enqueues or updates the unique periodic work
 * "dearcalories-health-sync". Kind 3 returns a MatchResult, or null when nothing matches.
 */
package unnamed;

import android.net.ConnectivityManager;

import androidx.work.ExistingWorkPolicy;
import androidx.work.Logger;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkRequest;
import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.EnqueueRunnable;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class MatchSequence implements Function0<Object> {

	public final Object first;
	public final Object second;
	public final int kind;

	public MatchSequence(final int kind, final Object first, final Object second) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override
	public final Object invoke() {
		Object value = null;
		switch (kind) {
			case 0 -> {
				final var tracker = ((BaseConstraintController) first).tracker;
				final var subscriber = (ConstraintListener) second;
				synchronized (tracker.lock) {
					// The receiver is unregistered only when this listener was present and was the
					// last one. Removing an unknown listener never unregisters, and the tracker
					// lock orders this against concurrent changes.
					if (tracker.listeners.remove(subscriber) && tracker.listeners.isEmpty()) {
						Logger.get().debug(
								LogTag.TAG,
								tracker.getClass().getSimpleName().concat(": unregistering receiver"));
						tracker.appContext.unregisterReceiver(tracker.broadcastReceiver);
					}
				}
				value = Unit.INSTANCE;
			}
			case 1 -> {
				final var manager = (WorkManagerProvider) first;
				final var job = (UUID) second;
				// The cancel runs in one transaction, and scheduling starts only after it commits.
				manager.workDatabase
						.runInTransaction(new CancelWorkByIdRunnable(
								2,
								manager,
								job));
				Schedulers.schedule(
						manager.configuration,
						manager.workDatabase,
						manager.schedulers);
				value = Unit.INSTANCE;
			}
			case 2 -> {
				final var resultFunction = (Callback) first;
				resultFunction.invoke(((Result) second).value);
				value = Unit.INSTANCE;
			}
			case 3 -> {
				final var holder = (PatternHolder) first;
				final var input = (String) second;
				final Matcher matcher = holder.pattern.matcher(input);
				// find(0) resets the matcher and searches from the start, e.g. "\d+" on "ab12"
				// yields a result for "12".
				if (matcher.find(0)) {
					value = new MatchResult(matcher, input);
				}
			}
			case 4 -> {
				final var callback = (NetworkCallback) first;
				final var connectivityManager = (ConnectivityManager) second;
				synchronized (SharedNetworkCallbacks.lock) {
					final Map map = SharedNetworkCallbacks.requests;
					map.remove(callback);
					// The shared callback stays registered while any request remains. When the
					// last one goes, it is unregistered and its cached network state is reset.
					if (map.isEmpty()) {
						Logger.get().debug(
								NetworkLogTag.TAG,
								"NetworkRequestConstraintController unregister shared callback");
						connectivityManager.unregisterNetworkCallback(SharedNetworkCallbacks.sharedCallback);
						SharedNetworkCallbacks.cachedCapabilities = null;
						SharedNetworkCallbacks.cachedNetwork = null;
						SharedNetworkCallbacks.registered = false;
					}
				}
				value = Unit.INSTANCE;
			}
			default -> {
				final var manager = (WorkManagerProvider) first;
				final WorkRequest newRequest = (PeriodicWorkRequest) second;
				final var workSpecDao = manager.workDatabase.workSpecDao();
				final List workList = workSpecDao.getWorkSpecIdAndStatesForName("dearcalories-health-sync");
				// Several work items under the name form a chain, which cannot be updated.
				if (workList.size() > 1) {
					final var message = "Can't apply UPDATE policy to the chains of work.";
					throw new UnsupportedOperationException(message);
				}
				final var oldWork = (WorkSpec.IdAndState) (workList.isEmpty() ? null : workList.get(0));
				// With no existing work, the new request is simply enqueued under the name.
				if (oldWork == null) {
					final List slist = CollectionsKt.listOf(newRequest);
					final var op = new EnqueueOperation(
							manager,
							"dearcalories-health-sync",
							ExistingWorkPolicy.KEEP,
							slist,
							0);
					EnqueueRunnable.enqueue(op);
				} else {
					final var id = oldWork.id;
					final var oldWorkSpec = workSpecDao.getWorkSpec(id);
					if (oldWorkSpec == null) {
						ThrowHelpers.throwIllegalState(MessageFormatter.concat(
								"WorkSpec with ",
								id,
								", that matches a name \"dearcalories-health-sync\", wasn't found"));
						return null;
					}
					// Existing one-time work cannot be turned into periodic work.
					if (!oldWorkSpec.isPeriodic()) {
						final var message2 = "Can't update OneTimeWorker to Periodic Worker. Update operation must preserve worker's type.";
						throw new UnsupportedOperationException(message2);
					}
					// Cancelled work is deleted and replaced by a fresh enqueue instead of an
					// update.
					if (oldWork.state == WorkInfo.State.CANCELLED) {
						workSpecDao.delete(id);
						final List slist = CollectionsKt.listOf(newRequest);
						final var op = new EnqueueOperation(
								manager,
								"dearcalories-health-sync",
								ExistingWorkPolicy.KEEP,
								slist,
								0);
						EnqueueRunnable.enqueue(op);
					} else {
						// The copy takes the old work's id, so the update replaces the stored spec
						// under the same identity.
						final var newWorkSpec = WorkSpecBuilder.copy(
								newRequest.getWorkSpec(),
								oldWork.id,
								null,
								null,
								0,
								0L,
								0,
								0,
								0L,
								0,
								33554430);
						final var processor = manager.processor;
						final WorkDatabase workDatabase = manager.workDatabase;
						final var configuration = manager.configuration;
						final List schedulers = manager.schedulers;
						final Set tags = newRequest.getTags();
						final var name = newWorkSpec.id;
						final var old = workDatabase
								.workSpecDao()
								.getWorkSpec(name);
						if (old == null) {
							ThrowHelpers.throwIllegalArgument(MessageFormatter.concat(
									"Worker with ",
									name,
									" doesn't exist"));
							return null;
						}
						// Finished work (succeeded, failed or cancelled) is left untouched, and
						// the call still returns Unit.
						if (!old.state.isFinished()) {
							// XOR is true when exactly one of the two specs is periodic.
							if (old.isPeriodic() ^ newWorkSpec.isPeriodic()) {
								final var from = old.isPeriodic() ? "Periodic" : "OneTime";
								final var to = newWorkSpec.isPeriodic() ? "Periodic" : "OneTime";
								final var message = "Can't update " + from + " Worker to " + to
										+ " Worker. Update operation must preserve worker's type.";
								throw new UnsupportedOperationException(message);
							}
							final boolean isEnqueued;
							synchronized (processor.lock) {
								// The processor lock makes the running-worker check consistent
								// with the processor's own state.
								isEnqueued = processor.findWorker(name) != null;
							}
							// Work that is not running is cancelled in every scheduler before the
							// update, so it can be scheduled again with the new spec below.
							if (!isEnqueued) {
								final Iterator schedulerIterator = schedulers.iterator();
								while (schedulerIterator.hasNext()) {
									((Scheduler) schedulerIterator.next()).cancel(name);
								}
							}
							workDatabase.runInTransaction(new UpdateWorkRunnable(
									workDatabase,
									name,
									old,
									newWorkSpec,
									schedulers,
									tags,
									isEnqueued,
									manager));
							// Rescheduling happens only for work that was cancelled in the
							// schedulers above.
							if (!isEnqueued) {
								Schedulers.schedule(
										configuration,
										workDatabase,
										schedulers);
							}
						}
					}
				}
				value = Unit.INSTANCE;
			}
		}
		return value;
	}
}
