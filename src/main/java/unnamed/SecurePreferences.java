package unnamed;

import android.content.SharedPreferences;

/** The encrypted preferences as callers see them (implemented by EncryptedPrefs). */
public interface SecurePreferences extends SharedPreferences {
}
