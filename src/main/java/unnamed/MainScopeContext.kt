package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The app scope's context: a supervisor job on the main thread. */
class MainScopeContext : CoroutineContext by SupervisorJob() + Dispatchers.Main.immediate
