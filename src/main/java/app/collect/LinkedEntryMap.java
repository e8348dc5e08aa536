/*
 * Keeps entries in a doubly linked list with head, tail and size, finds keys by linear scan and
 * removes them by unlinking. Every iterator it hands out, including those made inside equals,
 * hashCode and toString, is registered in a WeakHashMap. Removals can then repoint live walks,
 * while iterators the caller drops can still be collected.
 */
package app.collect;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A doubly linked entry list. Iterators handed out by iterator() register with it as listeners, so a
 * removal repoints them.
 */
public class LinkedEntryMap implements Iterable {
    public LinkedEntry head, tail;
    public final WeakHashMap listeners = new WeakHashMap<>();
    public int size = 0;
    /**
     * Returns the first entry from head whose key equals the argument, or null when none does;
     * IndexedLinkedMap replaces this with a HashMap lookup.
     */
    public LinkedEntry findEntry(Object key) {
        LinkedEntry e = head;
        while (e != null && !e.key.equals(key)) e = e.next;
        return e;
    }

    /** Unlinks the entry for key and notifies listeners. Returns its value, or null if absent. */
    public Object removeEntry(Object key) {
        LinkedEntry entry = findEntry(key); if (entry == null) return null;
        size--;
        // Listeners run before the unlink below, while entry.prev and entry.next still point into
        // the list; EntryIterator and SnapshotIterator rely on that to step off the removed entry.
        if (!listeners.isEmpty())
            for (ModificationListener listener : (Set<ModificationListener>) listeners.keySet())
                listener.onRemoved(entry);
        LinkedEntry p = entry.prev, n = entry.next;
        if (p == null) head = n; else p.next = n;
        if (n == null) tail = p; else n.prev = p;
        // The detached entry keeps no links, so nothing can walk from it back into the list.
        entry.prev = entry.next = null;
        return entry.value;
    }
    /**
     * Order matters here: the same entries in another order compare unequal. hashCode sums the
     * entry hashes, so it ignores order and still agrees with equals.
     */
    @Override public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof LinkedEntryMap)) return false;
        LinkedEntryMap m = (LinkedEntryMap) other;
        if (size != m.size) return false;
        Iterator it1 = iterator(); Iterator it2 = m.iterator();
        while (it1.hasNext() && it2.hasNext()) {
            Object e1 = it1.next(), e2 = it2.next();
            if (e1 == null ? e2 != null : !e1.equals(e2)) return false;
        }
        return !it1.hasNext() && !it2.hasNext();
    }
    @Override public final int hashCode() {
        int sum = 0; Iterator it = iterator();
        while (it.hasNext()) sum += it.next().hashCode(); return sum;
    }
    @Override public final Iterator iterator() {
        EntryIterator it = new EntryIterator(head, tail, 0);
        listeners.put(it, Boolean.FALSE); return it;
    }
    @Override public final String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (Iterator it = iterator(); it.hasNext();) {
            sb.append(((Map.Entry) it.next()).toString());
            if (it.hasNext()) sb.append(", ");
        }
        return sb.append("]").toString();
    }
}
