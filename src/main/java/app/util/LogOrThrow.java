/*
 * The failure branch of a check chain, created by ValueFilter when a predicate rejects its value.
 * The constructor prepares a TraceException naming the tag and value with the two innermost stack
 * frames removed. Later checks return this unchanged, and resolve throws, logs or stays silent
 * according to mode.
 */
package app.util;

import android.util.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import support.AppInitializer;

public final class LogOrThrow extends AppInitializer {
    public final Object value;
    public final String tag;
    public final int mode;
    public final TraceException failure;

    public LogOrThrow(Object value, String tag, Sentinel sentinel, int mode) {
        super(7);
        Objects.requireNonNull(value);
        this.value = value;
        this.tag = tag;
        this.mode = mode;
        TraceException exception = new TraceException(tag + " value: " + value);
        StackTraceElement[] trace = exception.getStackTrace();
        Objects.requireNonNull(trace);
        // keeps every frame except the two innermost ones
        int count = trace.length - 2;
        // A trace of fewer than two frames yields count 0 and an empty trace instead of a negative
        // range.
        if (count < 0) {
            count = 0;
        }
        if (count < 0) {
            Intrinsics.throwIllegalArgument("Requested element count " + count + " is less than zero.");
            throw null;
        }
        Collection kept;
        if (count == 0) {
            kept = CollectionsKt.emptyList();
        } else {
            int length = trace.length;
            if (count >= length) {
                kept = ArraysKt.toList(trace);
            } else if (count == 1) {
                // count is 1 only for a three-frame trace, and its last frame is kept.
                kept = CollectionsKt.listOf(trace[length - 1]);
            } else {
                // Example: 6 frames give count 4 and copy indices 2 through 5, dropping indices 0
                // and 1.
                kept = Arrays.asList(ArraysKt.copyOfRange(trace, length - count, length));
            }
        }
        exception.setStackTrace((StackTraceElement[]) kept.toArray(new StackTraceElement[0]));
        failure = exception;
    }

    @Override
    public AppInitializer check(String tag, Function1 predicate) {
        // Once a check has failed, further checks are ignored, so the first failing tag and value
        // are the ones reported.
        return this;
    }

    @Override
    public Object resolve() {
        // mode 0 throws the prepared failure, 1 logs it, 2 stays silent
        switch (mode) {
            case 0:
                // The thrown exception carries the stack captured at construction, not the frames
                // of this resolve call.
                throw sneakyThrow(failure);
            case 1:
                // Logs under tag g with the same text as the exception message, then resolves to
                // null.
                Log.d("g", tag + " value: " + value);
                return null;
            case 2:
                return null;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
