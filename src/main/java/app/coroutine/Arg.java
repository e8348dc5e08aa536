package app.coroutine;

/** A value handed to ArrayInvokeCoroutine; the instances are told apart by identity. */
public final class Arg {
}
