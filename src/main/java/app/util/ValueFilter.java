/*
 * Wraps a non-null value for a chain of named checks; resolve returns the value while every check
 * passes.
 */
package app.util;

import kotlin.jvm.functions.Function1;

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
    public AppInitializer check(String tag, Function1 predicate) {
        // A false predicate hands off to LogOrThrow, which ignores later checks, so the first
        // failing tag is the one reported.
        if ((boolean) predicate.invoke(value)) {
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
