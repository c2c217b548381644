package unnamed

import android.content.Context
import com.google.crypto.tink.KeyTemplate
import com.google.crypto.tink.config.TinkFips
import com.google.crypto.tink.daead.AesSivKeyManager
import com.google.crypto.tink.daead.DeterministicAeadConfig
import com.google.crypto.tink.daead.DeterministicAeadWrapper
import com.google.crypto.tink.integration.android.AndroidKeysetManager

// The Tink calls of SecureStorage.createSecurePrefs, over tink-android.

object DeterministicAeadSetup {
    /** Reading this registers Tink's deterministic AEAD configuration once. */
    @JvmField
    val READY: Int = DeterministicAeadConfig.register().let { 1 }
}

object KeyRegistry {
    @JvmStatic
    fun registerKeyManager(wrapper: Class<*>) = DeterministicAeadWrapper.register()

    @JvmStatic
    fun registerTypedKeyManager(handler: KeyTypeHandler, newKeyAllowed: Boolean) = AesSivKeyManager.register(newKeyAllowed)
}

object SivKeyManagerHolder {
    @JvmField
    val MANAGER: Class<*> = DeterministicAeadWrapper::class.java
}

object FipsMode {
    @JvmStatic
    fun isRequired(): Boolean = TinkFips.useOnlyFips()
}

class SivKey

class PrimitiveFactory(val primitiveClass: Class<*>, val kind: Int)

class KeyTypeHandler(val keyClass: Class<*>, val factories: Array<PrimitiveFactory>, val kind: Int)

/** AndroidKeysetManager.Builder with its settings as fields. */
class KeysetManagerBuilder {
    @JvmField var keyTemplate: KeyTemplate? = null
    @JvmField var context: Context? = null
    @JvmField var keysetName: String? = null
    @JvmField var prefFileName: String? = null
    @JvmField var masterKeyUri: String? = null

    fun build(): AndroidKeysetManager = AndroidKeysetManager.Builder()
        .withSharedPref(context, keysetName, prefFileName)
        .withKeyTemplate(keyTemplate)
        .withMasterKeyUri(masterKeyUri)
        .build()
}
