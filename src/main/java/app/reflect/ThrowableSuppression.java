package app.reflect;

import app.lang.Strings;

import java.lang.reflect.Method;

/**
 * Reflective lookup of Throwable's suppressed-exception API, done once at class init.
 */
public abstract class ThrowableSuppression {

    /** Throwable.addSuppressed(Throwable), or null if no such method is found. */
    public static final Method addSuppressedMethod;

    static {
        // getMethods includes inherited public methods; the first addSuppressed whose sole
        // parameter is Throwable wins, and the loop stops there.
        Method[] methods = Throwable.class.getMethods();
        Method addSuppressed = null;
        for (Method m : methods) {
            if (Strings.equal(m.getName(), "addSuppressed")
                    && Strings.equal(oneOrNull(m.getParameterTypes()), Throwable.class)) {
                addSuppressed = m;
                break;
            }
        }
        // Assigned once whether or not a match was found, so the field is null when absent.
        addSuppressedMethod = addSuppressed;
        // getSuppressed is searched for as well, but the result is not kept.
        for (int i = 0; i < methods.length && !Strings.equal(methods[i].getName(), "getSuppressed"); i++) {
        }
    }

    /**
     * Returns the only parameter type, or null, so methods of any other arity never match
     * Throwable.class.
     */
    private static Object oneOrNull(Class<?>[] types) {
        return types.length == 1 ? types[0] : null;
    }
}
