/*
 * Builds and enqueues the two kinds of SyncWorker jobs, looking up the scheduler from the given
 * Context each time. scheduleWatchdog makes an hourly periodic request whose input carries
 * watchdog set to true and hands it to the scheduler's serial executor, traced as
 * enqueueUniquePeriodic_ponto-watchdog. scheduleSync enqueues a one-time request under the name
 * ponto-sync with the shared CONSTRAINTS and an explicitly set backoff. CONSTRAINTS is the only
 * state, built once in the static block.
 */
package app.sync;

import android.content.Context;

import androidx.room.DataBuilder;
import androidx.room.SerialExecutor;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import com.galderia.ponto.sync.SyncWorker;

import common.GeofenceKeys;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.NetworkSpec;

import scheduling.WorkChain;
import scheduling.WorkScheduler;

import spec.WorkSpecification;

import support.AppInitializer;

import tasks.WorkTask;

import work.InputData;
import work.OneTimeRequest;
import work.OperationTracer;
import work.PeriodicRequest;
import work.RequestBuilder;
import work.WorkConstraints;

/**
 * Agenda o watchdog do {@link SyncWorker} e a sincronização sob demanda.
 */
public abstract class ReceiverSetup {
    /**
     * Built once when the class loads and reused by every request scheduleSync builds.
     */
    public static final WorkConstraints CONSTRAINTS;

    static {
        LinkedHashSet set = new LinkedHashSet<>();
        NetworkSpec networkSpec = new NetworkSpec(null);
        // triggers is an empty set because nothing is added to the LinkedHashSet before the copy.
        Set triggers = CollectionsKt.toSet(set);
        CONSTRAINTS = new WorkConstraints(networkSpec, 2, false, false, false, false, -1L, -1L, triggers);
    }

    public static void scheduleWatchdog(Context context) {
        RequestBuilder builder = new RequestBuilder(SyncWorker.class, 1);
        WorkSpecification spec = builder.spec;
        // a cada hora, com janela flexível de uma hora
        spec.intervalDuration = 3600000L;
        // The interval is one hour in milliseconds, and the flex value is that same hour passed
        // through AppInitializer.clamp together with 300000 and 3600000.
        spec.flexDuration = AppInitializer.clamp(3600000L, 300000L, 3600000L);
        Pair[] entries = new Pair[1];
        entries[0] = new Pair("watchdog", Boolean.TRUE);
        DataBuilder dataBuilder = new DataBuilder(1);
        Pair entry = entries[0];
        // The pair's first half, cast to String, is the key and its second half the value;
        // SyncWorkerDoWork reads this watchdog flag back from the input data.
        dataBuilder.put(entry.getSecond(), (String) entry.getFirst());
        InputData input = new InputData(dataBuilder.values);
        GeofenceKeys.validate(input);
        builder.spec.input = input;
        PeriodicRequest request = (PeriodicRequest) builder.build();
        WorkScheduler workManager = WorkScheduler.getInstance(context);
        OperationTracer workQueue = workManager.configuration.tracer;
        SerialExecutor executor = workManager.taskExecutor.serialExecutor;
        AppInitializer.runTraced(workQueue, "enqueueUniquePeriodic_".concat("ponto-watchdog"), executor,
                new WorkTask(1, workManager, request));
    }

    public static void scheduleSync(Context context) {
        RequestBuilder builder = new RequestBuilder(SyncWorker.class, 0);
        WorkConstraints constraints = ReceiverSetup.CONSTRAINTS;
        builder.spec.constraints = constraints;
        builder.backoffSet = true;
        WorkSpecification spec = builder.spec;
        spec.backoffPolicy = 1;
        // The delay starts from 30000 ms and goes through AppInitializer.clamp with 10000 and
        // 18000000 as its other arguments.
        spec.backoffDelay = AppInitializer.clamp(30000L, 10000L, 18000000L);
        OneTimeRequest request = (OneTimeRequest) builder.build();
        WorkScheduler workManager = WorkScheduler.getInstance(context);
        List requests = CollectionsKt.listOf(request);
        // One request is wrapped in a chain under the name ponto-sync; the 4 and 0 are passed to
        // WorkChain as they stand.
        new WorkChain(workManager, "ponto-sync", 4, requests, 0).enqueue();
    }
}
