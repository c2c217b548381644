/*
 * Caches one wrapper around WorkManagerImpl and copies out the database, configuration,
 * schedulers, processor and executor that work operations use. getInstance is synchronized and
 * rebuilds the wrapper whenever WorkManagerImpl returns a different instance, so the cached fields
 * follow the current instance on each call.
 */
package unnamed;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.Processor;
import androidx.work.impl.Scheduler;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.util.List;

/** WorkManager's implementation with the parts the app's work operations use as fields. */
public final class WorkManagerProvider {

	private static WorkManagerProvider instance;

	public final WorkManagerImpl impl;
	public final WorkDatabase workDatabase;
	public final Configuration configuration;
	public final List<Scheduler> schedulers;
	public final WorkProcessor processor;
	public final TaskExecutor taskExecutor;

	private WorkManagerProvider(final WorkManagerImpl impl) {
		this.impl = impl;
		this.workDatabase = impl.getWorkDatabase();
		this.configuration = impl.getConfiguration();
		this.schedulers = impl.getSchedulers();
		this.processor = new WorkProcessor(impl.getProcessor());
		this.taskExecutor = impl.getWorkTaskExecutor();
	}

	/** The provider of the current WorkManager, made anew when WorkManager was set up again. */
	public static synchronized WorkManagerProvider getInstance(final Context context) {
		final WorkManagerImpl impl = WorkManagerImpl.getInstance(context);
		// The comparison is by identity, not equals, so any new WorkManagerImpl object replaces
		// the cache.
		if (instance == null || instance.impl != impl) {
			instance = new WorkManagerProvider(impl);
		}
		return instance;
	}

	/** WorkManager's processor; findWorker finds a work while it is enqueued or running there. */
	public static final class WorkProcessor {
		/**
		 * A plain monitor for callers to synchronize on; nothing in this class locks it.
		 */
		public final Object lock = new Object();
		private final Processor processor;

		WorkProcessor(final Processor processor) {
			this.processor = processor;
		}

		public WorkSpec findWorker(final String id) {
			// Null means the processor holds no work with that id.
			return processor.getRunningWorkSpec(id);
		}
	}
}
