/*
 * Serves as the collector inside two flow operators, and emit picks its path from mode. When built
 * with a Database and a query, it treats each upstream value only as a change signal, runs
 * performQuery and emits the result, so downstream sees query results rather than upstream values.
 * When built with a context, it passes each value on through withContextUndispatched, with a
 * TaskCoroutine as the block. The suppression lets the file call kotlinx.coroutines internals.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.withContextUndispatched
import kotlinx.coroutines.internal.threadContextElements

/**
 * Collector that either re-runs a database query for every incoming value and emits the result,
 * or forwards each value to a downstream collector inside a fixed context.
 */
public class ForwardingCollector : FlowCollector<Any?> {

    /**
     * The fields are typed Any, so emit relies on mode matching the constructor: in mode 0 they
     * hold the collector, Database and query; in mode 1 the context, its thread-context state and
     * the forwarding block.
     */
    private val mode: Int
    private val target: Any
    private val state: Any
    private val action: Function<*>

    public constructor(downstream: FlowCollector<Any?>, emitContext: CoroutineContext) {
        this.mode = 1
        this.target = emitContext
        // Computed once here and reused for every emit instead of per value.
        this.state = threadContextElements(emitContext)
        // Mode 9 reaches the else branch of TaskCoroutine, which emits the received value to
        // downstream.
        this.action = TaskCoroutine(downstream, 9)
    }

    public constructor(downstream: FlowCollector<Any?>, database: Database, query: suspend () -> Any?) {
        this.mode = 0
        this.target = downstream
        this.state = database
        this.action = query
    }

    override suspend fun emit(value: Any?) {
        if (mode == 0) {
            // The incoming value only signals a change; the query result is emitted instead.
            val result = performQuery(this.state as Database, true, this.action as suspend () -> Any?)
            (this.target as FlowCollector<Any?>).emit(result)
            return
        }
        // Emits the value in the stored context without dispatching.
        withContextUndispatched(this.target as CoroutineContext, value, this.state, this.action as TaskCoroutine)
    }
}
