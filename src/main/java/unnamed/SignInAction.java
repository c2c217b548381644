package unnamed;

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
        CoroutineLauncher.launch(bridge.appScope, null, null, new TaskCoroutine(nonce, signIn, 0), 3);
    }
}
