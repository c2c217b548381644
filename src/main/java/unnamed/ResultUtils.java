/*
 * Static pass-throughs to Kotlin runtime and AndroidX helpers, so that Java code gets Kotlin's
 * null, equality and Result behaviour.
 */
package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

/** Null, equality, permission and result checks shared by the app's classes. */
public class ResultUtils {
    public ResultUtils() {
    }

    public static void throwUninitialized(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    public static boolean areEqual(Object first, Object second) {
        // Null-aware equality: two nulls are equal, and a null is never equal to a non-null value.
        return Intrinsics.areEqual(first, second);
    }

    public static int checkSelfPermission(Context context, String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /** Rethrows the failure that a coroutine was resumed with. */
    public static void throwOnFailure(Object result) {
        // Does nothing for a success value and throws only when result is a failure.
        ResultKt.throwOnFailure(result);
    }
}
