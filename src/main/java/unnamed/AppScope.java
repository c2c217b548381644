package unnamed;

import kotlinx.coroutines.CoroutineScope;

/** The app's coroutine scope, bound to the activity's lifecycle. */
public interface AppScope extends CoroutineScope {
}
