/*
 * Walks a LinkedEntryMap's list from nextEntry up to the end bound held in cursor, forward when
 * direction is 0 and backward otherwise. The map calls onRemoved before it unlinks an entry, so
 * prev and next are still intact when the bound or the pending entry is moved off it.
 */
package app.collect;

import java.util.Iterator;

/** Removal-aware iterator over a {@link LinkedEntryMap}'s list; direction 0 walks forward, any other backward. */
public final class EntryIterator extends ModificationListener implements Iterator {
    public final int direction;
    public LinkedEntry cursor, nextEntry;
    public EntryIterator(LinkedEntry start, LinkedEntry cursor, int direction) {
        this.direction = direction; this.cursor = cursor; this.nextEntry = start;
    }

    @Override public void onRemoved(LinkedEntry entry) {
        if (cursor == entry && entry == nextEntry) { nextEntry = null; cursor = null; }
        // the end bound steps back against the walking direction
        if (cursor == entry) cursor = direction == 0 ? cursor.prev : cursor.next;
        // Example, walking forward over A, B, C with end bound C: removing the pending B moves
        // nextEntry on to C.
        if (nextEntry == entry) nextEntry = cursor == nextEntry || cursor == null ? null : successor(nextEntry);
    }
    public LinkedEntry successor(LinkedEntry e) {
        switch (direction) {
            case 0:  return e.next;
            default: return e.prev;
        }
    }
    @Override public boolean hasNext() { return nextEntry != null; }
    @Override public Object next() {
        LinkedEntry currentEntry = nextEntry;
        // Returning the end bound, or any entry once the bound has been cleared, makes this the
        // last element.
        nextEntry = currentEntry == cursor || cursor == null ? null : successor(currentEntry);
        return currentEntry;
    }
}
