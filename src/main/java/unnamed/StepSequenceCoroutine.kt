/*
 * Dispatches each Interaction or Wait step, with its array position, to the handler in order.
 */
package unnamed

suspend fun stepSequenceCoroutine(items: Array<StepKind>, handler: StepHandler, collector: StepCollector) {
    // Navigate steps still advance the index.
    var index = 0
    items.forEach { kind ->
        val i = index++
        when (kind) {
            // the first kind needs no handling
            StepKind.Navigate -> {}
            StepKind.Interaction -> handler.handleInteraction(collector, i)
            StepKind.Wait -> handler.handleWait(collector, i)
        }
    }
}
