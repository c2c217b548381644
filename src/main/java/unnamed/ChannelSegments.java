/*
 * Constants only. The private constructor prevents instances, and NULL_SEGMENT is built once and
 * shared.
 */
package unnamed;

import kotlinx.coroutines.channels.ChannelSegment;

/** Channel segment constants. */
public final class ChannelSegments {
    /** The segment that stands for "no segment". */
    public static final ChannelSegment NULL_SEGMENT = new ChannelSegment(-1, null, null, 0);

    private ChannelSegments() {
    }
}
