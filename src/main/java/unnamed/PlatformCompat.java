package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * Wrappers around platform APIs that only exist on newer Android versions.
 */
public abstract class PlatformCompat {

  /** Package info flags with value 4096 (GET_PERMISSIONS). */
  public static PackageManager.PackageInfoFlags getPermissionsFlags() {
    return PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS);
  }

  /** Casts the given object to a back callback. */
  public static OnBackInvokedCallback asBackCallback(Object callback) {
    return (OnBackInvokedCallback) callback;
  }

  /** Reads the Health Connect exercise route extra with a typed lookup. */
  public static Object getRouteExtra(Intent intent, Class routeClass) {
    return intent.getParcelableExtra("android.health.connect.extra.EXERCISE_ROUTE", routeClass);
  }

  /** Reads the profile picture URI from a Google ID credential bundle. */
  public static Object getProfilePictureUri(Bundle data) {
    return data.getParcelable(
        "com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI",
        Uri.class);
  }

  /** Registers a back callback with priority 1000000. */
  public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
    dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
  }
}
