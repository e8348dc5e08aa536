package app.collect;

import java.util.HashMap;

/** Map backed by a HashMap index for O(1) key lookup over the parent's linked list. */
public final class IndexedLinkedMap extends LinkedEntryMap {
    public final HashMap index = new HashMap<>();

    @Override
    public LinkedEntry findEntry(Object key) { return (LinkedEntry) index.get(key); }

    @Override
    public Object removeEntry(Object key) {
        // super.removeEntry looks the key up through the index, so the key is removed from index
        // only afterwards.
        Object removed = super.removeEntry(key);
        index.remove(key);
        return removed;
    }
}
