package unnamed;

import java.io.Closeable;

import kotlin.io.CloseableKt;

/** Closes a stream after a block, keeping the block's failure as the one thrown. */
public class CloseableUtils {
    public CloseableUtils() {
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
