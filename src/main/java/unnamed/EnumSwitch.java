/*
 * Checks whether an int is a valid MethodToInvoke ordinal, passing it through or giving -1.
 */
package unnamed;

import androidx.health.platform.client.proto.GeneratedMessageLite.MethodToInvoke;

/** Maps a GeneratedMessageLite.MethodToInvoke ordinal to its case in dynamicMethod, -1 when there is none. */
public final class EnumSwitch {
    private EnumSwitch() {
    }

    public static int ordinal(int method) {
        // For example, -4 gives -1, and so does values().length, since ordinals run from 0 to
        // length - 1.
        return method >= 0 && method < MethodToInvoke.values().length ? method : -1;
    }
}
