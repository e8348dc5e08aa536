package app.coroutine;

/** The default that ArrayInvokeCoroutine falls back to. */
public final class ArgDefaults {
    public static final Arg DEFAULT = new Arg();
}
