package tracking;

/** Told when events or sync state changed, so the UI can reload. */
public interface UpdateListener {
    void notifyUpdate();
}
