/*
 * Small flow building blocks: an interface for flows that emit into a producer channel, a base
 * class holding an upstream flow, and a mutable box.
 */
package unnamed

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow

/** A flow that produces its values into a channel. */
interface ProducerFlow {
    suspend fun collectTo(scope: ProducerScope<Any?>)
}

/** A flow operator that collects its upstream into the downstream collector. */
open class ForwardingFlow(@JvmField val upstream: Flow<Any?>)

/** A mutable box whose value is read when it is used. */
class ValueBox {
    @JvmField
    var value: Any? = null
}
