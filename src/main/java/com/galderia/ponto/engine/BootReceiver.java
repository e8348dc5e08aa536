/*
 * Responds to a device boot or to this package being replaced by initializing the app and
 * scheduling the watchdog. When monitoring is enabled and at least one active, non-deleted place
 * exists, it then enqueues a "reconcile" job with no place ids and no location fix.
 */
package com.galderia.ponto.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.data.PlaceDatabase;

import app.sync.ReceiverSetup;

import common.LockPool;

import startup.AppInitializer;

import kotlin.collections.CollectionsKt;

/**
 * Reconcilia após reboot e atualização do pacote.
 */
public final class BootReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        String a = intent.getAction();
        if (!Intent.ACTION_BOOT_COMPLETED.equals(a) &&
            !Intent.ACTION_MY_PACKAGE_REPLACED.equals(a)) return;
        // Initialization and the watchdog run for every matching broadcast, even when the checks
        // below end the method before any job is enqueued.
        AppInitializer.initialize(context);
        ReceiverSetup.scheduleWatchdog(context);
        PlaceDatabase db = PlaceDatabase.lockPool.get(context);
        // With monitoring off or no live place, there is nothing to reconcile, so no job is
        // queued.
        if (!db.isMonitoringEnabled() ||
            db.queryPlaces("SELECT * FROM places WHERE active = 1 AND deleted_at IS NULL ORDER BY created_at").isEmpty())
            return;
        // Acessa TrackingService para inicializar a classe antes de enfileirar.
        boolean running = TrackingService.running;
        LockPool.enqueue(context, "reconcile", CollectionsKt.emptyList(), null);
    }
}
