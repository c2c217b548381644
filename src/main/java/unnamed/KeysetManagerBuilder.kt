/*
 * Collects an AndroidKeysetManager's settings in mutable fields that callers set before build.
 * build passes them to AndroidKeysetManager.Builder: the shared preferences names, the key
 * template and the master key URI. Any field left unset reaches the builder as null.
 */
package unnamed

import android.content.Context
import com.google.crypto.tink.KeyTemplate
import com.google.crypto.tink.integration.android.AndroidKeysetManager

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
