/*
 * Bundles a reflective Method with a target and a single argument, storing them without invoking
 * anything.
 */
package app.util;

import java.lang.reflect.Method;

public final class MethodCall {
    public final Method method;
    public final Object target;
    public final Object argument;

    public MethodCall(Method method, Object target, Object argument) {
        this.method = method;
        this.target = target;
        this.argument = argument;
    }
}
