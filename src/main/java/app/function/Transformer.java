package app.function;

/** A one-argument function. */
public interface Transformer {
    Object apply(Object arg);
}
