package app.collect;

/** Notified of removals so live iterators over a {@link LinkedEntryMap} can advance safely. */
public abstract class ModificationListener {
    /**
     * Called before the entry is unlinked, so its prev and next are still intact.
     */
    public abstract void onRemoved(LinkedEntry entry);
}
