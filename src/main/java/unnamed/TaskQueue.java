/*
 * Collects PendingTask objects under a lock and hands them one by one to a sink. Queue access is
 * guarded by the lock, while dispatch runs outside it, so a task may enqueue more work. The
 * draining flag lets only one caller drain at a time.
 */
package unnamed;

import java.util.ArrayDeque;

public final class TaskQueue {

    public final Object lock = new Object();
    public ArrayDeque pending;
    public boolean draining;

    public final void enqueue(PendingTask task) {
        synchronized (lock) {
            if (pending == null) {
                pending = new ArrayDeque();
            }
            pending.add(task);
        }
    }

    public final void dispatchAll(TaskSink sink) {
        synchronized (lock) {
            // Returns early when nothing was ever queued or another call is already draining. That
            // active drain also picks up tasks added meanwhile.
            if (pending == null || draining) {
                return;
            }
            draining = true;
        }
        while (true) {
            PendingTask task;
            synchronized (lock) {
                task = (PendingTask) pending.poll();
                if (task == null) {
                    // The flag is cleared in the same locked step that sees the queue empty, so a
                    // task enqueued afterwards needs a new dispatchAll call.
                    draining = false;
                    return;
                }
            }
            // Runs outside the lock so a task may call enqueue without blocking.
            task.dispatch(sink);
        }
    }
}
