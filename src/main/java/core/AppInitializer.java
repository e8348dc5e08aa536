package core;

import android.database.Cursor;

import app.reflect.ThrowableSuppression;

import java.io.Closeable;

/** Cursor column readers and closing that keeps the original failure. */
public final class AppInitializer {

    /** The column's value, or null for SQL NULL. */
    public static Long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    /** The column's value, or null for SQL NULL. */
    public static Double getDouble(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getDouble(index);
    }

    /** Closes closeable; a failure while closing after cause is added to cause as suppressed. */
    public static void closeSuppressed(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            try {
                if (ThrowableSuppression.addSuppressedMethod != null) {
                    ThrowableSuppression.addSuppressedMethod.invoke(cause, closeFailure);
                }
            } catch (ReflectiveOperationException ignored) {
                // the close failure is dropped, as it would be without addSuppressed
            }
        }
    }
}
