/*
 * A Runnable that starts the sign-in flow. Each run builds a fresh SignInManager on the bridge's
 * activity and launches a coroutine on the bridge's application scope.
 */
package unnamed;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/** Starts the Google sign-in (TaskCoroutine mode 0) for a checked nonce on the bridge's scope. */
public final class SignInAction implements Runnable {
    private final WebBridge bridge;
    private final String nonce;

    public SignInAction(int mode, WebBridge bridge, String nonce) {
        this.bridge = bridge;
        this.nonce = nonce;
    }

    @Override
    public void run() {
        SignInManager signIn = new SignInManager(bridge.activity, bridge);
        // launch returns at once, and the sign-in runs later on the scope with no added context;
        // the Job is not kept, so nothing here can cancel it.
        BuildersKt.launch(bridge.appScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new TaskCoroutine(nonce, signIn, 0));
    }
}
