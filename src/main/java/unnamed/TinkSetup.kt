package unnamed

import android.content.Context
import com.google.crypto.tink.Aead
import com.google.crypto.tink.DeterministicAead
import com.google.crypto.tink.KeyTemplate
import com.google.crypto.tink.KeyTemplates
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.aead.AeadConfig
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

object AeadSetup {
    @JvmStatic
    fun register() = AeadConfig.register()
}

object KeyTemplateLookup {
    @JvmStatic
    fun named(name: String): KeyTemplate = KeyTemplates.get(name)
}

/** AndroidKeysetManager.Builder with its settings as fields. */
class KeysetManagerBuilder {
    @JvmField var keyTemplate: KeyTemplate? = null
    @JvmField var context: Context? = null
    @JvmField var keysetName: String? = null
    @JvmField var prefFileName: String? = null
    @JvmField var masterKeyUri: String? = null

    fun build(): DelegateHolder = DelegateHolder(
        AndroidKeysetManager.Builder()
            .withSharedPref(context, keysetName, prefFileName)
            .withKeyTemplate(keyTemplate)
            .withMasterKeyUri(masterKeyUri)
            .build()
    )
}

class KeyHandle(private val handle: KeysetHandle) {
    fun getPrimitive(type: Class<*>): Any = when (type) {
        DeterministicCipher::class.java -> DeterministicCipher(handle.getPrimitive(DeterministicAead::class.java))
        AuthenticatedCipher::class.java -> AuthenticatedCipher(handle.getPrimitive(Aead::class.java))
        else -> handle.getPrimitive(type)
    }
}

class DeterministicCipher(aead: DeterministicAead) : DeterministicAead by aead

class AuthenticatedCipher(aead: Aead) : Aead by aead
