/*
 * A queued unit of work that runs against the sink handed to dispatch.
 */
package unnamed;

/** A task queued in a {@link TaskQueue}. */
public interface PendingTask {
    void dispatch(TaskSink sink);
}
