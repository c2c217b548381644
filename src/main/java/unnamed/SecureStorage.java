/*
 * Provides an encrypted SharedPreferences store and the sync and device values read from it.
 * createSecurePrefs makes an AndroidKeyStore AES key and two Tink keysets wrapped by it: one
 * deterministic, for preference names, and one AEAD, for values. getSecurePrefs caches that store
 * in the static securePrefs under double-checked locking and falls back to migrateLegacyPrefs when
 * creation fails. The sync and device getters turn store failures into defaults. The class also
 * holds helpers whose branch depends on the int type field, plus credential lookup, emoji-aware
 * text deletion and service binding; all instances share the static fields.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;

import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.CredentialProviderFactory;
import androidx.credentials.CredentialProviderFrameworkImpl;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;
import androidx.work.ListenableWorker;
import androidx.work.Logger;
import androidx.work.WorkerParameters;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.KeyTemplates;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.aead.AeadConfig;
import com.google.crypto.tink.config.TinkFips;
import com.google.crypto.tink.daead.AesSivKeyManager;
import com.google.crypto.tink.daead.DeterministicAeadWrapper;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;
import com.google.crypto.tink.subtle.EngineWrapper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.ProviderException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CancellableContinuationImpl;

@SuppressWarnings("all")

public final class SecureStorage implements EngineWrapper<Object>, MenuCallback, MenuPresenterCallback {
   /**
    * Volatile so every thread sees the value assigned in the static block.
    */
   public static volatile SecureStorage instance;
   public static AppState appState;
   /**
    * Static, so it is shared by every instance. It is written only inside getSecurePrefs after a
    * successful create or migrate, and volatile so the unsynchronized fast-path read there sees a
    * fully built store.
    */
   public static volatile EncryptedPrefs securePrefs;
   /**
    * Holds the message, or the exception's simple class name when the message is null, of the last
    * failure in getSecurePrefs; a later successful creation resets it to null.
    */
   public static volatile String lastErrorMessage;
   /**
    * Guards the check-then-generate of the keystore key in createSecurePrefs, so two concurrent
    * callers cannot both find the alias missing and both generate a key.
    */
   public static final Object LOCK = new Object();
   /**
    * The preset variants use types 1 to 10, and none of these matches cases 14, 16, 17, 18 or 28,
    * so every variant takes the default branch of getInstance, copyBytes and migrate.
    */
   public static final SecureStorage VARIANT_1 = new SecureStorage(1);
   public static final SecureStorage VARIANT_2 = new SecureStorage(2);
   public static final SecureStorage VARIANT_3 = new SecureStorage(3);
   public static final SecureStorage VARIANT_4 = new SecureStorage(4);
   public static final SecureStorage VARIANT_5 = new SecureStorage(5);
   public static final SecureStorage VARIANT_6 = new SecureStorage(6);
   public static final SecureStorage VARIANT_7 = new SecureStorage(7);
   public static final SecureStorage VARIANT_8 = new SecureStorage(8);
   public static final SecureStorage VARIANT_9 = new SecureStorage(9);
   public static final SecureStorage VARIANT_10 = new SecureStorage(10);
   public static StepUploader stepUploader = new StepUploader();

   static {
      instance = VARIANT_9;
   }

   /**
    * Chooses the branch in getInstance, copyBytes and migrate. The no-argument constructor uses
    * 0.
    */
   public final int type;

   /**
    * Type 0 also falls to the default branch of each switch.
    */
   public SecureStorage() {
      type = 0;
      new ConcurrentHashMap<>();
   }

   public SecureStorage(int type) {
      this.type = type;
   }

   /**
    * Each validation failure ends in an IllegalArgumentException, either thrown directly or
    * through ThrowHelpers. The returns of null follow helper calls named for throwing. Success
    * returns an EncryptedPrefs built from the plain prefs file plus both ciphers.
    */
   public static EncryptedPrefs createSecurePrefs(Context context) throws IOException, GeneralSecurityException {
      Context applicationContext = context.getApplicationContext();
      applicationContext.getApplicationContext();
      // The purpose 3 is PURPOSE_ENCRYPT | PURPOSE_DECRYPT, as the purposes check message states.
      // The size, mode and padding set here are the exact values the following checks demand, so
      // this spec passes all of them.
      KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder("_androidx_security_master_key_", 3)
            .setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build();
      if (spec != null) {
         if (spec.getKeySize() != 256) {
            String message = "invalid key size, want 256 bits got " + spec.getKeySize() + " bits";
            throw new IllegalArgumentException(message);
         } else if (Arrays.equals(spec.getBlockModes(), new String[]{"GCM"})) {
            if (spec.getPurposes() != 3) {
               String message = "invalid purposes mode, want PURPOSE_ENCRYPT | PURPOSE_DECRYPT got " + spec.getPurposes();
               throw new IllegalArgumentException(message);
            } else if (Arrays.equals(spec.getEncryptionPaddings(), new String[]{"NoPadding"})) {
               // The built spec never turns on user authentication, so this branch is passed over
               // for it. A spec that needs auth for each operation (validity below 1 second) is
               // refused.
               if (spec.isUserAuthenticationRequired() && spec.getUserAuthenticationValidityDurationSeconds() < 1) {
                  ThrowHelpers.throwIllegalArgument("per-operation authentication is not supported (UserAuthenticationValidityDurationSeconds must be >0)");
                  return null;
               } else {
                  synchronized (LOCK) {
                     String keystoreAlias = spec.getKeystoreAlias();
                     KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                     // An AndroidKeyStore instance must be loaded, with a null parameter, before
                     // containsAlias can be queried.
                     keyStore.load(null);
                     // A key is generated only when the alias is missing. An existing key is
                     // reused, so keysets already wrapped by it stay decryptable.
                     if (!keyStore.containsAlias(keystoreAlias)) {
                        try {
                           KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                           keyGenerator.init(spec);
                           keyGenerator.generateKey();
                        } catch (ProviderException e) {
                           String message = e.getMessage();
                           throw new GeneralSecurityException(message, e);
                        }
                     }
                  }

                  String keystoreAlias = spec.getKeystoreAlias();
                  // Registration has to come before the getPrimitive calls below, or Tink finds no
                  // manager for these key types.
                  DeterministicAeadWrapper.register();
                  if (!TinkFips.useOnlyFips()) {
                     // In FIPS-only mode AES-SIV is not registered, so the AES256_SIV keyset below
                     // has no deterministic manager to serve it.
                     AesSivKeyManager.register(true);
                  }

                  AeadConfig.register();
                  Context prefsContext = applicationContext.getApplicationContext();
                  // This keyset encrypts preference names. AES-SIV is deterministic, so a given
                  // name always maps to the same stored key, and lookups by name keep working.
                  KeysetManagerBuilder keyBuilder = new KeysetManagerBuilder();
                  keyBuilder.keyTemplate = KeyTemplates.get("AES256_SIV");
                  if (prefsContext != null) {
                     keyBuilder.context = prefsContext;
                     // Both keysets are stored in the same prefs file as the encrypted entries,
                     // under these two reserved names.
                     keyBuilder.keysetName = "__androidx_security_crypto_encrypted_prefs_key_keyset__";
                     keyBuilder.prefFileName = "dearcalories_secure";
                     String keyUri = "android-keystore://" + keystoreAlias;
                     if (keyUri.startsWith("android-keystore://")) {
                        keyBuilder.masterKeyUri = keyUri;
                        AndroidKeysetManager keyManager = keyBuilder.build();
                        KeysetHandle keyHandle;
                        // getKeysetHandle is read while holding the manager's monitor, the same
                        // pattern used for the value manager.
                        synchronized (keyManager) {
                           keyHandle = keyManager.getKeysetHandle();
                        }
                        KeysetManagerBuilder valueBuilder = new KeysetManagerBuilder();
                        // Values use randomized AES-GCM, since they never need to be found by
                        // their ciphertext.
                        valueBuilder.keyTemplate = KeyTemplates.get("AES256_GCM");
                        valueBuilder.context = prefsContext;
                        valueBuilder.keysetName = "__androidx_security_crypto_encrypted_prefs_value_keyset__";
                        valueBuilder.prefFileName = "dearcalories_secure";
                        String valueUri = "android-keystore://" + keystoreAlias;
                        if (valueUri.startsWith("android-keystore://")) {
                           valueBuilder.masterKeyUri = valueUri;
                           AndroidKeysetManager valueManager = valueBuilder.build();
                           KeysetHandle valueHandle;
                           synchronized (valueManager) {
                              valueHandle = valueManager.getKeysetHandle();
                           }
                           DeterministicAead keyCipher = keyHandle.getPrimitive(DeterministicAead.class);
                           Aead valueCipher = valueHandle.getPrimitive(Aead.class);
                           // MODE_PRIVATE limits the file to this app's uid.
                           SharedPreferences sharedPreferences = prefsContext.getSharedPreferences("dearcalories_secure", Context.MODE_PRIVATE);
                           return new EncryptedPrefs(sharedPreferences, valueCipher, keyCipher);
                        } else {
                           ThrowHelpers.throwIllegalArgument("key URI must start with android-keystore://");
                           return null;
                        }
                     } else {
                        ThrowHelpers.throwIllegalArgument("key URI must start with android-keystore://");
                        return null;
                     }
                  } else {
                     ThrowHelpers.throwIllegalArgument("need an Android context");
                     return null;
                  }
               }
            } else {
               ThrowHelpers.throwIllegalArgumentWith(Arrays.toString(spec.getEncryptionPaddings()), "invalid padding mode, want NoPadding got ");
               return null;
            }
         } else {
            ThrowHelpers.throwIllegalArgumentWith(Arrays.toString(spec.getBlockModes()), "invalid block mode, want GCM got ");
            return null;
         }
      } else {
         throw new NullPointerException("KeyGenParameterSpec was null after build() check");
      }
   }

   /**
    * Bridges the callback-based credential API to a Kotlin continuation. Cancelling the
    * continuation fires the CancellationSignal passed to the provider, and ResultCallback
    * completes the task. The return value is the task result: either the finished value or the
    * suspension marker that tells the caller to wait.
    */
   public static Object requestCredential(MutableContextWrapper wrapper, GetCredentialRequest request, kotlin.coroutines.Continuation continuation) {
      CancellableContinuationImpl task = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
      // initCancellability hooks the continuation to its parent job; it is called before
      // invokeOnCancellation registers the handler.
      task.initCancellability();
      CancellationSignal signal = new CancellationSignal();
      task.invokeOnCancellation(new CancelSignalHandler(0, signal));
      ResultCallback callback = new ResultCallback(7, task);
      InlineExecutor executor = new InlineExecutor(1);
      CredentialProviderFactory providerFactory = new CredentialProviderFactory(wrapper);
      CredentialProvider provider;
      if (!"androidx.credentials.TYPE_CLEAR_RESTORE_CREDENTIAL".equals(request)) {
         // the options are only walked here, none of them is inspected
         for (CredentialOption option : request.getCredentialOptions()) {
         }

         MutableContextWrapper providerContext = (MutableContextWrapper) providerFactory.getContext();
         // TV (leanback) and automotive devices skip the framework provider and go straight to
         // getBestAvailableProvider.
         if (!providerContext.getPackageManager().hasSystemFeature("android.software.leanback")
               && !providerContext.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
            int sdk = Build.VERSION.SDK_INT;
            provider = null;
            // On API 34 and up the framework implementation is preferred when it reports itself
            // available. Otherwise the factory's best provider is used, which may be null.
            if (sdk >= 34) {
               CredentialProviderFrameworkImpl frameworkProvider = new CredentialProviderFrameworkImpl(providerContext);
               if (frameworkProvider.isAvailableOnDevice()) {
                  provider = frameworkProvider;
               }

               if (provider == null) {
                  provider = providerFactory.getBestAvailableProvider(true);
               }
            } else if (sdk <= 33) {
               provider = providerFactory.getBestAvailableProvider(true);
            }
         } else {
            provider = providerFactory.getBestAvailableProvider(true);
         }
      } else {
         provider = providerFactory.getBestAvailableProvider(true);
      }

      // With no provider, a configuration error goes through the same callback, so the task still
      // completes.
      if (provider == null) {
         callback.onError(new GetCredentialProviderConfigurationException("getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added"));
      } else {
         provider.onGetCredential(wrapper, request, signal, executor, callback);
      }

      // If the callback has already completed the task, this is the value; otherwise it is the
      // marker for suspension.
      return task.getResult();
   }

   /**
    * Acts only when the cursor is collapsed and an EmojiSpanItem overlaps the range around it. The
    * range is widened to whole spans, deleted, and true is returned. Every other case returns
    * false without editing, so the caller can handle the deletion.
    */
   public static boolean handleDeleteSurroundingText(BatchEditTarget target, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
      if (editable != null && beforeLength >= 0 && afterLength >= 0) {
         int selectionStart = Selection.getSelectionStart(editable);
         int selectionEnd = Selection.getSelectionEnd(editable);
         // A selection that spans characters, or a missing selection (-1), returns false.
         if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
            int end;
            if (inCodePoints) {
               // steps back over whole code points; a broken surrogate pair gives -1
               int remainingBefore = Math.max(beforeLength, 0);
               int textLength = editable.length();
               findStart: {
                  // Example: text "a" plus an emoji surrogate pair, cursor 3, beforeLength 1.
                  // Index 2 is a low surrogate, so pendingLowSurrogate is set; index 1 is a high
                  // surrogate, so remainingBefore drops to 0 and the inner loop breaks. The outer
                  // loop restarts, sees 0, and the start becomes 1.
                  if (selectionStart >= 0 && textLength >= selectionStart && remainingBefore >= 0) {
                     invalidStart:
                     while (true) {
                        boolean pendingLowSurrogate = false;
                        while (true) {
                           if (remainingBefore == 0) {
                              break findStart;
                           }
                           // Running off the front mid-pair is invalid. Otherwise the start is
                           // clamped to 0, so asking for more code points than exist is allowed.
                           if (--selectionStart < 0) {
                              if (pendingLowSurrogate) {
                                 break invalidStart;
                              }
                              selectionStart = 0;
                              break findStart;
                           }
                           char ch = editable.charAt(selectionStart);
                           if (pendingLowSurrogate) {
                              if (!Character.isHighSurrogate(ch)) {
                                 break invalidStart;
                              }
                              remainingBefore--;
                              break;
                           }
                           if (!Character.isSurrogate(ch)) {
                              remainingBefore--;
                              continue;
                           }
                           if (Character.isHighSurrogate(ch)) {
                              break invalidStart;
                           }
                           pendingLowSurrogate = true;
                        }
                     }
                  }
                  // Reached for out-of-range input or an unpaired surrogate; the method then
                  // returns false.
                  selectionStart = -1;
               }

               // steps forward over whole code points; a broken surrogate pair gives -1
               int remainingAfter = Math.max(afterLength, 0);
               end = editable.length();
               findEnd: {
                  // Example: an emoji pair then "b", cursor 0, afterLength 1. Index 0 is a high
                  // surrogate, so selectionEnd becomes 1 and pendingHighSurrogate is set. Index 1
                  // is a low surrogate, so remainingAfter drops to 0 and selectionEnd becomes 2.
                  // The loop restarts and end becomes 2.
                  if (selectionEnd >= 0 && end >= selectionEnd && remainingAfter >= 0) {
                     invalidEnd:
                     while (true) {
                        boolean pendingHighSurrogate = false;
                        while (true) {
                           if (remainingAfter == 0) {
                              end = selectionEnd;
                              break findEnd;
                           }
                           // Reaching the end of the text with a whole pair is fine: end keeps
                           // editable.length(), so fewer code points than asked are taken.
                           if (selectionEnd >= end) {
                              if (pendingHighSurrogate) {
                                 break invalidEnd;
                              }
                              break findEnd;
                           }
                           char ch = editable.charAt(selectionEnd);
                           if (pendingHighSurrogate) {
                              if (!Character.isLowSurrogate(ch)) {
                                 break invalidEnd;
                              }
                              remainingAfter--;
                              selectionEnd++;
                              break;
                           }
                           if (!Character.isSurrogate(ch)) {
                              remainingAfter--;
                              selectionEnd++;
                              continue;
                           }
                           if (Character.isLowSurrogate(ch)) {
                              break invalidEnd;
                           }
                           selectionEnd++;
                           pendingHighSurrogate = true;
                        }
                     }
                  }
                  end = -1;
               }

               if (selectionStart == -1 || end == -1) {
                  return false;
               }
            } else {
               // In char mode both bounds are clamped. For example, cursor 2 with beforeLength 5
               // gives start 0.
               selectionStart = Math.max(selectionStart - beforeLength, 0);
               end = Math.min(selectionEnd + afterLength, editable.length());
            }

            // getSpans returns spans that overlap the range; when there are none, nothing is
            // deleted.
            EmojiSpanItem[] spans = editable.getSpans(selectionStart, end, EmojiSpanItem.class);
            if (spans != null && spans.length > 0) {
               for (EmojiSpanItem span : spans) {
                  int spanStart = editable.getSpanStart(span);
                  int spanEnd = editable.getSpanEnd(span);
                  // Widening to each span's bounds keeps an emoji from being cut in half.
                  selectionStart = Math.min(spanStart, selectionStart);
                  end = Math.max(spanEnd, end);
               }

               // Span bounds may lie outside the text, so they are clamped again before delete.
               int deleteStart = Math.max(selectionStart, 0);
               int deleteEnd = Math.min(end, editable.length());
               // The batch wraps the delete so the target sees it as one edit.
               target.beginBatchEdit();
               editable.delete(deleteStart, deleteEnd);
               target.endBatchEdit();
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Reads the plain, unencrypted prefs in the file that createSecurePrefs also uses. It returns
    * null when none of the four legacy keys exist. Otherwise it moves the device id to the device
    * prefs file, clears the legacy file, and rewrites the token, source and last sync into a new
    * encrypted store.
    */
   public static EncryptedPrefs migrateLegacyPrefs(Context context) throws IOException, GeneralSecurityException {
      Context applicationContext = context.getApplicationContext();
      SharedPreferences legacyPrefs = applicationContext.getSharedPreferences("dearcalories_secure", Context.MODE_PRIVATE);
      List keys = CollectionsKt.listOf(new String[]{"sync_token", "sync_source", "device_id", "last_sync"});
      if (!keys.isEmpty()) {
         Iterator iterator = keys.iterator();

         // The loop stops at the first key present. When the iterator runs out, no legacy data
         // exists and null is returned.
         do {
            if (!iterator.hasNext()) {
               return null;
            }
         } while (!legacyPrefs.contains((String) iterator.next()));

         String token = legacyPrefs.getString("sync_token", null);
         String fallbackSource = "manual";
         String source = legacyPrefs.getString("sync_source", "manual");
         if (source == null) {
            source = "manual";
         }

         String deviceId = legacyPrefs.getString("device_id", null);
         long lastSync = legacyPrefs.getLong("last_sync", 0L);
         // Only a non-blank id is copied. commit() writes the copy synchronously, before the
         // legacy file is cleared.
         if (deviceId != null && !StringsKt.isBlank(deviceId)) {
            SharedPreferences devicePrefs = applicationContext.getApplicationContext()
                  .getSharedPreferences("dearcalories_device", Context.MODE_PRIVATE);
            devicePrefs.edit().putString("device_id", deviceId).commit();
         }

         // The plaintext file must be cleared before createSecurePrefs puts its keysets into the
         // same file. A failed clear throws an IllegalStateException through the helper.
         if (legacyPrefs.edit().clear().commit()) {
            EncryptedPrefs migrated = createSecurePrefs(applicationContext);
            SharedPreferences.Editor editor = migrated.edit();
            if (token != null && !StringsKt.isBlank(token)) {
               ((EncryptedPrefsEditor) editor).putString("sync_token", token);
            }

            // The source is kept only alongside a real token. For example, a blank token with
            // source "x" stores "manual".
            String storedSource = token != null && !StringsKt.isBlank(token) ? source : fallbackSource;
            EncryptedPrefsEditor secureEditor = (EncryptedPrefsEditor) editor;
            secureEditor.putString("sync_source", storedSource);
            // 0 is the read default, so only a positive timestamp counts as a stored sync time.
            if (lastSync > 0L) {
               secureEditor.putLong("last_sync", lastSync);
            }

            // A failed commit of the encrypted values ends in an IllegalStateException rather than
            // returning a half-written store.
            if (secureEditor.commit()) {
               return migrated;
            } else {
               ThrowHelpers.throwIllegalState("Alte Synchronisierungsdaten konnten nicht sicher migriert werden.");
               return null;
            }
         } else {
            ThrowHelpers.throwIllegalState("Unsichere alte Synchronisierungsdaten konnten nicht entfernt werden.");
         }
      }

      return null;
   }

   @Override
   public boolean onOpenSubMenu(MenuModel menu) {
      return false;
   }

   @Override
   public Object getInstance(String algorithm, Provider provider) {
      try {
         switch (type) {
            default:
               return provider == null ? KeyAgreement.getInstance(algorithm) : KeyAgreement.getInstance(algorithm, provider);
            case 28:
               return provider == null ? Cipher.getInstance(algorithm) : Cipher.getInstance(algorithm, provider);
         }
      } catch (Throwable e) {
         // sneakyThrow never returns; the throw keyword only satisfies the compiler's return
         // check.
         throw sneakyThrow(e);
      }
   }

   /**
    * Every branch copies the range [offset, offset + length), but the two forms differ on short
    * input. For example, with a 4-byte array, offset 2 and length 4, copyOfRange returns the last
    * two bytes followed by two zeros, while arraycopy throws IndexOutOfBoundsException.
    */
   public byte[] copyBytes(byte[] bytes, int offset, int length) {
      switch (type) {
         default: {
            byte[] copy = new byte[length];
            System.arraycopy(bytes, offset, copy, 0, length);
            return copy;
         }
         case 17:
            return Arrays.copyOfRange(bytes, offset, length + offset);
         case 18: {
            byte[] copy = new byte[length];
            System.arraycopy(bytes, offset, copy, 0, length);
            return copy;
         }
         case 16:
            return Arrays.copyOfRange(bytes, offset, length + offset);
      }
   }

   /**
    * The class must extend ListenableWorker and have a (Context, WorkerParameters) constructor.
    * Lookup and construction failures are logged, then rethrown.
    */
   public ListenableWorker instantiateWorker(Context context, String className, WorkerParameters parameters) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
      Class<? extends ListenableWorker> workerClass;
      try {
         // asSubclass throws ClassCastException for a class that is not a ListenableWorker; that
         // case is logged and rethrown like a missing class.
         workerClass = Class.forName(className).asSubclass(ListenableWorker.class);
      } catch (Throwable e) {
         Logger.get().error(WorkerFactoryTag.TAG, "Invalid class: ".concat(className), e);
         throw e;
      }

      ListenableWorker worker;
      try {
         Object created = workerClass.getDeclaredConstructor(Context.class, WorkerParameters.class).newInstance(context, parameters);
         worker = (ListenableWorker) created;
      } catch (Throwable e) {
         Logger.get().error(WorkerFactoryTag.TAG, "Could not instantiate ".concat(className), e);
         throw e;
      }

      // isUsed is true for a worker that has already run; such a worker is refused so each request
      // gets a fresh instance.
      if (!worker.isUsed()) {
         return worker;
      }

      ThrowHelpers.throwIllegalState("WorkerFactory (", this.getClass().getName(), ") returned an instance of a ListenableWorker (", className, ") which has already been invoked. createWorker() must always return a new instance of a ListenableWorker.");
      return null;
   }

   /**
    * Lookup order: plain device prefs, then the encrypted store, then a new random UUID. Blank
    * values count as missing. The result is written back to the device prefs, so later calls stop
    * at the first step, and a failing encrypted store still yields an id.
    */
   public String getDeviceId(Context context) {
      SharedPreferences devicePrefs = context.getApplicationContext().getSharedPreferences("dearcalories_device", Context.MODE_PRIVATE);
      String deviceId = null;
      String stored = devicePrefs.getString("device_id", null);
      if (stored != null) {
         if (StringsKt.isBlank(stored)) {
            stored = null;
         }

         if (stored != null) {
            return stored;
         }
      }

      Object secureValue;
      try {
         secureValue = this.getSecurePrefs(context).getString("device_id", null);
      } catch (Throwable e) {
         // The exception is held as a FailureResult and treated below as no value.
         secureValue = new FailureResult(e);
      }

      String secureId = (String) (secureValue instanceof FailureResult ? null : secureValue);
      if (secureId != null && !StringsKt.isBlank(secureId)) {
         deviceId = secureId;
      }

      if (deviceId == null) {
         deviceId = UUID.randomUUID().toString();
      }

      // apply() writes asynchronously; the id is returned without waiting for the disk write.
      devicePrefs.edit().putString("device_id", deviceId).apply();
      return deviceId;
   }

   /**
    * When creation throws, migration is tried. A null from migration means there was no legacy
    * data, and the original creation error is rethrown. Any error from either path is recorded in
    * lastErrorMessage and wrapped in an IllegalStateException.
    */
   public SharedPreferences getSecurePrefs(Context context) {
      EncryptedPrefs prefs = securePrefs;
      if (prefs != null) {
         return prefs;
      }

      EncryptedPrefs created;
      // The field is checked again under the lock, so only the first of several racing callers
      // builds the store.
      synchronized (this) {
         created = securePrefs;
         if (created == null) {
            try {
               created = createSecurePrefs(context);
            } catch (Exception createError) {
               try {
                  created = migrateLegacyPrefs(context);
                  if (created == null) {
                     // Throwing inside the inner try sends the original error to the same
                     // recording catch as a migration failure.
                     throw createError;
                  }
               } catch (Exception failure) {
                  String message = failure.getMessage();
                  lastErrorMessage = message == null ? failure.getClass().getSimpleName() : message;
                  throw new IllegalStateException("Die sichere Android-Speicherung ist nicht verfügbar. Bitte starte das Gerät neu und verbinde Health Connect anschließend erneut.", failure);
               }
            }

            securePrefs = created;
            lastErrorMessage = null;
         }
      }

      return created;
   }

   /**
    * Returns "manual" when the store fails, the value is missing, or the value is blank.
    */
   public String getSyncSource(Context context) {
      String source = "manual";
      Object stored;
      try {
         stored = this.getSecurePrefs(context).getString("sync_source", "manual");
      } catch (Throwable e) {
         stored = new FailureResult(e);
      }

      String nonBlank = null;
      String value = (String) (stored instanceof FailureResult ? null : stored);
      if (value != null) {
         if (!StringsKt.isBlank(value)) {
            nonBlank = value;
         }

         if (nonBlank != null) {
            source = nonBlank;
         }
      }

      return source;
   }

   /**
    * Returns null when the store fails or the token is missing; a blank stored token is returned
    * as it is.
    */
   public String getSyncToken(Context context) {
      Object stored;
      try {
         stored = this.getSecurePrefs(context).getString("sync_token", null);
      } catch (Throwable e) {
         stored = new FailureResult(e);
      }

      return (String) (!(stored instanceof FailureResult) ? stored : null);
   }

   /**
    * Type 14 sets period_count on periodic rows that were already enqueued, then stamps the
    * current time on periodic rows never enqueued. The default branch turns a last_enqueue_time of
    * 0 into -1.
    */
   public void migrate(SqlDatabase database) {
      switch (type) {
         default:
            database.execSQL("UPDATE WorkSpec SET `last_enqueue_time` = -1 WHERE `last_enqueue_time` = 0");
            return;
         case 14: {
            // This statement has to run before the timestamp update. Otherwise rows just stamped
            // would no longer have last_enqueue_time 0 and would also get period_count 1.
            database.execSQL("UPDATE workspec SET period_count = 1 WHERE last_enqueue_time <> 0 AND interval_duration <> 0");
            ContentValues values = new ContentValues(1);
            values.put("last_enqueue_time", Long.valueOf(System.currentTimeMillis()));
            int index = 0;
            Object[] whereArgs = new Object[0];
            if (values.size() != 0) {
               int size = values.size();
               // Placeholder count: one per value plus one per where-argument, here 1 + 0 = 1.
               int argCount = whereArgs.length + size;
               Object[] bindArgs = new Object[argCount];
               StringBuilder builder = new StringBuilder("UPDATE ");
               builder.append(SqlDatabase.CONFLICT_VALUES[3]);
               builder.append("WorkSpec SET ");
               int column = 0;
               for (String key : values.keySet()) {
                  builder.append(column > 0 ? "," : "");
                  builder.append(key);
                  // Each bind argument is stored at the same position as its "?" in the SET
                  // clause.
                  bindArgs[column] = values.get(key);
                  builder.append("=?");
                  column++;
               }

               for (int argIndex = size; argIndex < argCount; argIndex++) {
                  bindArgs[argIndex] = whereArgs[argIndex - size];
               }

               if (!TextUtils.isEmpty("last_enqueue_time = 0 AND interval_duration <> 0 ")) {
                  builder.append(" WHERE last_enqueue_time = 0 AND interval_duration <> 0 ");
               }

               SqlStatement update = database.compileStatement(builder.toString());
               // index is incremented before binding because SQLite bind positions start at 1.
               while (index < argCount) {
                  Object arg = bindArgs[index];
                  index++;
                  if (arg == null) {
                     ((SqlProgram) update).bindNull(index);
                  } else if (arg instanceof byte[]) {
                     ((SqlProgram) update).sqliteProgram.bindBlob(index, (byte[]) arg);
                  } else if (arg instanceof Float) {
                     // Floats are widened to double, since only a double binding exists.
                     double floatValue = ((Number) arg).floatValue();
                     ((SqlProgram) update).bindDouble(index, floatValue);
                  } else if (arg instanceof Double) {
                     ((SqlProgram) update).bindDouble(index, ((Number) arg).doubleValue());
                  } else if (arg instanceof Long) {
                     ((SqlProgram) update).bindLong(index, ((Number) arg).longValue());
                  } else if (arg instanceof Integer) {
                     long intValue = ((Number) arg).intValue();
                     ((SqlProgram) update).bindLong(index, intValue);
                  } else if (arg instanceof Short) {
                     long shortValue = ((Number) arg).shortValue();
                     ((SqlProgram) update).bindLong(index, shortValue);
                  } else if (arg instanceof Byte) {
                     long byteValue = ((Number) arg).byteValue();
                     ((SqlProgram) update).bindLong(index, byteValue);
                  } else if (arg instanceof String) {
                     ((SqlProgram) update).sqliteProgram.bindString(index, (String) arg);
                  } else {
                     if (!(arg instanceof Boolean)) {
                        throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index + " Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String");
                     }

                     // Booleans are stored as 1 or 0 because SQLite has no boolean type.
                     long flag = ((Boolean) arg).booleanValue() ? 1L : 0L;
                     ((SqlProgram) update).bindLong(index, flag);
                  }
               }

               update.sqliteStatement.executeUpdateDelete();
            } else {
               ThrowHelpers.throwIllegalArgument("Empty values");
            }
            return;
         }
      }
   }

   @Override
   public boolean onMenuItemSelected(MenuBuilder menu, android.view.MenuItem item) {
      return false;
   }

   @Override
   public void onMenuModeChange(MenuBuilder menu) {
   }

   @Override
   public void onCloseMenu(MenuModel menu, boolean allClosed) {
   }

   /**
    * The caught exceptions, such as unbinding a connection that is not bound, are swallowed, so
    * the call has no effect in those cases.
    */
   public void unbindSafely(Context context, ServiceConnection connection) {
      try {
         context.unbindService(connection);
      } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException e) {
      }
   }

   /**
    * Refuses to bind, and returns false, when the target package is marked stopped. An unknown
    * package is ignored and binding is attempted. On API 29 and up with an executor, the executor
    * overload is used; both paths pass the same flags.
    */
   public boolean bindServiceSafely(Context context, String name, Intent intent, ServiceConnection connection, Executor executor) {
      ComponentName component = intent.getComponent();
      if (component != null) {
         String packageName = component.getPackageName();
         "com.google.android.gms".equals(packageName);
         try {
            // FLAG_STOPPED is set for an installed app that is in the stopped state.
            if ((PackageWrappers.of(context).context.getPackageManager().getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0) {
               Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
               return false;
            }
         } catch (PackageManager.NameNotFoundException e) {
         }
      }

      if (executor == null) {
         executor = null;
      }

      return Build.VERSION.SDK_INT >= 29 && executor != null ? context.bindService(intent, 4225, executor, connection)
            : context.bindService(intent, connection, 4225);
   }

   // rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Generics are erased, so this cast is unchecked and the original throwable leaves without a
      // wrapper.
      throw (T) thrown;
   }
}
