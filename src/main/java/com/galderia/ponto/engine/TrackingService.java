/*
 * Runs a started, non-bindable foreground location service that advances each registered place
 * through a per-place state machine (OUTSIDE/UNKNOWN, ENTERING, INSIDE, EXITING) and records
 * confirmed entries and exits. onStartCommand goes foreground, loads active places with their
 * saved snapshots into places, may mark pending exits, runs processFix on a fix carried by the
 * intent, and then requests location updates. processFix updates every place from one fix,
 * persists snapshots, records transitions through recordEvent, and updates keepAliveUntil and
 * idleSince. It then either stops the service or refreshes the status notification. requestUpdates
 * reads that shared state to pick the precise or economic request.
 */
package com.galderia.ponto.engine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.WorkSource;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.ReconcileTick;
import androidx.lifecycle.UpdateNotifier;

import api.ClientOptions;
import api.ClientSettings;

import callbacks.FixCallback;
import tracking.UpdateListener;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import com.galderia.ponto.MainActivity;
import com.galderia.ponto.R;
import com.google.android.gms.location.LocationRequest;

import app.data.PlaceDatabase;
import app.data.PlaceRecord;

import kotlin.NoWhenBranchMatchedException;

import app.geofence.DetectionParams;
import app.geofence.DistanceTracker;
import app.geofence.Fix;
import app.geofence.FixContext;
import app.geofence.MachineSnapshot;
import app.geofence.ResultDispatcher;
import app.geofence.StateKind;
import app.geofence.Transition;
import app.geofence.TransitionType;

import location.FusedClient;

import notify.Foreground;
import notify.NotificationBuilder;

import compat.Support;

import support.ServiceSupport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

/**
 * Serviço em primeiro plano (tipo location) que acompanha a localização
 * enquanto confirma entradas e saídas dos locais cadastrados. Alterna
 * entre modo preciso e econômico e para sozinho quando fica longe de
 * todos os locais.
 */
public final class TrackingService extends Service {

    private static final String TAG = "PontoTracking";

    /**
     * Returning null makes the service start-only. Callers cannot bind to it.
     */
    @Override public final IBinder onBind(Intent i) { return null; }

    public PlaceDatabase database;
    public FusedClient fusedClient;
    /**
     * The handler runs on the main looper. It carries the reconcile tick and listener
     * notifications, and onDestroy clears it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public long startTime;
    public long keepAliveUntil;
    /**
     * While this is null, the next requestUpdates call always registers a request, even when it is
     * not forced.
     */
    public Boolean highAccuracy;   // null = ainda não solicitado

    public long lastFixTime;
    /**
     * Holds 0 when no place is near or when some place is INSIDE. Otherwise it holds the time the
     * device first came near a place without being inside any. requestUpdates reads it.
     */
    public long idleSince;
    /**
     * Holds a map from place id to FixContext, in insertion order. It stays empty until
     * onStartCommand loads the places.
     */
    public Object places = MapsKt.emptyMap();
    /**
     * Maps a place id to the time it was marked by a "geofence_exit" start. An entry is removed by
     * a confirmed transition or by a fix that lands within the place's exitRadius while INSIDE.
     */
    public final LinkedHashMap<String, Long> pendingExits = new LinkedHashMap<>();

    /**
     * The same instance is passed to every request and removal, so removeLocationUpdates cancels
     * the previous request before a new one is made.
     */
    public final FixCallback locationCallback = new FixCallback(1, this);

    public final ReconcileTick reconcileRunnable = new ReconcileTick(2, this);

    public final void requestUpdates(boolean shouldForce) {
        FixCallback listener = this.locationCallback;
        long currentTime = System.currentTimeMillis();
        // Precise is the default. Only the fully quiet path inside the labelled block switches to
        // economic.
        boolean precise = true;
        // Só volta ao modo econômico quando nada está em confirmação e o
        // aparelho está parado há 10 min.
        decide:
        if (currentTime >= this.keepAliveUntil && pendingExits.isEmpty()) {
            for (Object value : ((Map) places).values()) {
                StateKind kind = ((FixContext) value).tracker.snapshot.state;
                if (kind == StateKind.ENTERING || kind == StateKind.EXITING) {
                    break decide;
                }
            }
            for (Object value : ((Map) places).values()) {
                if (((FixContext) value).tracker.snapshot.state == StateKind.UNKNOWN) {
                    break decide;
                }
            }
            long idle = this.idleSince;
            // An idleSince of 0 also allows economic mode. For example, with idleSince at 10:00, a
            // call at 10:07 stays precise and a call at 10:10 goes economic.
            if (idle == 0L || currentTime - idle >= 600000L) {
                precise = false;
            }
        }
        // Without force, nothing is re-registered if the chosen mode matches the one already
        // active. Repeated calls from processFix therefore cost nothing until the mode flips.
        if (!shouldForce && Boolean.valueOf(precise).equals(this.highAccuracy)) {
            return;
        }
        this.highAccuracy = precise;
        // Precise uses priority 100 (high accuracy) with a 5 s interval. Economic uses priority
        // 102 (balanced power) with a 60 s interval. The fastest interval is half the interval in
        // both modes.
        LocationRequest request = precise
                ? new LocationRequest(100, 5000L, Math.min(2500L, 5000L), Math.max(0L, 5000L), Long.MAX_VALUE, Long.MAX_VALUE, Integer.MAX_VALUE, 0.0F, true, 5000L, 0, 0, false, new WorkSource(null), null)
                : new LocationRequest(102, 60000L, Math.min(30000L, 60000L), Math.max(0L, 60000L), Long.MAX_VALUE, Long.MAX_VALUE, Integer.MAX_VALUE, 0.0F, true, 60000L, 0, 0, false, new WorkSource(null), null);
        try {
            // The old request is removed first so that the callback never holds two active
            // requests at once.
            this.fusedClient.removeLocationUpdates(listener);
            this.fusedClient.requestLocationUpdates(request, listener, Looper.getMainLooper());
            Log.i("PontoTracking", precise ? "modo preciso" : "modo econômico");
        } catch (SecurityException security) {
            Log.w("PontoTracking", "permissão de localização revogada", security);
            // Losing the permission ends the service, because no further fixes can arrive.
            stopSelf();
        }
    }

    /**
     * Aplica o fix a cada local monitorado, persiste o estado novo, emite
     * as transições confirmadas e decide se o serviço continua ou encerra.
     */
    public final void processFix(Fix fix) {
        long lastFixMs = this.lastFixTime;
        long eventTs = fix.time;
        double eventDistance = fix.accuracy;
        // lastFixTime never moves backwards, even if a fix arrives with an older timestamp.
        this.lastFixTime = Math.max(lastFixMs, eventTs);

        boolean clearIdleCandidate = false;
        boolean keepAliveCandidate = false;

        for (Object item : ((Map) places).entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            String placeId = (String) entry.getKey();
            FixContext monitored = (FixContext) entry.getValue();
            DistanceTracker geofence = monitored.tracker;
            PlaceRecord place = monitored.fix;
            StateKind before = geofence.snapshot.state;

            // Example with targetRadius 50, exitRadius 150: accuracy 20 at 40 m is a near
            // candidate. Accuracy 30 at 200 m is a far candidate, since 200 > 150 and 200 − 30 =
            // 170 > 50. Accuracy 40 is neither, so such a fix can confirm nothing.
            double measuredDistance = geofence.distanceMeters(fix);
            DetectionParams radii = geofence.params;
            double bandEntryLimit = radii.exitRadius;
            double centerRadius = radii.targetRadius;

            // Precisão boa (até 25 m) e dentro do raio de entrada.
            boolean nearCenterCandidate = eventDistance <= 25.0 && measuredDistance <= centerRadius;

            // Além do raio de saída e, descontada a precisão, fora do raio de entrada.
            boolean farAwayCandidate = eventDistance <= 35.0 && measuredDistance > bandEntryLimit
                    && measuredDistance - eventDistance > centerRadius;

            Transition transition;
            MachineSnapshot currentState = geofence.snapshot;
            switch (currentState.state) {
                case OUTSIDE:
                case UNKNOWN:
                    if (nearCenterCandidate) {
                        // The first good fix starts ENTERING with a count of 1 and stores this fix
                        // as the candidate.
                        geofence.snapshot = MachineSnapshot.copy(geofence.snapshot, StateKind.ENTERING, fix, measuredDistance, 1, fix.time, 0L, 32);
                    } else if (farAwayCandidate || currentState.state == StateKind.OUTSIDE) {
                        // An UNKNOWN place becomes OUTSIDE only on a clear far fix. A fix that is
                        // neither near nor far leaves it UNKNOWN.
                        geofence.snapshot = new MachineSnapshot(StateKind.OUTSIDE, 0L, 62);
                    }
                    transition = null;
                    break;
                case ENTERING:
                    if (nearCenterCandidate) {
                        // A second near fix reaches a count of 2, which confirms the entry.
                        if (geofence.advance(fix) >= 2) {
                            Fix pending = geofence.snapshot.candidate;
                            long eventTime = pending.time;
                            MachineSnapshot stateInfo = geofence.snapshot;
                            // The entry is timestamped with the stored candidate fix, not the
                            // current one.
                            transition = new Transition(TransitionType.ENTER, eventTime, pending, stateInfo.candidateDistance, "gps");
                            geofence.snapshot = new MachineSnapshot(StateKind.INSIDE, stateInfo.lastConfirmAt, 30);
                        } else {
                            transition = null;
                        }
                    } else {
                        // Only an accurate fix outside targetRadius cancels the entry. Fixes that
                        // are too imprecise leave ENTERING untouched.
                        if (eventDistance <= 25.0 && measuredDistance > centerRadius) {
                            geofence.snapshot = new MachineSnapshot(StateKind.OUTSIDE, 0L, 62);
                        }
                        transition = null;
                    }
                    break;
                case INSIDE:
                    if (farAwayCandidate) {
                        geofence.snapshot = MachineSnapshot.copy(geofence.snapshot, StateKind.EXITING, fix, measuredDistance, 1, fix.time, 0L, 32);
                    } else {
                        // Any fix that is not a far candidate counts as still inside. It refreshes
                        // lastInsideAt, which the gap rule in EXITING reads later.
                        geofence.snapshot = MachineSnapshot.copy(currentState, null, null, null, 0, 0L, Math.max(currentState.lastInsideAt, eventTs), 31);
                    }
                    transition = null;
                    break;
                case EXITING:
                    if (farAwayCandidate) {
                        if (geofence.advance(fix) >= 2) {
                            MachineSnapshot stateInfo = geofence.snapshot;
                            Fix pending = stateInfo.candidate;
                            long eventTime = pending.time;
                            long lastSeen = stateInfo.lastInsideAt;
                            // Sem ponto dentro por mais de 15 min: a saída vale a partir do último visto.
                            boolean isGap = lastSeen > 0L && eventTime - lastSeen > 900000L;
                            // Example: lastInsideAt at 10:00 and the candidate at 10:20 give a 20
                            // min gap, which is over 15. The exit is recorded at 10:00 with source
                            // "gap".
                            transition = new Transition(TransitionType.EXIT, isGap ? lastSeen : eventTime, pending, stateInfo.candidateDistance, isGap ? "gap" : "gps");
                            geofence.snapshot = new MachineSnapshot(StateKind.OUTSIDE, 0L, 62);
                        } else {
                            transition = null;
                        }
                    } else {
                        if (eventDistance <= 35.0 && measuredDistance <= bandEntryLimit) {
                            // Returning within exitRadius with accuracy of 35 m or better cancels
                            // the exit.
                            geofence.snapshot = new MachineSnapshot(StateKind.INSIDE, eventTs, 30);
                        }
                        transition = null;
                    }
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            // A confirmed transition also clears any pending exit for this place.
            if (transition != null) {
                recordEvent(monitored, transition);
                pendingExits.remove(placeId);
            }

            // Snapshots are saved when the state or a transition changes. An unchanged INSIDE
            // state is also saved so that the refreshed lastInsideAt survives a restart. An
            // unconfirmed ENTERING or EXITING step whose state is unchanged is not saved.
            MachineSnapshot updatedState = geofence.snapshot;
            if (updatedState.state != before || transition != null) {
                database.savePlaceState(placeId, updatedState);
            } else if (before == StateKind.INSIDE) {
                database.savePlaceState(placeId, updatedState);
            }

            double geofenceRadius = geofence.params.targetRadius;
            double measuredDistanceOther = geofence.distanceMeters(fix);
            StateKind kindNow = geofence.snapshot.state;
            // Keep-alive is needed when OUTSIDE or UNKNOWN and within targetRadius after
            // subtracting accuracy, when ENTERING or EXITING, or when INSIDE but beyond
            // targetRadius.
            if (kindNow == StateKind.OUTSIDE || kindNow == StateKind.UNKNOWN
                    ? measuredDistanceOther - eventDistance <= geofenceRadius
                    : kindNow != StateKind.INSIDE || measuredDistanceOther > geofenceRadius) {
                keepAliveCandidate = true;
            }
            // The place counts as nearby when its distance minus accuracy is within its
            // monitoringRadius.
            if (geofence.distanceMeters(fix) - eventDistance <= place.monitoringRadius) {
                clearIdleCandidate = true;
            }
            if (geofence.snapshot.state == StateKind.INSIDE && geofence.distanceMeters(fix) <= place.exitRadius) {
                pendingExits.remove(placeId);
            }
        }

        long currentTime = System.currentTimeMillis();
        if (keepAliveCandidate) {
            // Taking the maximum means a fix can only extend the 90 s window, never shorten it.
            this.keepAliveUntil = Math.max(this.keepAliveUntil, 90000L + currentTime);
        }

        boolean isIdleCandidate = clearIdleCandidate;
        if (isIdleCandidate) {
            boolean insideAny = false;
            for (Object value : ((Map) places).values()) {
                if (((FixContext) value).tracker.snapshot.state == StateKind.INSIDE) {
                    insideAny = true;
                    break;
                }
            }
            boolean isFirstIdleTick = this.idleSince == 0L;
            // When near and inside some place, the result is 0. When near but inside none, it is
            // the current time on the first such fix and the earlier idleSince afterwards.
            currentTime = (insideAny || !isFirstIdleTick) ? (insideAny ? 0L : this.idleSince) : currentTime;
        } else {
            currentTime = 0L;
        }
        this.idleSince = currentTime;

        // Encerra quando nenhum local está em confirmação nem ao alcance do fix.
        if (pendingExits.isEmpty() && !(eventDistance > 100.0)) {
            // Fixes with accuracy worse than 100 m never stop the service. A place keeps it alive
            // unless it is OUTSIDE or UNKNOWN and lies farther than monitoringRadius after
            // subtracting accuracy. Example: radius 500, distance 900, accuracy 50 gives 850 >
            // 500, so that place is unreachable.
            boolean anyReachable = false;
            for (Object value : ((Map) places).values()) {
                FixContext monitoredPlace = (FixContext) value;
                DistanceTracker gf = monitoredPlace.tracker;
                StateKind kind = gf.snapshot.state;
                if (!((kind == StateKind.OUTSIDE || kind == StateKind.UNKNOWN)
                        && gf.distanceMeters(fix) - eventDistance > monitoredPlace.fix.monitoringRadius)) {
                    anyReachable = true;
                    break;
                }
            }
            if (!anyReachable) {
                Log.i("PontoTracking", "longe de todos os locais; encerrando");
                stopSelf();
                // Returning here skips both the notification refresh and requestUpdates.
                return;
            }
        }

        Locale ptBR = new Locale("pt", "BR");
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm", ptBR);
        // The places that are INSIDE or EXITING are collected in map order. ResultDispatcher then
        // renders each one with the HH:mm formatter.
        ArrayList list = new ArrayList<>();
        for (Object value : ((Map) places).values()) {
            StateKind kind = ((FixContext) value).tracker.snapshot.state;
            if (kind != StateKind.INSIDE && kind != StateKind.EXITING) {
                continue;
            }
            list.add(value);
        }
        String status;
        if (!list.isEmpty()) {
            status = CollectionsKt.joinToString(list, " · ", "", "", -1, "...", new ResultDispatcher(1, this, fmt));
        } else {
            boolean enteringAny = false;
            for (Object value : ((Map) places).values()) {
                if (((FixContext) value).tracker.snapshot.state == StateKind.ENTERING) {
                    enteringAny = true;
                    break;
                }
            }
            status = enteringAny ? "Confirmando entrada…" : "Perto de um local cadastrado";
        }
        // ID 1 is the ID that onStartCommand passes to startForeground below API 29, so this
        // notification replaces that one.
        ServiceSupport.notify(1, ServiceSupport.trackingNotification(this, status), this);

        // Called unforced, so the request changes only if this fix flipped the mode.
        requestUpdates(false);
    }

    // -- Notificações de evento --

    /** Grava a transição no banco e notifica o usuário. */
    public final void recordEvent(FixContext monitored, Transition event) {
        database.recordTransition(monitored.fix.id, event);
        Log.i(TAG, event.type + " " + monitored.fix.name + " @" + event.time + " (" + event.source + ")");

        String placeName = monitored.fix.name;
        String when = new SimpleDateFormat("HH:mm", new Locale("pt", "BR"))
                .format(new Date(event.time));
        // The title prefix is chosen from the transition type alone. Any type other than ENTER is
        // labelled as an exit.
        String title = (event.type == TransitionType.ENTER ? "Entrada · " : "Saída · ").concat(placeName);

        // ID estável por local: a notificação repetida substitui a anterior
        // em vez de empilhar. Toque abre o app.
        NotificationBuilder b = new NotificationBuilder(this, "events");
        b.notification.icon = R.drawable.ic_stat_ponto;
        b.color = 0xFF0B4FC8;

        // The 192 × 192 scaled logo is decoded once and cached in the static
        // ServiceSupport.largeIcon for later events.
        Bitmap largeIcon = ServiceSupport.largeIcon;
        if (largeIcon == null) {
            largeIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.splash_logo), 192,
                    192, true);
            ServiceSupport.largeIcon = largeIcon;
        }
        Context context = b.context;
        // Antes da API 27 o ícone grande precisa caber no tamanho máximo do sistema.
        if (Build.VERSION.SDK_INT < 27) {
            Resources resources = context.getResources();
            int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
            int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
            if (largeIcon.getWidth() > maxWidth || largeIcon.getHeight() > maxHeight) {
                // The scale keeps the aspect ratio. For example, with a 128 px limit, a 192 px
                // icon scales by 0.667 to 128 px. Math.max(1, …) keeps a zero dimension from
                // dividing by zero.
                double scale = Math.min((double) maxWidth / Math.max(1, largeIcon.getWidth()),
                        (double) maxHeight / Math.max(1, largeIcon.getHeight()));
                largeIcon = Bitmap.createScaledBitmap(largeIcon, (int) Math.ceil(largeIcon.getWidth() * scale),
                        (int) Math.ceil(largeIcon.getHeight() * scale), true);
            }
        }
        IconCompat compat = new IconCompat(1);
        compat.bitmap = largeIcon;
        b.largeIcon = compat;

        b.contentTitle = NotificationBuilder.limitLength(title);
        b.contentText = NotificationBuilder.limitLength("Registrada às " + when);
        // With the auto-cancel flag, tapping the notification also dismisses it.
        b.addFlag(Notification.FLAG_AUTO_CANCEL);
        // The PendingIntent is created as immutable. SINGLE_TOP reuses MainActivity if it is
        // already on top.
        PendingIntent open = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_IMMUTABLE);
        b.contentIntent = open;

        // The ID depends only on the place name and falls in the range 100 to 65635. It therefore
        // never equals the tracking notification's ID 1.
        int notifId = 100 + (placeName.hashCode() & 0xFFFF);
        ServiceSupport.notify(notifId, b.build(), this);

        // Widgets and any listener are refreshed only after the transition is stored.
        Support.refreshWidgets(this);
        // The volatile field is read once into a local variable, so the null check and the post
        // use the same listener.
        UpdateListener listener = updateListener;
        if (listener != null) {
            handler.post(new UpdateNotifier(3, listener));
        }
    }

    /**
     * The listener is static and volatile, so it is shared across threads. It is read when each
     * event is recorded.
     */
    public static volatile UpdateListener updateListener;
    /**
     * Set only after the foreground start, settings and permission checks succeed. Cleared in
     * onDestroy.
     */
    public static volatile boolean running;

    // -- Ciclo de vida --

    @Override
    public final void onCreate() {
        super.onCreate();
        database = PlaceDatabase.lockPool.get(this);
        fusedClient = new FusedClient(this, null, FusedClient.API, ClientOptions.NONE, ClientSettings.DEFAULT);

        // The "tracking" channel is low importance and shows no badge. The "events" channel uses
        // default importance so that each transition alerts the user.
        NotificationManager nm = getSystemService(NotificationManager.class);
        NotificationChannel geofenceChannel = new NotificationChannel("tracking", "Monitoramento ativo",
                NotificationManager.IMPORTANCE_LOW);
        geofenceChannel.setDescription("Exibida enquanto o app confirma entrada ou saída de um local.");
        geofenceChannel.setShowBadge(false);
        nm.createNotificationChannel(geofenceChannel);
        NotificationChannel eventChannel = new NotificationChannel("events", "Entradas e saídas",
                NotificationManager.IMPORTANCE_DEFAULT);
        eventChannel.setDescription("Aviso a cada entrada ou saída registrada.");
        nm.createNotificationChannel(eventChannel);
        startTime = System.currentTimeMillis();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        int type;
        if (Build.VERSION.SDK_INT >= 29) {
            type = 8;
        } else {
            type = 0;
        }

        Notification notification;
        // Going foreground happens before any other check, because the service must promote itself
        // promptly after being started. The type passed is 8 on API 29 and above, and 0 on older
        // releases.
        try {
            notification = ServiceSupport.trackingNotification(this, "Verificando localização…");
            if (Build.VERSION.SDK_INT >= 34) {
                Foreground.startApi34(type, notification, this);
            } else if (Build.VERSION.SDK_INT >= 29) {
                Foreground.startApi29(type, notification, this);
            } else {
                startForeground(1, notification);
            }
        } catch (Exception exception) {
            Log.w("PontoTracking", "startForeground falhou", exception);
            stopSelf();
            // A failed promotion ends the service without asking the system to restart it.
            return Service.START_NOT_STICKY;
        }

        // checkPermission returns 0 when the permission is granted. Any other result, or
        // monitoring being disabled, stops the service.
        if (!database.isMonitoringEnabled() || Support.checkPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        running = true;

        // Only active, non-deleted places are loaded, oldest first. Keying them by id in a
        // LinkedHashMap keeps that order for the status text. The capacity never drops below 16.
        List rows = database.queryPlaces("SELECT * FROM places WHERE active = 1 AND deleted_at IS NULL ORDER BY created_at");
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(rows, 10));
        Map map = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        ListIterator iterator = rows.listIterator(0);
        while (iterator.hasNext()) {
            PlaceRecord place = (PlaceRecord) iterator.next();
            DetectionParams radii = new DetectionParams(place.targetRadius, place.exitRadius);
            // Each tracker resumes from its persisted snapshot, so a confirmation in progress
            // survives a restart.
            MachineSnapshot state = database.loadPlaceState(place.id);
            map.put(place.id, new FixContext(place, new DistanceTracker(place.latitude, place.longitude, radii, state)));
        }
        places = map;

        // Without a "reason" extra, or with a null intent as in a sticky restart, the start is
        // treated as "reconcile".
        String startReason = "reconcile";
        Iterable argPlaces = CollectionsKt.emptyList();
        if (intent != null) {
            String stringExtra = intent.getStringExtra("reason");
            if (stringExtra != null) {
                startReason = stringExtra;
            }
            String[] stringArrayExtra = intent.getStringArrayExtra("places");
            if (stringArrayExtra != null) {
                argPlaces = ArraysKt.asList(stringArrayExtra);
            }
        }
        Log.i("PontoTracking", "start: " + startReason + " " + argPlaces);

        if (startReason.equals("geofence_exit")) {
            long now = System.currentTimeMillis();
            for (String pid : (Iterable<String>) argPlaces) {
                FixContext monitoredPlace = (FixContext) ((Map) places).get(pid);
                StateKind kind = monitoredPlace != null ? monitoredPlace.tracker.snapshot.state : null;
                if (kind != StateKind.INSIDE && kind != StateKind.EXITING) {
                    continue;
                }
                // Only listed places that are INSIDE or EXITING are marked. Unknown ids are
                // skipped. putIfAbsent keeps the earliest mark time.
                pendingExits.putIfAbsent(pid, now);
            }
            // Both branches grant a 90 s precise window from the start. This branch assigns it
            // directly instead of taking a maximum.
            this.keepAliveUntil = now + 90000L;
        } else {
            this.keepAliveUntil = System.currentTimeMillis() + 90000L;
        }

        // Fix entregue junto com o pedido: processa antes de ligar as atualizações.
        if (intent != null) {
            double[] f = intent.getDoubleArrayExtra("fix");
            if (f != null) {
                // The first array element is cast to a long for the Fix's first argument. The next
                // three are passed unchanged.
                processFix(new Fix((long) f[0], f[1], f[2], f[3]));
            }
        }

        // The request is forced because a fresh start must register one even if highAccuracy
        // already matches.
        requestUpdates(true);
        handler.removeCallbacks(reconcileRunnable);
        // Removing the callback first means repeated starts leave only one reconcile tick pending,
        // due 30 s after the latest start.
        handler.postDelayed(reconcileRunnable, 30000L);

        // START_STICKY restarts the service with a null intent, which takes the "reconcile" path
        // above.
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        // Passing null clears every pending post on the handler, including the reconcile tick and
        // listener notifications.
        handler.removeCallbacksAndMessages(null);
        fusedClient.removeLocationUpdates(locationCallback);
        running = false;
        super.onDestroy();
    }
}
