package unnamed;

import java.io.Reader;

import kotlin.io.TextStreamsKt;

/** Reads a whole reader as text. */
public final class Preconditions {
    private Preconditions() {
    }

    public static String readText(Reader reader) {
        return TextStreamsKt.readText(reader);
    }
}
