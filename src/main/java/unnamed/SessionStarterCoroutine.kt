package unnamed

suspend fun sessionStarterCoroutine(scope: Callback, repository: TaskRunner, silent: Boolean, forceReload: Boolean): Any? {
    // SessionStarterJob takes forceReload before silent, the reverse of this function's order.
    val job = SessionStarterJob(scope, repository, forceReload, silent)
    return repository.execute(silent, job)
}
