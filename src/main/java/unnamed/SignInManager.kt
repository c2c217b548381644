/*
 * Holds the credential manager for one sign-in and reports the outcome through the bridge.
 */
package unnamed

import android.content.Context
import androidx.credentials.CredentialManager

/** What a Google sign-in needs; its outcome goes to the page as the google-credential event. */
class SignInManager(val context: Context, private val bridge: WebBridge) {
    /**
     * Created once per SignInManager from the context it was given.
     */
    val credentialManager: CredentialManager = CredentialManager.create(context)

    fun finishSignIn(ok: Boolean, idToken: String? = null, nonce: String? = null, errorMessage: String? = null) {
        // Success and failure both end here; arguments left unset reach the bridge as null.
        WebBridge.postGoogleCredentialResult(bridge, ok, idToken, nonce, errorMessage, 0)
    }
}
