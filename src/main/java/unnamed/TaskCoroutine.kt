/*
 * Bundles several unrelated suspend tasks into one function object, where the mode fixed at
 * construction picks the branch that invoke runs. The fields first and second carry the captured
 * inputs, and receiver is whatever the caller passes in, such as a producer scope, a flow
 * collector or a value to emit. The branches cover credential sign-in, streaming a tracked
 * constraint's state into a channel, forwarding flows, calling a stored suspend function, checking
 * for and downloading an update, a one-second network timeout and a table invalidation check.
 * Modes 4 and 5 return the called function's result, and every other mode returns Unit.
 */
package unnamed

import android.content.MutableContextWrapper
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.work.Logger
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.ConstraintsState.ConstraintsMet
import androidx.work.impl.constraints.ConstraintsState.ConstraintsNotMet
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import graphics.simon.dearcalories.MainActivity
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/** Suspend block whose work is selected by [mode]; [first] and [second] hold the captured values. */
public class TaskCoroutine : suspend (Any?) -> Any? {

    /**
     * Values 0 to 8 each have their own branch in invoke, and any other value emits receiver into
     * the collector held in second.
     */
    private val mode: Int
    private val first: Any?
    private val second: Any?

    public constructor(first: Any?, second: Any?, mode: Int) {
        this.mode = mode
        this.first = first
        this.second = second
    }

    /**
     * Leaves first null, so modes 0, 4, 5 and 8, which cast first to a non-null type, need the
     * three-argument constructor.
     */
    public constructor(second: Any?, mode: Int) {
        this.mode = mode
        this.first = null
        this.second = second
    }

    override suspend fun invoke(receiver: Any?): Any? {
        when (mode) {
            0 -> {
                // Google sign-in through the credential manager.
                val nonce = first as String
                val signIn = second as SignInManager
                try {
                    val request = GetCredentialRequest.Builder()
                        .addCredentialOption(GoogleSignInOption(nonce))
                        .build()
                    val response = signIn.credentialManager.getCredential(MutableContextWrapper(signIn.context), request)
                    val credential = response.credential
                    // Only a custom credential of the Google ID token type counts as success, and
                    // any other credential ends in failure with a fixed message.
                    if (credential is CustomCredential
                        && credential.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
                    ) {
                        val idToken = GoogleIdTokenCredential.createFrom(credential.data).idToken
                        // The same nonce that went into the request is handed back with the token
                        // so finishSignIn can pair them.
                        signIn.finishSignIn(true, idToken, nonce)
                    } else {
                        signIn.finishSignIn(
                            false,
                            errorMessage = "Google hat keine g\u00fcltigen Anmeldedaten zur\u00fcckgegeben."
                        )
                    }
                } catch (e: Exception) {
                    // Uses the exception's own message if it is non-blank, then the cause's, then
                    // fixed text; for example, a blank message with a cause reading "timeout"
                    // yields "timeout".
                    val message = e.message?.takeIf { !it.isBlank() }
                        ?: e.cause?.message?.takeIf { !it.isBlank() }
                        ?: "Google-Anmeldung wurde abgebrochen oder ist fehlgeschlagen."
                    signIn.finishSignIn(false, errorMessage = message)
                }
            }
            1 -> {
                // Tracks a constraint and sends its state to the producer until the channel closes.
                val scope = receiver as ProducerScope<ConstraintsState>
                val controller = second as BaseConstraintController
                val listener = ConstraintChangeListener(controller, scope)
                val tracker = controller.tracker
                // Holding the tracker lock makes adding the listener and the first-listener setup
                // one step for concurrent subscribers.
                synchronized(tracker.lock) {
                    // A listener already in the set makes add return false, so no state is sent
                    // for a duplicate.
                    if (tracker.listeners.add(listener)) {
                        // Only the first listener reads the system state and registers the
                        // broadcast receiver, and later listeners reuse currentState.
                        if (tracker.listeners.size == 1) {
                            tracker.currentState = tracker.readSystemState()
                            Logger.get().debug(
                                TRACKER_TAG,
                                tracker.javaClass.simpleName + ": initial state = " + tracker.currentState
                            )
                            Logger.get().debug(
                                RECEIVER_TRACKER_TAG,
                                tracker.javaClass.simpleName + ": registering receiver"
                            )
                            tracker.appContext.registerReceiver(tracker.broadcastReceiver, tracker.intentFilter)
                        }
                        val state: ConstraintsState =
                            if (controller.isConstrained(tracker.currentState)) ConstraintsNotMet(controller.reason) else ConstraintsMet
                        // trySend does not suspend, which matters here because Kotlin does not
                        // allow a suspension point inside a synchronized block.
                        scope.trySend(state)
                    }
                }
                // Suspends until the channel is closed or the coroutine is cancelled, and only
                // then runs ConstraintCleanup with this controller and listener.
                scope.awaitClose(ConstraintCleanup(0, controller, listener))
            }
            2 -> {
                (second as ProducerFlow).collectTo(receiver as ProducerScope<Any?>)
            }
            3 -> {
                (second as ForwardingFlow).upstream.collect(receiver as FlowCollector<Any?>)
            }
            4 -> {
                return (first as suspend (Any?) -> Any?)(second)
            }
            5 -> {
                // Like mode 4, but passes the value unwrapped from the ValueBox instead of second
                // itself.
                return (first as suspend (Any?) -> Any?)((second as ValueBox).value)
            }
            6 -> {
                // Checks for a newer app release, downloads it and verifies its checksum.
                val updater = second as UpdateManager
                val activity: MainActivity = updater.activity
                // downloading is set before any work, and the finally block clears it on success, failure
                // and cancellation alike.
                updater.downloading = true
                // The old error is cleared before notifyStatus so observers do not see a stale
                // message while the new attempt runs.
                updater.error = ""
                UpdateManager.notifyStatus(updater)
                try {
                    // A cached availableUpdate is reused, and ReleaseCheckTask runs on the IO
                    // dispatcher only when none is cached.
                    val release: AvailableUpdate = updater.availableUpdate
                        ?: withContext(Dispatchers.IO, ReleaseCheckTask(updater, 0))
                    // A release whose versionCode is at or below this fixed value clears the
                    // cached update and only shows a toast, with no download.
                    if (release.versionCode <= 1000001420) {
                        updater.availableUpdate = null
                        activity.showToast("Die Android-App ist aktuell.")
                    } else {
                        val file: File = withContext(Dispatchers.IO, ApkDownloadTask(updater, release))
                        // A missing checksum deletes the downloaded file and throws, which the
                        // generic catch below turns into the shown error.
                        if (release.sha256.isBlank()) {
                            file.delete()
                            throw IllegalStateException("Das Update enth\u00e4lt keine Pr\u00fcfsumme.")
                        }
                        val actual = UpdateManager.computeSha256(updater, file)
                        // The comparison is case-sensitive, so computeSha256 must produce lowercase
                        // text to match.
                        val expected = release.sha256.lowercase(Locale.ROOT)
                        if (actual != expected) {
                            file.delete()
                            throw IllegalStateException("Die Pr\u00fcfsumme des Updates stimmt nicht.")
                        }
                        // The flags are reset and the file path is saved before installing; apply
                        // updates the in-memory preferences at once and writes to disk
                        // asynchronously.
                        updater.installInProgress = false
                        updater.unknownSourcesRequested = false
                        updater.prefs.edit().putString("pending_apk", file.absolutePath).apply()
                        updater.installDownloadedApk()
                    }
                } catch (e: CancellationException) {
                    // Rethrowing keeps coroutine cancellation propagating instead of being
                    // reported as an update error, and the finally block still runs.
                    throw e
                } catch (e: Exception) {
                    // For example, a checksum mismatch stores that exception's message in error
                    // and shows it as a toast.
                    val message = e.message ?: "Das Update konnte nicht installiert werden."
                    updater.error = message
                    activity.showToast(message)
                } finally {
                    updater.downloading = false
                    UpdateManager.notifyStatus(updater)
                }
            }
            7 -> {
                // Gives up waiting for a network callback after one second.
                delay(1000L)
                Logger.get().debug(
                    NETWORK_CONTROLLER_TAG,
                    "NetworkRequestConstraintController didn't receive neither onCapabilitiesChanged/onLost callback, sending `ConstraintsNotMet` after 1000 ms"
                )
                (second as ProducerScope<ConstraintsState>).trySend(ConstraintsNotMet(7))
            }
            8 -> {
                val onDone = second as () -> Any?
                try {
                    (first as TableInvalidationTracker).checkInvalidatedTables()
                } finally {
                    // Because onDone runs in finally, it is invoked even when
                    // checkInvalidatedTables throws.
                    onDone()
                }
            }
            else -> {
                (second as FlowCollector<Any?>).emit(receiver)
            }
        }
        return Unit
    }
}
