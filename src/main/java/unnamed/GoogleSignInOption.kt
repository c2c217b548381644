package unnamed

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption

/** The Google ID credential option for the configured web client id, bound to [nonce]. */
fun GoogleSignInOption(nonce: String): GetSignInWithGoogleOption =
    GetSignInWithGoogleOption.Builder("YOUR_GOOGLE_WEB_CLIENT_ID").setNonce(nonce).build()
