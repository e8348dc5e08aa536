package app.layout;

/** Receives each window layout value the window manager reports. */
public interface LayoutListener {
    void accept(Object value);
}
