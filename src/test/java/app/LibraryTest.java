package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.coroutine.Arg;
import app.coroutine.ArgDefaults;
import app.coroutine.ArrayInvokeCoroutine;
import app.geofence.ResultDispatcher;
import app.geofence.tasks.CallbackForwarder;
import app.geofence.tasks.ExecutorCallback;
import app.geofence.tasks.ExecutorHolder;
import app.geofence.tasks.TaskResult;
import app.listener.GeofenceClient;
import app.reflect.ThrowableSuppression;
import app.util.MethodCall;
import app.util.Sentinel;
import app.util.TraceException;
import app.util.ValueFilter;
import app.util.Version;
import app.window.WindowLayoutRegistrar;

import com.galderia.ponto.AppHarness;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;

import core.AppInitializer;

public class LibraryTest extends AppHarness {

    @Test
    public void versionsOrderByMajorMinorPatch() {
        Version v = new Version(1, 9, 9, "");
        assertTrue(v.compareTo(new Version(1, 10, 0, "")) < 0);
        assertTrue(new Version(2, 0, 0, "").compareTo(new Version(1, 99, 99, "")) > 0);
        assertTrue(v.compareTo(new Version(1, 9, 10, "")) < 0);
        assertEquals(0, v.compareTo(new Version(1, 9, 9, "rc1")));
        assertEquals("1.9.9", v.toString());
        assertEquals("1.9.9-rc1", new Version(1, 9, 9, "rc1").toString());
        assertEquals(v, new Version(1, 9, 9, "rc1"));
        assertEquals(v.hashCode(), new Version(1, 9, 9, "rc1").hashCode());
        assertNotEquals(v, new Version(1, 9, 8, ""));
    }

    @Test
    public void valueFilterPassesAHoldingValueAndOtherwiseThrowsLogsOrYieldsNull() {
        ValueFilter passing = new ValueFilter("ok", 0, Sentinel.INSTANCE);
        assertSame(passing, passing.check("tag", value -> true));
        assertEquals("ok", passing.check("tag", value -> true).resolve());
        Exception failure = assertThrows(TraceException.class,
                () -> new ValueFilter(42, 0, Sentinel.INSTANCE).check("limite", value -> false).resolve());
        assertEquals("limite value: 42", failure.getMessage());
        // the two innermost frames (LogOrThrow's constructor, check) are dropped: the trace starts at the caller
        assertTrue(failure.getStackTrace()[0].getMethodName().contains("valueFilterPasses"));
        assertNull(new ValueFilter(42, 1, Sentinel.INSTANCE).check("limite", value -> false).resolve());
        assertNull(new ValueFilter(42, 2, Sentinel.INSTANCE).check("limite", value -> false).resolve());
    }

    public static final class FakeWindowManager {
        public final List<Consumer<Object>> consumers = new ArrayList<>();

        public void addWindowLayoutInfoListener(Activity activity, Consumer<Object> consumer) {
            consumers.add(consumer);
        }

        public void removeWindowLayoutInfoListener(Consumer<Object> consumer) {
            consumers.remove(consumer);
        }
    }

    @Test
    public void windowLayoutRegistrarForwardsAcceptedValuesAndReturnsTheRemoval() throws Exception {
        FakeWindowManager manager = new FakeWindowManager();
        List<Object> received = new ArrayList<>();
        MethodCall removal = new WindowLayoutRegistrar(getClass().getClassLoader())
                .registerListener(manager, null, activity, received::add);
        manager.consumers.get(0).accept("dobrado");
        assertEquals(List.of("dobrado"), received);
        removal.method.invoke(removal.target, removal.argument);
        assertTrue(manager.consumers.isEmpty());
    }

    @Test
    public void closeFailureAfterAnErrorIsKeptAsSuppressed() {
        assertEquals("addSuppressed", ThrowableSuppression.addSuppressedMethod.getName());
        IOException closing = new IOException("close");
        IllegalStateException cause = new IllegalStateException("read");
        AppInitializer.closeSuppressed(() -> {
            throw closing;
        }, cause);
        assertArrayEquals(new Throwable[]{closing}, cause.getSuppressed());
    }

    @Test
    public void coroutineHandsOnTheFirstValueUnlikeTheDefault() throws Exception {
        List<Object> taken = new ArrayList<>();
        Arg chosen = new Arg();
        new ArrayInvokeCoroutine(3, null).invoke((value, c) -> taken.add(value),
                new Arg[]{ArgDefaults.DEFAULT, chosen, new Arg()}, null);
        new ArrayInvokeCoroutine(3, null).invoke((value, c) -> taken.add(value),
                new Arg[]{ArgDefaults.DEFAULT, ArgDefaults.DEFAULT}, null);
        assertEquals(List.of(chosen, ArgDefaults.DEFAULT), taken);
        ArrayInvokeCoroutine resumed = new ArrayInvokeCoroutine(3, null);
        resumed.setLabel(2);
        java.lang.reflect.Method invokeSuspend = ArrayInvokeCoroutine.class.getDeclaredMethod("invokeSuspend", Object.class);
        invokeSuspend.setAccessible(true);
        Exception error = assertThrows(java.lang.reflect.InvocationTargetException.class,
                () -> invokeSuspend.invoke(resumed, kotlin.Unit.INSTANCE));
        assertTrue(error.getCause() instanceof IllegalStateException);
    }

    void completeAndRun(TaskResult task, Object callbackListener, int mode, Exception failure) {
        task.callbacks.add(mode == 0 ? new ExecutorCallback(ExecutorHolder.mainExecutor, (app.geofence.tasks.ResultListener) callbackListener)
                : mode == 1 ? new ExecutorCallback(ExecutorHolder.mainExecutor, (GeofenceClient) callbackListener)
                : new ExecutorCallback(ExecutorHolder.mainExecutor, (GeofenceClient) callbackListener, (byte) 0));
        if (failure != null) {
            task.setException(failure);
        } else {
            task.setResult(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void executorCallbacksRunOnTheMainThreadByMode() {
        List<TaskResult> completed = new ArrayList<>();
        TaskResult failed = new TaskResult();
        completeAndRun(failed, (app.geofence.tasks.ResultListener) completed::add, 0, new IllegalStateException("x"));
        assertEquals(List.of(failed), completed);
        completeAndRun(new TaskResult(), new GeofenceClient(db), 1, null);
        assertNull(meta("geofence_error"));
        completeAndRun(new TaskResult(), new GeofenceClient(db), 1, new IllegalStateException("sem serviço"));
        assertEquals("sem serviço", meta("geofence_error"));
        ResultDispatcher clears = new ResultDispatcher(0, db, new ArrayList<>());
        completeAndRun(new TaskResult(), new GeofenceClient(clears), 2, new IllegalStateException("y"));
        assertEquals("sem serviço", meta("geofence_error"));
        completeAndRun(new TaskResult(), new GeofenceClient(clears), 2, null);
        assertNull(meta("geofence_error"));
    }

    @Test
    public void callbackForwarderForwardsSuccessAndCancellation() {
        TaskResult succeeded = new TaskResult();
        succeeded.setResult("r");
        TaskResult forwarded = new TaskResult();
        new CallbackForwarder(forwarded).onComplete(succeeded);
        assertTrue(forwarded.isSuccessful());
        TaskResult canceled = new TaskResult();
        canceled.complete = true;
        canceled.canceled = true;
        TaskResult forwardedCancel = new TaskResult();
        List<TaskResult> seen = new ArrayList<>();
        forwardedCancel.callbacks.add(seen::add);
        new CallbackForwarder(forwardedCancel).onComplete(canceled);
        assertTrue(forwardedCancel.complete && forwardedCancel.canceled);
        assertEquals(List.of(forwardedCancel), seen);
    }
}
