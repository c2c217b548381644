package unnamed;

import kotlinx.coroutines.flow.FlowCollector;

/** The collector a flow is collected into. */
public interface CollectorScope extends FlowCollector<Object> {
}
