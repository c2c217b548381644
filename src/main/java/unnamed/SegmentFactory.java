/*
 * Provides a createSegment function reference whose invoke builds a new ChannelSegment. The new
 * segment has the given id and is linked after the previous one on that one's channel. The arity 2
 * and JVM signature passed to the superclass describe the referenced method.
 */
package unnamed;

import java.util.Objects;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.channels.ChannelSegment;

/** Function reference to createSegment, building the next channel segment after a given one. */
public final class SegmentFactory extends FunctionReference implements Function2<Object, Object, Object> {
    public static final SegmentFactory INSTANCE;

    static {
        INSTANCE = new SegmentFactory(2, ChannelSegments.class, "createSegment", "createSegment(JLkotlinx/coroutines/channels/ChannelSegment;)Lkotlinx/coroutines/channels/ChannelSegment;", 1);
    }

    @Override
	public final Object invoke(final Object id, final Object previous) {
		// The id arrives boxed, and any Number is accepted, e.g. an Integer 5 becomes 5L.
		final var idAsLong = ((Number) id).longValue();
		final var previousSegment = (ChannelSegment) previous;
		// Touches the shared segment constant of ChannelSegments.
		final ChannelSegment nullSegment = ChannelSegments.NULL_SEGMENT;
		// The new segment reuses the previous segment's channel; requireNonNull throws
		// NullPointerException if that channel is null.
		return new ChannelSegment(
				idAsLong,
				previousSegment,
				Objects.requireNonNull(previousSegment.getChannel()),
				0);
	}

    public SegmentFactory(final int arity, final Class owner, final String name, final String signature, final int flags) {
        super(arity, owner, name, signature, flags);
    }
}
