/*
 * Supplies the combine step for the latest constraint states of several flows: on each run it
 * scans the array in order and emits one summary state to the collector.
 */
package unnamed

import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.ConstraintsState.ConstraintsMet
import kotlinx.coroutines.flow.FlowCollector

/** Emits the first state that is not [ConstraintsMet], or [ConstraintsMet] when every state is met. */
public class FirstUnmetStateCombiner : suspend (FlowCollector<ConstraintsState>, Array<ConstraintsState>) -> Unit {

    /**
     * The first state that is not met wins, so array order sets priority; an empty array emits
     * ConstraintsMet.
     */
    override suspend fun invoke(collector: FlowCollector<ConstraintsState>, states: Array<ConstraintsState>) {
        var notMet: ConstraintsState? = null
        for (state in states) {
            if (state != ConstraintsMet) {
                notMet = state
                break
            }
        }

        // For example, [ConstraintsMet, A, B] emits A, and the check uses equality, so any state
        // equal to ConstraintsMet counts as met.
        collector.emit(notMet ?: ConstraintsMet)
    }
}
