package app.util;

import functions.UnaryFunction;

import java.util.Objects;

import support.AppInitializer;

public final class ValueFilter extends AppInitializer {
    public final Object value;
    public final int mode;
    public final Sentinel sentinel;

    public ValueFilter(Object value, int mode, Sentinel sentinel) {
        super(7);
        Objects.requireNonNull(value);
        this.value = value;
        this.mode = mode;
        this.sentinel = sentinel;
    }

    @Override
    public AppInitializer check(String tag, UnaryFunction predicate) {
        if ((boolean) predicate.apply(value)) {
            return this;
        } else {
            return new LogOrThrow(value, tag, sentinel, mode);
        }
    }

    @Override
    public Object resolve() {
        return value;
    }
}
