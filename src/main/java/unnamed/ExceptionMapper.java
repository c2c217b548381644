/*
 * Converts an ExceptionParcel into an Exception by handing its ErrorStatus to
 * ErrorStatusConverterKt.toException, so the status alone decides the exception.
 */
package unnamed;

import androidx.health.platform.client.impl.error.ErrorStatusConverterKt;

/** Turns a Health Connect error parcel into the exception its code stands for. */
public final class ExceptionMapper {
    private ExceptionMapper() {
    }

    public static Exception toException(ExceptionParcel parcel) {
        return ErrorStatusConverterKt.toException(parcel.status);
    }
}
