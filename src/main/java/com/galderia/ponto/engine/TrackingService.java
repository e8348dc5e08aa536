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
import androidx.lifecycle.o_2;
import androidx.lifecycle.s_2;

import api.ClientOptions;
import api.ClientSettings;

import callbacks.FixCallback;
import callbacks.UpdateListener;

import collections.ArrayLists;
import collections.EmptyListHolder;
import collections.EmptyMapHolder;
import collections.IterableSizing;
import collections.Joining;
import collections.MapSizing;

import com.galderia.ponto.MainActivity;
import com.galderia.ponto.R;
import com.google.android.gms.location.LocationRequest;

import app.data.PlaceDatabase;
import app.data.PlaceRecord;

import errors.UnmatchedBranchException;

import geo.Candidate;
import geo.Geofence;
import geo.MonitoredPlace;
import geo.PlaceState;
import geo.Radii;
import geo.StateKind;
import geo.StatusFormatter;
import geo.Transition;
import geo.TransitionKind;

import location.FusedClient;

import notify.Foreground;
import notify.NotificationBuilder;

import refresh.EventRefresher;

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

    @Override public final IBinder onBind(Intent i) { return null; }

    public PlaceDatabase database;
    public FusedClient fusedClient;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public long startTime;
    public long keepAliveUntil;
    public Boolean highAccuracy;   // null = ainda não solicitado

    public long lastFixTime;
    public long idleSince;
    public Object places = EmptyMapHolder.INSTANCE;
    public final LinkedHashMap<String, Long> pendingExits = new LinkedHashMap<>();

    public final FixCallback locationCallback = new FixCallback(1, this);

    public final o_2 reconcileRunnable = new o_2(2, this);

    public final void requestUpdates(boolean shouldForce) {
        FixCallback listener = this.locationCallback;
        long currentTime = System.currentTimeMillis();
        boolean precise = true;
        // Só volta ao modo econômico quando nada está em confirmação e o
        // aparelho está parado há 10 min.
        decide:
        if (currentTime >= this.keepAliveUntil && pendingExits.isEmpty()) {
            for (Object value : ((Map) places).values()) {
                StateKind kind = ((MonitoredPlace) value).geofence.state.kind;
                if (kind == StateKind.ENTERING || kind == StateKind.EXITING) {
                    break decide;
                }
            }
            for (Object value : ((Map) places).values()) {
                if (((MonitoredPlace) value).geofence.state.kind == StateKind.UNKNOWN) {
                    break decide;
                }
            }
            long idle = this.idleSince;
            if (idle == 0L || currentTime - idle >= 600000L) {
                precise = false;
            }
        }
        if (!shouldForce && Boolean.valueOf(precise).equals(this.highAccuracy)) {
            return;
        }
        this.highAccuracy = precise;
        LocationRequest request = precise
                ? new LocationRequest(100, 5000L, Math.min(2500L, 5000L), Math.max(0L, 5000L), Long.MAX_VALUE, Long.MAX_VALUE, Integer.MAX_VALUE, 0.0F, true, 5000L, 0, 0, false, new WorkSource(null), null)
                : new LocationRequest(102, 60000L, Math.min(30000L, 60000L), Math.max(0L, 60000L), Long.MAX_VALUE, Long.MAX_VALUE, Integer.MAX_VALUE, 0.0F, true, 60000L, 0, 0, false, new WorkSource(null), null);
        try {
            this.fusedClient.removeLocationUpdates(listener);
            this.fusedClient.requestLocationUpdates(request, listener, Looper.getMainLooper());
            Log.i("PontoTracking", precise ? "modo preciso" : "modo econômico");
        } catch (SecurityException security) {
            Log.w("PontoTracking", "permissão de localização revogada", security);
            stopSelf();
        }
    }

    /**
     * Aplica o fix a cada local monitorado, persiste o estado novo, emite
     * as transições confirmadas e decide se o serviço continua ou encerra.
     */
    public final void processFix(Candidate fix) {
        long lastFixMs = this.lastFixTime;
        long eventTs = fix.time;
        double eventDistance = fix.accuracy;
        this.lastFixTime = Math.max(lastFixMs, eventTs);

        boolean clearIdleCandidate = false;
        boolean keepAliveCandidate = false;

        for (Object item : ((Map) places).entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            String placeId = (String) entry.getKey();
            MonitoredPlace monitored = (MonitoredPlace) entry.getValue();
            Geofence geofence = monitored.geofence;
            PlaceRecord place = monitored.record;
            StateKind before = geofence.state.kind;

            double measuredDistance = geofence.distanceTo(fix);
            Radii radii = geofence.radii;
            double bandEntryLimit = radii.exit;
            double centerRadius = radii.enter;

            // Precisão boa (até 25 m) e dentro do raio de entrada.
            boolean nearCenterCandidate = eventDistance <= 25.0 && measuredDistance <= centerRadius;

            // Além do raio de saída e, descontada a precisão, fora do raio de entrada.
            boolean farAwayCandidate = eventDistance <= 35.0 && measuredDistance > bandEntryLimit
                    && measuredDistance - eventDistance > centerRadius;

            Transition enterTransition;
            PlaceState currentState = geofence.state;
            switch (currentState.kind) {
                case OUTSIDE:
                case UNKNOWN:
                    if (nearCenterCandidate) {
                        geofence.state = PlaceState.copy(geofence.state, StateKind.ENTERING, fix, measuredDistance, 1, fix.time, 0L, 32);
                    } else if (farAwayCandidate || currentState.kind == StateKind.OUTSIDE) {
                        geofence.state = new PlaceState(StateKind.OUTSIDE, 0L, 62);
                    }
                    enterTransition = null;
                    break;
                case ENTERING:
                    if (nearCenterCandidate) {
                        if (geofence.countConfirmations(fix) >= 2) {
                            Candidate pending = geofence.state.candidate;
                            long eventTime = pending.time;
                            PlaceState stateInfo = geofence.state;
                            enterTransition = new Transition(TransitionKind.ENTER, eventTime, pending, stateInfo.distance, "gps");
                            geofence.state = new PlaceState(StateKind.INSIDE, stateInfo.since, 30);
                        } else {
                            enterTransition = null;
                        }
                    } else {
                        if (eventDistance <= 25.0 && measuredDistance > centerRadius) {
                            geofence.state = new PlaceState(StateKind.OUTSIDE, 0L, 62);
                        }
                        enterTransition = null;
                    }
                    break;
                case INSIDE:
                    if (farAwayCandidate) {
                        geofence.state = PlaceState.copy(geofence.state, StateKind.EXITING, fix, measuredDistance, 1, fix.time, 0L, 32);
                    } else {
                        geofence.state = PlaceState.copy(currentState, null, null, null, 0, 0L, Math.max(currentState.lastSeen, eventTs), 31);
                    }
                    enterTransition = null;
                    break;
                case EXITING:
                    if (farAwayCandidate) {
                        if (geofence.countConfirmations(fix) >= 2) {
                            PlaceState stateInfo = geofence.state;
                            Candidate pending = stateInfo.candidate;
                            long eventTime = pending.time;
                            long lastSeen = stateInfo.lastSeen;
                            // Sem ponto dentro por mais de 15 min: a saída vale a partir do último visto.
                            boolean isGap = lastSeen > 0L && eventTime - lastSeen > 900000L;
                            enterTransition = new Transition(TransitionKind.EXIT, isGap ? lastSeen : eventTime, pending, stateInfo.distance, isGap ? "gap" : "gps");
                            geofence.state = new PlaceState(StateKind.OUTSIDE, 0L, 62);
                        } else {
                            enterTransition = null;
                        }
                    } else {
                        if (eventDistance <= 35.0 && measuredDistance <= bandEntryLimit) {
                            geofence.state = new PlaceState(StateKind.INSIDE, eventTs, 30);
                        }
                        enterTransition = null;
                    }
                    break;
                default:
                    throw new UnmatchedBranchException();
            }

            if (enterTransition != null) {
                recordEvent(monitored, enterTransition);
                pendingExits.remove(placeId);
            }

            PlaceState updatedState = geofence.state;
            if (updatedState.kind != before || enterTransition != null) {
                database.upsertPlaceState(placeId, updatedState);
            } else if (before == StateKind.INSIDE) {
                database.upsertPlaceState(placeId, updatedState);
            }

            double geofenceRadius = geofence.radii.enter;
            double measuredDistanceOther = geofence.distanceTo(fix);
            StateKind kindNow = geofence.state.kind;
            if (kindNow == StateKind.OUTSIDE || kindNow == StateKind.UNKNOWN
                    ? measuredDistanceOther - eventDistance <= geofenceRadius
                    : kindNow != StateKind.INSIDE || measuredDistanceOther > geofenceRadius) {
                keepAliveCandidate = true;
            }
            if (geofence.distanceTo(fix) - eventDistance <= place.idleRadius) {
                clearIdleCandidate = true;
            }
            if (geofence.state.kind == StateKind.INSIDE && geofence.distanceTo(fix) <= place.exitRadius) {
                pendingExits.remove(placeId);
            }
        }

        long currentTime = System.currentTimeMillis();
        if (keepAliveCandidate) {
            this.keepAliveUntil = Math.max(this.keepAliveUntil, 90000L + currentTime);
        }

        boolean isIdleCandidate = clearIdleCandidate;
        if (isIdleCandidate) {
            boolean insideAny = false;
            for (Object value : ((Map) places).values()) {
                if (((MonitoredPlace) value).geofence.state.kind == StateKind.INSIDE) {
                    insideAny = true;
                    break;
                }
            }
            boolean isFirstIdleTick = this.idleSince == 0L;
            currentTime = (insideAny || !isFirstIdleTick) ? (insideAny ? 0L : this.idleSince) : currentTime;
        } else {
            currentTime = 0L;
        }
        this.idleSince = currentTime;

        // Encerra quando nenhum local está em confirmação nem ao alcance do fix.
        if (pendingExits.isEmpty() && !(eventDistance > 100.0)) {
            boolean anyReachable = false;
            for (Object value : ((Map) places).values()) {
                MonitoredPlace monitoredPlace = (MonitoredPlace) value;
                Geofence gf = monitoredPlace.geofence;
                StateKind kind = gf.state.kind;
                if (!((kind == StateKind.OUTSIDE || kind == StateKind.UNKNOWN)
                        && gf.distanceTo(fix) - eventDistance > monitoredPlace.record.idleRadius)) {
                    anyReachable = true;
                    break;
                }
            }
            if (!anyReachable) {
                Log.i("PontoTracking", "longe de todos os locais; encerrando");
                stopSelf();
                return;
            }
        }

        Locale ptBR = new Locale("pt", "BR");
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm", ptBR);
        ArrayList list = new ArrayList<>();
        for (Object value : ((Map) places).values()) {
            StateKind kind = ((MonitoredPlace) value).geofence.state.kind;
            if (kind != StateKind.INSIDE && kind != StateKind.EXITING) {
                continue;
            }
            list.add(value);
        }
        String status;
        if (!list.isEmpty()) {
            status = Joining.join(list, " · ", null, null, new StatusFormatter(1, this, fmt), 30);
        } else {
            boolean enteringAny = false;
            for (Object value : ((Map) places).values()) {
                if (((MonitoredPlace) value).geofence.state.kind == StateKind.ENTERING) {
                    enteringAny = true;
                    break;
                }
            }
            status = enteringAny ? "Confirmando entrada…" : "Perto de um local cadastrado";
        }
        ServiceSupport.notify(1, ServiceSupport.trackingNotification(this, status), this);

        requestUpdates(false);
    }

    // -- Notificações de evento --

    /** Grava a transição no banco e notifica o usuário. */
    public final void recordEvent(MonitoredPlace monitored, Transition event) {
        database.recordTransition(monitored.record.id, event);
        Log.i(TAG, event.kind + " " + monitored.record.name + " @" + event.time + " (" + event.source + ")");

        String placeName = monitored.record.name;
        String when = new SimpleDateFormat("HH:mm", new Locale("pt", "BR"))
                .format(new Date(event.time));
        String title = (event.kind == TransitionKind.ENTER ? "Entrada · " : "Saída · ").concat(placeName);

        // ID estável por local: a notificação repetida substitui a anterior
        // em vez de empilhar. Toque abre o app.
        NotificationBuilder b = new NotificationBuilder(this, "events");
        b.notification.icon = R.drawable.ic_stat_ponto;
        b.color = 0xFF0B4FC8;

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
                double scale = Math.min((double) maxWidth / Math.max(1, largeIcon.getWidth()),
                        (double) maxHeight / Math.max(1, largeIcon.getHeight()));
                largeIcon = Bitmap.createScaledBitmap(largeIcon, (int) Math.ceil(largeIcon.getWidth() * scale),
                        (int) Math.ceil(largeIcon.getHeight() * scale), true);
            }
        }
        IconCompat compat = new IconCompat(1);
        compat.b = largeIcon;
        b.largeIcon = compat;

        b.contentTitle = NotificationBuilder.limitLength(title);
        b.contentText = NotificationBuilder.limitLength("Registrada às " + when);
        b.addFlag(16);
        PendingIntent open = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_IMMUTABLE);
        b.contentIntent = open;

        int notifId = 100 + (placeName.hashCode() & 0xFFFF);
        ServiceSupport.notify(notifId, b.build(), this);

        EventRefresher.refresh(this);
        UpdateListener listener = updateListener;
        if (listener != null) {
            handler.post(new s_2(3, listener));
        }
    }

    public static volatile UpdateListener updateListener;
    public static volatile boolean running;

    // -- Ciclo de vida --

    @Override
    public final void onCreate() {
        super.onCreate();
        database = PlaceDatabase.Companion.getInstance(this);
        fusedClient = new FusedClient(this, null, FusedClient.API, ClientOptions.NONE, ClientSettings.DEFAULT);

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
            return Service.START_NOT_STICKY;
        }

        if (!database.isMonitoringEnabled() || ServiceSupport.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        running = true;

        List rows = database.queryPlaces("SELECT * FROM places WHERE active = 1 AND deleted_at IS NULL ORDER BY created_at");
        int capacity = MapSizing.capacityFor(IterableSizing.sizeOrDefault(rows));
        Map map = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        ListIterator iterator = rows.listIterator(0);
        while (iterator.hasNext()) {
            PlaceRecord place = (PlaceRecord) iterator.next();
            Radii radii = new Radii(place.enterRadius, place.exitRadius);
            PlaceState state = database.getPlaceState(place.id);
            map.put(place.id, new MonitoredPlace(place, new Geofence(place.lat, place.lng, radii, state)));
        }
        places = map;

        String startReason = "reconcile";
        Iterable argPlaces = EmptyListHolder.INSTANCE;
        if (intent != null) {
            String stringExtra = intent.getStringExtra("reason");
            if (stringExtra != null) {
                startReason = stringExtra;
            }
            String[] stringArrayExtra = intent.getStringArrayExtra("places");
            if (stringArrayExtra != null) {
                argPlaces = ArrayLists.asList(stringArrayExtra);
            }
        }
        Log.i("PontoTracking", "start: " + startReason + " " + argPlaces);

        if (startReason.equals("geofence_exit")) {
            long now = System.currentTimeMillis();
            for (String pid : (Iterable<String>) argPlaces) {
                MonitoredPlace monitoredPlace = (MonitoredPlace) ((Map) places).get(pid);
                StateKind kind = monitoredPlace != null ? monitoredPlace.geofence.state.kind : null;
                if (kind != StateKind.INSIDE && kind != StateKind.EXITING) {
                    continue;
                }
                pendingExits.putIfAbsent(pid, now);
            }
            this.keepAliveUntil = now + 90000L;
        } else {
            this.keepAliveUntil = System.currentTimeMillis() + 90000L;
        }

        // Fix entregue junto com o pedido: processa antes de ligar as atualizações.
        if (intent != null) {
            double[] f = intent.getDoubleArrayExtra("fix");
            if (f != null) {
                processFix(new Candidate((long) f[0], f[1], f[2], f[3]));
            }
        }

        requestUpdates(true);
        handler.removeCallbacks(reconcileRunnable);
        handler.postDelayed(reconcileRunnable, 30000L);

        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        fusedClient.removeLocationUpdates(locationCallback);
        running = false;
        super.onDestroy();
    }
}
