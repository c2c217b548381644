/*
 * Implements SharedPreferences on top of a plain file. Each name goes through a deterministic
 * cipher and Base64; each value goes through a tagged binary form, the AEAD and Base64, and is
 * stored as a string. Reads recompute the encrypted name, so a lookup never decrypts other keys.
 * The editor writes into the plain editor and records changed names, and after commit or apply it
 * calls the listeners kept here, not those of the plain file.
 */
package unnamed

import android.content.SharedPreferences
import com.google.crypto.tink.Aead
import com.google.crypto.tink.DeterministicAead
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.Base64
import java.util.concurrent.CopyOnWriteArraySet

/**
 * SharedPreferences stored encrypted in [prefs]: names with the deterministic cipher (so lookups
 * work), values type-tagged and sealed with the AEAD, bound to their encrypted name.
 */
class EncryptedPrefs(
    @JvmField val prefs: SharedPreferences,
    private val valueCipher: Aead,
    private val nameCipher: DeterministicAead,
) : SharedPreferences {
    /**
     * A copy-on-write set lets listeners register or unregister while notifyListeners is
     * iterating.
     */
    internal val listeners = CopyOnWriteArraySet<SharedPreferences.OnSharedPreferenceChangeListener>()

    /**
     * Deterministic encryption with empty associated data maps the same name to the same stored
     * key every time, which read and contains depend on.
     */
    internal fun encryptName(name: String): String =
        Base64.getEncoder().encodeToString(nameCipher.encryptDeterministically(name.toByteArray(), ByteArray(0)))

    /**
     * For example, Int 7 becomes tag byte 2 followed by four bytes, five bytes in all, before
     * sealing. The encrypted name is the associated data, so a value copied under another key
     * fails to decrypt.
     */
    internal fun encryptValue(encryptedName: String, value: Any): String {
        val bytes = ByteArrayOutputStream()
        // writeUTF takes at most 65535 encoded bytes per string, and Set elements must be Strings.
        // A value of any other type reaches the Boolean cast and throws ClassCastException.
        DataOutputStream(bytes).use { out ->
            when (value) {
                is String -> out.writeByte(0).also { out.writeUTF(value) }
                is Set<*> -> out.writeByte(1).also { out.writeInt(value.size); value.forEach { out.writeUTF(it as String) } }
                is Int -> out.writeByte(2).also { out.writeInt(value) }
                is Long -> out.writeByte(3).also { out.writeLong(value) }
                is Float -> out.writeByte(4).also { out.writeFloat(value) }
                else -> out.writeByte(5).also { out.writeBoolean(value as Boolean) }
            }
        }
        return Base64.getEncoder().encodeToString(valueCipher.encrypt(bytes.toByteArray(), encryptedName.toByteArray()))
    }

    private fun decryptValue(encryptedName: String, stored: String): Any {
        // decrypt throws GeneralSecurityException when the ciphertext or its bound name does not
        // match, and that exception reaches the caller of the getter.
        val bytes = valueCipher.decrypt(Base64.getDecoder().decode(stored), encryptedName.toByteArray())
        DataInputStream(ByteArrayInputStream(bytes)).use { input ->
            return when (input.readByte().toInt()) {
                0 -> input.readUTF()
                // Set entries are read back into a LinkedHashSet, which keeps the order in which
                // they were written.
                1 -> (0 until input.readInt()).mapTo(LinkedHashSet()) { input.readUTF() }
                2 -> input.readInt()
                3 -> input.readLong()
                4 -> input.readFloat()
                else -> input.readBoolean()
            }
        }
    }

    private fun read(name: String): Any? {
        val encryptedName = encryptName(name)
        // A missing name gives null, which each getter turns into its default.
        return prefs.getString(encryptedName, null)?.let { decryptValue(encryptedName, it) }
    }

    /** Every entry but the two keysets that the keyset managers keep in the same file. */
    override fun getAll(): Map<String, *> = prefs.all.filterKeys { it !in KEYSET_NAMES }.entries.associate { (encryptedName, stored) ->
        String(nameCipher.decryptDeterministically(Base64.getDecoder().decode(encryptedName), ByteArray(0))) to
            decryptValue(encryptedName, stored as String)
    }

    /**
     * A value stored with another type makes the cast throw ClassCastException instead of
     * returning the default; for example, getInt on a name written by putLong.
     */
    override fun getString(key: String, defValue: String?): String? = read(key) as String? ?: defValue

    @Suppress("UNCHECKED_CAST")
    override fun getStringSet(key: String, defValues: Set<String>?): Set<String>? = read(key) as Set<String>? ?: defValues

    override fun getInt(key: String, defValue: Int): Int = read(key) as Int? ?: defValue

    override fun getLong(key: String, defValue: Long): Long = read(key) as Long? ?: defValue

    override fun getFloat(key: String, defValue: Float): Float = read(key) as Float? ?: defValue

    override fun getBoolean(key: String, defValue: Boolean): Boolean = read(key) as Boolean? ?: defValue

    /**
     * Checks the encrypted name directly, without decrypting the value.
     */
    override fun contains(key: String): Boolean = prefs.contains(encryptName(key))

    /**
     * Each call wraps a fresh plain editor, so changes stay pending until commit or apply.
     */
    override fun edit(): SharedPreferences.Editor = EncryptedPrefsEditor(this, prefs.edit())

    /**
     * These listeners are called only from EncryptedPrefsEditor after its own writes.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        listeners.add(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        listeners.remove(listener)
    }

    companion object {
        /**
         * Excluded from getAll and from the editor's clear, so listing or clearing never touches
         * the keysets.
         */
        val KEYSET_NAMES = setOf(
            "__androidx_security_crypto_encrypted_prefs_key_keyset__",
            "__androidx_security_crypto_encrypted_prefs_value_keyset__",
        )
    }
}

/** Editor of [EncryptedPrefs]: encrypts each name and value into the plain editor. */
class EncryptedPrefsEditor(private val owner: EncryptedPrefs, private val editor: SharedPreferences.Editor) : SharedPreferences.Editor {
    /**
     * Plain names in call order; a name that is put twice is reported twice.
     */
    private val changed = mutableListOf<String>()

    private fun put(key: String, value: Any?): SharedPreferences.Editor {
        // A null value is handled as remove(key).
        if (value == null) return remove(key)
        val encryptedName = owner.encryptName(key)
        editor.putString(encryptedName, owner.encryptValue(encryptedName, value))
        changed += key
        return this
    }

    override fun putString(key: String, value: String?) = put(key, value)

    override fun putStringSet(key: String, values: Set<String>?) = put(key, values)

    override fun putInt(key: String, value: Int) = put(key, value)

    override fun putLong(key: String, value: Long) = put(key, value)

    override fun putFloat(key: String, value: Float) = put(key, value)

    override fun putBoolean(key: String, value: Boolean) = put(key, value)

    override fun remove(key: String): SharedPreferences.Editor {
        editor.remove(owner.encryptName(key))
        changed += key
        return this
    }

    /** Removes the entries but keeps the keysets. */
    override fun clear(): SharedPreferences.Editor {
        // Keys come from the file as stored, already encrypted, so they go to the plain editor
        // unchanged.
        owner.prefs.all.keys.filter { it !in EncryptedPrefs.KEYSET_NAMES }.forEach { editor.remove(it) }
        return this
    }

    /**
     * Listeners hear of the changes only when the commit succeeded.
     */
    override fun commit(): Boolean = editor.commit().also { if (it) notifyListeners() }

    override fun apply() {
        // apply notifies right after queuing the write, before it reaches disk.
        editor.apply()
        notifyListeners()
    }

    private fun notifyListeners() {
        // Each listener gets one call per recorded name, with the EncryptedPrefs itself passed as
        // the source.
        for (listener in owner.listeners) changed.forEach { listener.onSharedPreferenceChanged(owner, it) }
    }
}
