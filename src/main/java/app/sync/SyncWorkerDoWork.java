/*
 * Runs one sync pass for SyncWorker and turns its outcome into a work result. It opens the place
 * database, refreshes the watchdog when the input asks for it, and ends with success if no login
 * is stored. Otherwise it syncs places, then events, through a BackendClient, records last_sync_at
 * or last_sync_error in the database meta, and notifies the tracking service's listener if one is
 * set. HTTP errors become failure or retry by status code; any other exception retries.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.BackendClient;

import app.data.PlaceDatabase;

import async.Callback;

import com.galderia.ponto.engine.TrackingService;
import com.galderia.ponto.sync.SyncWorker;

import coroutines.SuspendBlock;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import scope.TaskScope;

import support.AppInitializer;

import tracking.UpdateListener;

import work.FailureResult;
import work.InputData;
import work.RetryResult;
import work.SuccessResult;
import work.WorkResult;

public final class SyncWorkerDoWork extends SuspendBlock implements Function2 {
    public final SyncWorker worker;

    public SyncWorkerDoWork(SyncWorker worker, Callback completion) {
        super(2, completion);
        this.worker = worker;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each invocation builds a fresh block bound to the new completion and starts it by
        // resuming with Unit.
        return ((SyncWorkerDoWork) create((Callback) completion, (TaskScope) scope)).resume(Unit.INSTANCE);
    }

    @Override
    public final Callback create(Callback completion, Object scope) {
        return new SyncWorkerDoWork(worker, completion);
    }

    @Override
    public final Object resume(Object value) {
        WorkResult outcome;
        // A failed resumption value is rethrown here, before the database is touched.
        ResultKt.throwOnFailure(value);
        Context context = worker.appContext;
        PlaceDatabase db = PlaceDatabase.lockPool.get(context);

        // Requisição de verificação (watchdog)
        InputData input = worker.params.inputData;
        Object watchdog = input.values.get("watchdog");
        // Only a Boolean true triggers it; a missing key or a non-Boolean value does not.
        if (watchdog instanceof Boolean && (Boolean) watchdog) {
            AppInitializer.ensureWatchdog(context);
        }

        BackendClient store = new BackendClient(context);
        SharedPreferences prefs = store.prefs;

        // enquanto não houver login, não faz chamadas ao backend
        if (prefs.getString("base_url", null) == null || prefs.getString("refresh", null) == null
                || prefs.getBoolean("expired", false)) {
            // A missing base_url or refresh value, or the expired flag, ends the run as success
            // with no backend call and no meta update.
            return new SuccessResult();
        }

        BackendClient client = new BackendClient(3, store);

        try {
            // Places are synced before events; if either throws, last_sync_at is left unchanged.
            SyncWorker.syncPlaces(worker, db, client);
            SyncWorker.syncEvents(worker, db, client);
            db.putMeta("last_sync_at", String.valueOf (System.currentTimeMillis()));
            // The error is cleared only after both syncs succeed, so a previous failure stays
            // recorded until then.
            db.putMeta("last_sync_error", null);
            UpdateListener foreground = TrackingService.updateListener;
            if (foreground != null) {
                foreground.notifyUpdate();
            }
            return new SuccessResult();
        } catch (HttpException httpException) {
            android.util.Log.w("PontoSync", "falha na sincronização", (Throwable) httpException);

            db.putMeta("last_sync_error", httpException.getMessage());

            // 401 and every other 4xx code fail; all other codes retry. Example: 404 is neither
            // below 400 nor at least 500, so failure; 503 and 302 retry.
            if (httpException.statusCode != 401 && (400 > httpException.statusCode || httpException.statusCode >= 500)) {
                outcome = new RetryResult();
            } else {
                outcome = new FailureResult();
            }

            return outcome;
        } catch (Exception exception) {
            android.util.Log.w("PontoSync", "falha na sincronização", (Throwable) exception);

            String exceptionMessage = exception.getMessage();

            if (exceptionMessage == null) {
                // An exception without a message records its simple class name instead, such as
                // NullPointerException.
                String name = exception.getClass().getSimpleName();
                exceptionMessage = name;
            }

            db.putMeta("last_sync_error", exceptionMessage);

            outcome = new RetryResult();

            return outcome;
        }
    }
}
