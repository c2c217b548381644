package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The coroutine context owned by a [LifecycleBinding]. */
interface CreationExtras : CoroutineContext

/** The app scope's context: a supervisor job on the main thread. */
class MainScopeContext : CreationExtras, CoroutineContext by SupervisorJob() + Dispatchers.Main.immediate
