package unnamed;

/** Where the tasks of a {@link TaskQueue} are dispatched to. */
public interface TaskSink {
}
