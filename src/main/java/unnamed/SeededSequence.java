package unnamed;

import java.util.Iterator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** The seed's value, then next of each value, up to the first null. */
public final class SeededSequence<T> implements Sequence<T> {
    private final Sequence<T> sequence;

    public SeededSequence(Function0<? extends T> seed, Function1<? super T, ? extends T> next) {
        this.sequence = SequencesKt.generateSequence(seed, next);
    }

    @Override
    public Iterator<T> iterator() {
        return sequence.iterator();
    }
}
