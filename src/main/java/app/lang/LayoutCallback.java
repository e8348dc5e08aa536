package app.lang;

/** The caller's handle on a window-layout registration, kept by the proxy beside the listener. */
public interface LayoutCallback {
}
