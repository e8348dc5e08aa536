/*
 * Holds one immutable key/value pair whose next and prev links are rewired only by LinkedEntryMap.
 * Equality and hash follow the Map.Entry convention of key and value, but equals accepts only
 * another LinkedEntry.
 */
package app.collect;

import java.util.Map;

/** One key→value link in a {@link LinkedEntryMap}'s doubly linked list. */
public final class LinkedEntry implements Map.Entry {
    /**
     * Set and cleared by LinkedEntryMap; null at the list ends and after removal.
     */
    public LinkedEntry next, prev;
    public final Object key;
    public final Object value;
    public LinkedEntry(Object key, Object value) { this.key = key; this.value = value; }

    @Override public Object getKey() { return key; }
    @Override public Object getValue() { return value; }
    @Override public boolean equals(Object other) {
        return other == this || other instanceof LinkedEntry
                && key.equals(((LinkedEntry) other).key) && value.equals(((LinkedEntry) other).value);
    }
    /**
     * XOR of the key and value hashes, as the Map.Entry contract specifies.
     */
    @Override public int hashCode() { return key.hashCode() ^ value.hashCode(); }
    @Override public String toString() { return key + "=" + value; }
    /** Entries are immutable. */
    @Override public Object setValue(Object v) {
        throw new UnsupportedOperationException("An entry modification is not supported");
    }
}
