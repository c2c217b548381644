/*
 * Unit tests for the iterator classes, run over backing stores filled by hand: an
 * IndexedCollection with null-key gaps and a modCount, a KeyValueArray and a Buffer with explicit
 * sizes, and an anonymous IndexedList. ArrayIterator's int argument picks what an iterator
 * returns, and the stores map it differently, as the assertions show. drain checks both the
 * elements and the end-of-iteration contract, while the other tests cover write-through entries,
 * concurrent-modification detection, remove rules, and read-only and empty iterators.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.junit.Test;

public class IteratorFragmentsTest {

    /**
     * Reads until hasNext is false and then requires one more next to throw
     * NoSuchElementException, so every drain also checks exhaustion.
     */
    private static List<Object> drain(Iterator it) {
        List<Object> out = new ArrayList<>();
        while (it.hasNext()) out.add(it.next());
        assertThrows(NoSuchElementException.class, it::next);
        return out;
    }

    private static IndexedCollection map() {
        IndexedCollection c = new IndexedCollection();
        // The null key at index 1 marks an empty slot, which all three iterators skip.
        c.keys = new Object[] {"a", null, "b"};
        c.values = new Object[] {1, null, 2};
        c.length = 3;
        return c;
    }

    @Test
    public void collectionIteratorsSkipEmptySlotsAndSeeChanges() {
        IndexedCollection c = map();
        assertEquals(List.of("a", "b"), drain(new ArrayIterator(c, 1)));
        assertEquals(List.of(1, 2), drain(new ArrayIterator(c, 2)));
        Iterator entries = new ArrayIterator(c, 0);
        Map.Entry first = (Map.Entry) entries.next();
        assertEquals("a", first.getKey());
        // setValue on the entry writes through to the backing values array.
        first.setValue(5);
        assertEquals(5, c.values[0]);
        // Changing modCount after the iterator was created makes its next call throw.
        c.modCount++;
        assertThrows(ConcurrentModificationException.class, entries::next);
    }

    @Test
    public void arrayAndBufferIteratorsRemoveTheLastReturned() {
        KeyValueArray kv = new KeyValueArray();
        kv.keys = new Object[] {"a", "b", "c"};
        kv.values = new Object[] {1, 2, 3};
        kv.size = 3;
        assertEquals(List.of(1, 2, 3), drain(new ArrayIterator(kv, 1)));
        Iterator keys = new ArrayIterator(kv, 0);
        assertEquals("a", keys.next());
        assertEquals("b", keys.next());
        // Removing "b" shifts "c" down and shrinks size from 3 to 2, leaving values as [1, 3,
        // null].
        keys.remove();
        // A second remove without a next in between is refused with this message.
        IllegalStateException twice = assertThrows(IllegalStateException.class, keys::remove);
        assertEquals("Call next() before removing an element.", twice.getMessage());
        assertEquals(List.of("c"), drain(keys));
        assertEquals(2, kv.size);
        assertArrayEquals(new Object[] {1, 3, null}, kv.values);

        Buffer buffer = new Buffer();
        buffer.items = new Object[] {"x", "y"};
        buffer.size = 2;
        Iterator items = new ArrayIterator(buffer);
        assertEquals("x", items.next());
        // Removing the first item moves "y" to index 0 and clears the old last slot.
        items.remove();
        assertEquals(List.of("y"), drain(items));
        assertArrayEquals(new Object[] {"y", null}, buffer.items);
    }

    @Test
    public void readOnlyAndEmptyIterators() {
        IndexedList list = new IndexedList() {
            public int getSize() { return 2; }
            public Object get(int index) { return "e" + index; }
        };
        Iterator overList = new ReadOnlyIterator(0, list);
        assertEquals("e0", overList.next());
        // ReadOnlyIterator rejects remove but keeps iterating afterwards.
        assertThrows(UnsupportedOperationException.class, overList::remove);
        assertEquals(List.of("e1"), drain(overList));
        // Over an array the int argument skips nothing: both items come back.
        assertEquals(List.of("p", "q"), drain(new ReadOnlyIterator(1, new Object[] {"p", "q"})));
        for (Iterator empty : new Iterator[] {new EmptyIndexedIterator(), new FallbackIterator()}) {
            assertFalse(empty.hasNext());
            assertThrows(NoSuchElementException.class, empty::next);
        }
    }
}
