package app.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class LinkedEntryMapTest {

    /** A map of key=KEY entries linked in the given order. */
    static <M extends LinkedEntryMap> M linked(M map, String... keys) {
        for (String key : keys) {
            LinkedEntry entry = new LinkedEntry(key, key.toUpperCase());
            entry.prev = map.tail;
            if (map.tail == null) {
                map.head = entry;
            } else {
                map.tail.next = entry;
            }
            map.tail = entry;
            map.size++;
            if (map instanceof IndexedLinkedMap) {
                ((IndexedLinkedMap) map).index.put(key, entry);
            }
        }
        return map;
    }

    /** Walks it, removing from map the keys listed against the step at which they go. */
    static List<Object> walk(LinkedEntryMap map, Iterator it, String... removeAfterStep) {
        List<Object> seen = new ArrayList<>();
        for (int step = 0; it.hasNext(); step++) {
            seen.add(((LinkedEntry) it.next()).key);
            for (int i = 0; i + 1 < removeAfterStep.length; i += 2) {
                if (Integer.parseInt(removeAfterStep[i]) == step) {
                    map.removeEntry(removeAfterStep[i + 1]);
                }
            }
        }
        return seen;
    }

    @Test
    public void iteratorKeepsWalkingAsEntriesAreRemoved() {
        LinkedEntryMap map = linked(new LinkedEntryMap(), "a", "b", "c", "d");
        assertEquals(List.of("a", "c"), walk(map, map.iterator(), "0", "b", "1", "d"));
        map = linked(new LinkedEntryMap(), "a", "b", "c");
        assertEquals(List.of("a", "b", "c"), walk(map, map.iterator(), "0", "a", "1", "b"));
        assertEquals(List.of("C"), List.of(map.head.value));
    }

    @Test
    public void removingTheEndBoundOrTheOnlyEntryEndsTheWalk() {
        LinkedEntryMap map = linked(new LinkedEntryMap(), "a", "b", "c");
        assertEquals(List.of("a", "b"), walk(map, map.iterator(), "0", "c"));
        map = linked(new LinkedEntryMap(), "a", "b");
        assertEquals(List.of("a"), walk(map, map.iterator(), "0", "b"));
        map = linked(new LinkedEntryMap(), "a");
        Iterator it = map.iterator();
        map.removeEntry("a");
        assertFalse(it.hasNext());
        assertNull(map.head);
        assertNull(map.tail);
    }

    @Test
    public void backwardIteratorSkipsRemovedEntries() {
        LinkedEntryMap map = linked(new LinkedEntryMap(), "a", "b", "c", "d");
        EntryIterator it = new EntryIterator(map.tail, map.head, 1);
        map.listeners.put(it, Boolean.FALSE);
        assertEquals(List.of("d", "b"), walk(map, it, "0", "c", "1", "a"));
    }

    @Test
    public void snapshotIteratorStepsBackFromARemovedEntry() {
        LinkedEntryMap map;
        for (String removed : new String[]{"b", "a"}) {
            map = linked(new LinkedEntryMap(), "a", "b", "c");
            SnapshotIterator it = new SnapshotIterator(map);
            map.listeners.put(it, Boolean.FALSE);
            assertEquals(List.of("a", "b", "c"), walk(map, it, removed.equals("a") ? "0" : "1", removed));
        }
    }

    @Test
    public void indexedMapFindsAndRemovesThroughItsIndex() {
        IndexedLinkedMap map = linked(new IndexedLinkedMap(), "a", "b", "c");
        assertEquals("B", map.findEntry("b").value);
        assertEquals("B", map.removeEntry("b"));
        assertNull(map.findEntry("b"));
        assertNull(map.removeEntry("b"));
        assertEquals("[a=A, c=C]", map.toString());
    }

    @Test
    public void equalityFollowsEntriesInOrder() {
        LinkedEntryMap first = linked(new LinkedEntryMap(), "a", "b");
        assertEquals(first, linked(new IndexedLinkedMap(), "a", "b"));
        assertEquals(first.hashCode(), linked(new LinkedEntryMap(), "a", "b").hashCode());
        assertNotEquals(first, linked(new LinkedEntryMap(), "b", "a"));
        assertNotEquals(first, linked(new LinkedEntryMap(), "a"));
        assertEquals("[a=A, b=B]", first.toString());
    }
}
