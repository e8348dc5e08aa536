package app.util;

import app.lang.LayoutCallback;
import app.layout.LayoutListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/** Handler of a Consumer proxy: accept goes to the listener; equals, hashCode and toString are the proxy's own. */
public final class ListenerProxy implements InvocationHandler {
    public final LayoutCallback callback;
    public final LayoutListener listener;

    public ListenerProxy(LayoutCallback callback, LayoutListener listener) {
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "accept":
                listener.accept(args[0]);
                return null;
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                return "ListenerProxy(" + listener + ")";
        }
    }
}
