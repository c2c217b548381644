/*
 * A coroutine body that reports an operation's outcome to a web bridge as an event. It takes the
 * bridge's current state JSON and adds the success flag. It adds a non-blank error message under
 * "error", and "deferred": true when deferred is set. It then posts the object under the given
 * event name. create copies the captured arguments into a fresh instance, and invoke runs that
 * instance at once, because the body never suspends.
 */
package unnamed;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class ReportResultJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final WebBridge bridge;
    public final String eventName;
    public final boolean success;
    public final String errorMessage;
    public final boolean deferred;

    public ReportResultJob(WebBridge bridge, String eventName, boolean success, String errorMessage, boolean deferred, Continuation continuation) {
        this.bridge = bridge;
        this.eventName = eventName;
        this.success = success;
        this.errorMessage = errorMessage;
        this.deferred = deferred;
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ReportResultJob(this.bridge, this.eventName, this.success, this.errorMessage, this.deferred, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A fresh instance carries over the captured values; the body never reads the scope
        // argument.
        ReportResultJob reportResultJob = (ReportResultJob) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        reportResultJob.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            // A failure passed in as the resume value is rethrown before any state is read.
            ResultKt.throwOnFailure(obj);
            WebBridge webBridge = this.bridge;
            JSONObject syncState = webBridge.stateJson();
            syncState.put("", this.success);
            String str = this.errorMessage;
            // A null, empty or whitespace-only message is left out, so the event then has no
            // "error" key.
            if (str != null && !StringsKt.isBlank(str)) {
                syncState.put("error", str);
            }
            // The "deferred" key is written only as true and is never written as false.
            if (this.deferred) {
                syncState.put("deferred", true);
            }
            webBridge.postEvent(this.eventName, syncState);
            return Unit.INSTANCE;
        } catch (Throwable th) {
            // Any failure, including the checked JSONException from put, reaches the caller
            // unchanged.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
