package app.sync;

import android.content.Context;

import androidx.room.DataBuilder;
import androidx.room.SerialExecutor;

import base.Collections;
import core.KeyValue;

import collections.SetHelpers;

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
    public static final WorkConstraints CONSTRAINTS;

    static {
        LinkedHashSet set = new LinkedHashSet<>();
        NetworkSpec networkSpec = new NetworkSpec(null);
        Set triggers = SetHelpers.toReadOnlySet(set);
        CONSTRAINTS = new WorkConstraints(networkSpec, 2, false, false, false, false, -1L, -1L, triggers);
    }

    public static void scheduleWatchdog(Context context) {
        RequestBuilder builder = new RequestBuilder(SyncWorker.class, 1);
        WorkSpecification spec = builder.spec;
        // a cada hora, com janela flexível de uma hora
        spec.intervalDuration = 3600000L;
        spec.flexDuration = AppInitializer.clamp(3600000L, 300000L, 3600000L);
        KeyValue[] entries = new KeyValue[1];
        entries[0] = new KeyValue("watchdog", Boolean.TRUE);
        DataBuilder dataBuilder = new DataBuilder(1);
        KeyValue entry = entries[0];
        dataBuilder.put(entry.value, (String) entry.key);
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
        spec.backoffDelay = AppInitializer.clamp(30000L, 10000L, 18000000L);
        OneTimeRequest request = (OneTimeRequest) builder.build();
        WorkScheduler workManager = WorkScheduler.getInstance(context);
        List requests = Collections.singletonList(request);
        new WorkChain(workManager, "ponto-sync", 4, requests, 0).enqueue();
    }
}
