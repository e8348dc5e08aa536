/*
 * Registers a window layout callback by reflection. registerListener wraps the callback in a
 * java.util.function.Consumer proxy loaded through the given class loader and adds it to the
 * manager with addWindowLayoutInfoListener. It returns a MethodCall bound to
 * removeWindowLayoutInfoListener and that same proxy, so the listener can later be removed.
 */
package app.window;

import android.app.Activity;

import app.lang.LayoutCallback;
import app.layout.LayoutListener;
import app.util.ListenerProxy;
import app.util.MethodCall;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class WindowLayoutRegistrar {
    public final ClassLoader loader;
    public WindowLayoutRegistrar(ClassLoader androidxClassLoader) { loader = androidxClassLoader; }

    public MethodCall registerListener(Object manager, LayoutCallback b, Activity activity, LayoutListener ctx) {
        try {
            ListenerProxy h = new ListenerProxy(b, ctx);
            Class consumerCls = loader.loadClass("java.util.function.Consumer");
            Object consumer = Proxy.newProxyInstance(loader, new Class[]{consumerCls}, h);
            manager.getClass().getMethod("addWindowLayoutInfoListener",
                    new Class[]{Activity.class, loader.loadClass("java.util.function.Consumer")})
                    .invoke(manager, new Object[]{activity, consumer});
            Method remove = manager.getClass().getMethod("removeWindowLayoutInfoListener",
                    loader.loadClass("java.util.function.Consumer"));
            // The same consumer instance is kept in the MethodCall, so the later removal names
            // exactly the proxy that was added.
            return new MethodCall(remove, manager, consumer);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is rethrown as it is, checked or not; the
        // return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
