package unnamed;

/** A flow of any values. */
public interface FlowHandle extends kotlinx.coroutines.flow.Flow<Object> {
}
