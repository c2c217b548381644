/*
 * Declares the three step kinds and the contracts for handling them. StepHandler has methods only
 * for Interaction and Wait steps, and each gets the collector and the step's index.
 */
package unnamed

/** The kinds of step that [stepSequenceCoroutine] walks through. */
enum class StepKind { Navigate, Interaction, Wait }

/** Handles the steps of [stepSequenceCoroutine], given their array position. */
interface StepHandler {
    suspend fun handleInteraction(collector: StepCollector, index: Int)

    suspend fun handleWait(collector: StepCollector, index: Int)
}

/** Receives what the step handlers produce. */
interface StepCollector
