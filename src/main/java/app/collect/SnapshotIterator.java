package app.collect;

import java.util.Iterator;

/** Forward iterator from the map's head that steps back to the previous entry when its current one is removed. */
public final class SnapshotIterator extends ModificationListener implements Iterator {
    public LinkedEntry cursor;
    public final LinkedEntryMap map;
    /**
     * True until the first next(), and again once a removal steps back past the head.
     */
    public boolean started;
    public SnapshotIterator(LinkedEntryMap map) {
        this.map = map;
        this.started = true;
    }

    @Override public void onRemoved(LinkedEntry entry) {
        // Stepping back keeps the next call on the removed entry's successor; removing the head
        // restarts from the map's current head.
        if (entry == cursor) started = (cursor = cursor.prev) == null;
    }
    @Override public boolean hasNext() {
        // Before the first next() only the head matters; afterwards, the cursor's successor.
        return started ? map.head != null : cursor != null && cursor.next != null;
    }
    @Override public Object next() {
        if (started) {
            started = false;
            cursor = map.head;
        } else {
            cursor = cursor != null ? cursor.next : null;
        }
        return cursor;
    }
}
