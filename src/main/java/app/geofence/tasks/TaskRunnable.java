package app.geofence.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.common.api.GoogleApiActivity;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import api.ClientRecord;
import api.ConnectionResultHolder;
import api.LifecycleHelper;
import api.LifecycleState;
import api.PackageAddedReceiver;
import api.ResultSink;
import api.ResultSnapshot;
import api.SignInCoordinator;
import api.SignInFragment;
import background.TaskManager;
import client.ClientConnection;
import common.ConnectionResult;
import common.GoogleApiAvailability;
import common.PlayServicesChecker;
import concurrent.FutureUtils;
import concurrent.ListenableFuture;
import contexts.LogTags;
import coroutines.ErrorReporter;
import coroutines.ExecutorService;
import coroutines.GeofenceRegistration;
import coroutines.TaskCompletionSource;
import coroutines.TaskResultHolder;
import app.data.PlaceDatabase;
import dispatchers.TaskLoop;
import errors.TaskException;
import errors.WrappedException;
import futures.FutureTask;
import app.listener.GeofenceClient;
import handlers.ResultDelivery;
import internal.AccountAccessor;
import internal.AccountAccessorProxy;
import internal.GooglePlayUtils;
import internal.IAccountAccessor;
import internal.Preconditions;
import internal.SignInResponse;
import app.lang.Strings;
import keys.GeofenceKeys;
import model.WorkRequest;
import processing.WorkDatabase;
import processing.WorkSpecHolder;
import app.geofence.ResultDispatcher;
import scheduling.SchedulerHandler;
import signin.ResolveAccountTask;
import app.coroutine.TaskFactory;
import work.WorkManager;

/**
 * Runnable que executa uma entre várias ações adiadas; {@code kind} escolhe qual.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object source;
    public Object payload;

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        switch (kind) {
            case 0:
                if (((TaskResult) payload).canceled) {
                    TaskResult forwarded = ((CallbackForwarder) source).task;
                    synchronized (forwarded.lock) {
                        if (forwarded.complete) {
                            return;
                        }
                        forwarded.complete = true;
                        forwarded.canceled = true;
                    }
                    forwarded.callbacks.flush(forwarded);
                } else {
                    ((CallbackForwarder) source).task.setResult(null);
                }
                break;

            case 1:
                synchronized (((ExecutorCallback) source).lock) {
                    ((ResultListener) ((ExecutorCallback) source).listener).onResult((TaskResult) payload);
                }
                break;

            case 2:
                reportFailure();
                break;

            case 3:
                deliverResult();
                break;

            case 4:
                final ListenableFuture listenableFuture = (ListenableFuture) payload;
                final TaskCompletionSource taskCompletionSource = (TaskCompletionSource) source;
                if (listenableFuture.isCancelled()) {
                    taskCompletionSource.cancel(null);
                }
                else {
                    try {
                        taskCompletionSource.complete(FutureUtils.getDone(listenableFuture));
                    }
                    catch (final ExecutionException ex) {
                        final Throwable cause = ex.getCause();
                        if (cause == null) {
                            TaskException exception = new TaskException();
                            Strings.sanitizeStackTrace(exception, Strings.class.getName());
                            throw exception;
                        }
                        taskCompletionSource.complete(new WrappedException(cause));
                    }
                }
                break;

            case 5:
                ConnectionResult connectionResult = (ConnectionResult) payload;
                ClientConnection clientConnection = ((SignInCoordinator) source).client;
                ClientRecord clientRecord = (ClientRecord) ((SignInCoordinator) source).manager.clients.get(((SignInCoordinator) source).apiKey);
                if (clientRecord == null) {
                    // No client is registered for this key.
                    break;
                }
                if (connectionResult.errorCode != 0) {
                    clientRecord.onConnectionFailed(connectionResult, null);
                    break;
                }

                ((SignInCoordinator) source).serviceResolved = true;
                boolean requiresSignIn = clientConnection.requiresSignIn();
                SignInCoordinator signInCoordinator = (SignInCoordinator) source;
                if (requiresSignIn) {
                    if (signInCoordinator.serviceResolved) {
                        IAccountAccessor iAccountAccessor = signInCoordinator.accountAccessor;
                        if (iAccountAccessor != null) {
                            clientConnection.getRemoteService(iAccountAccessor, signInCoordinator.scopes);
                        }
                    }
                }
                else {
                    try {
                        clientConnection.getRemoteService(null, clientConnection.getDefaultScopes());
                    }
                    catch (SecurityException ex3) {
                        Log.e("GoogleApiManager", "Failed to get service from broker. ", ex3);
                        clientConnection.disconnect("Failed to get service from broker.");
                        clientRecord.onConnectionFailed(new ConnectionResult(10), null);
                    }
                }
                break;

            case 6:
                ResultSnapshot snapshot = (ResultSnapshot) payload;
                Object snapshotValue = snapshot.value;
                if (snapshotValue != null) {
                    ((ResultSink) source).deliver(snapshotValue);
                }
                break;

            case 7:
                final SignInFragment signInFragment = (SignInFragment) source;
                final ResolveAccountTask resolveAccountTask = (ResolveAccountTask) payload;
                final ConnectionResult signInResult = resolveAccountTask.connectionResult;
                if (signInResult.errorCode == 0) {
                    final SignInResponse signInResponse = resolveAccountTask.response;
                    Preconditions.checkNotNull(signInResponse);
                    final ConnectionResult responseResult = signInResponse.connectionResult;
                    if (responseResult.errorCode != 0) {
                        final String value = String.valueOf(responseResult);
                        final StringBuilder sb = new StringBuilder(value.length() + 46);
                        sb.append("Sign-in succeeded with resolve account failure: ");
                        sb.append(value);
                        Log.wtf("SignInCoordinator", sb.toString(), new Exception());
                        signInFragment.coordinator.onSignInFailed(responseResult);
                    }
                    else {
                        final SignInCoordinator coordinator = signInFragment.coordinator;
                        final IBinder binder = signInResponse.accountAccessorBinder;
                        IAccountAccessor accessor = null;
                        if (binder == null) {
                            accessor = null;
                        }
                        else {
                            // Reading the static field initializes AccountAccessor.
                            int ignored = AccountAccessor.TRANSACTION_CODE;
                            final IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                            if (queryLocalInterface instanceof IAccountAccessor) {
                                accessor = (IAccountAccessor) queryLocalInterface;
                            }
                            else {
                                accessor = new AccountAccessorProxy(binder);
                            }
                        }
                        final Set requiredScopes = signInFragment.requiredScopes;
                        if (accessor != null && requiredScopes != null) {
                            coordinator.accountAccessor = accessor;
                            coordinator.scopes = requiredScopes;
                            if (coordinator.serviceResolved) {
                                coordinator.client.getRemoteService(accessor, requiredScopes);
                            }
                        }
                        else {
                            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                            coordinator.onSignInFailed(new ConnectionResult(4));
                        }
                    }
                }
                else {
                    signInFragment.coordinator.onSignInFailed(signInResult);
                }
                signInFragment.signInClient.disconnect();
                break;

            case 8:
                resolveGooglePlayServices();
                break;

            case 9:
                LifecycleState liveFragment = (LifecycleState) source;
                LifecycleHelper lifecycle = (LifecycleHelper) payload;
                if (liveFragment.state > 0) {
                    lifecycle.onCreate(liveFragment.savedState != null
                            ? liveFragment.savedState.getBundle("ConnectionlessLifecycleHelper")
                            : null);
                }
                if (liveFragment.state >= 2) {
                    lifecycle.onStart();
                }
                if (liveFragment.state >= 3) {
                    lifecycle.onResume();
                }
                if (liveFragment.state >= 4) {
                    lifecycle.onStop();
                }
                break;

            case 10:
                ((TaskCompletionSource) source).resumeFrom((TaskResultHolder) payload);
                break;

            case 11:
                ((TaskCompletionSource) payload).resumeOn((ResultDelivery) source);
                break;

            case 12:
                Future future = (FutureTask) payload;
                TaskCompletionSource completionSource = (TaskCompletionSource) source;
                if (future.isCancelled()) {
                    completionSource.cancel(null);
                }
                else {
                    try {
                        Object objectValue;
                        boolean isInterrupted = false;

                        // Waits ignoring interruptions and restores the interrupt flag afterwards.
                        try {
                            while (true) {
                                try {
                                    objectValue = future.get();
                                    break;
                                }
                                catch (final InterruptedException exception) {
                                    isInterrupted = true;
                                }
                            }
                        }
                        finally {
                            if (isInterrupted) {
                                Thread.currentThread().interrupt();
                            }
                        }

                        completionSource.complete(objectValue);
                    }
                    catch (final ExecutionException exception) {
                        Throwable cause = exception.getCause();
                        Objects.requireNonNull(cause);
                        completionSource.complete(new WrappedException(cause));
                    }
                }
                break;

            case 13:
                WorkManager workManager = WorkManager.get();
                String string = SchedulerHandler.TAG;
                WorkRequest workRequest = ((WorkRequest) payload);
                workManager.debug(string, "Scheduling work " + workRequest.id);
                ((SchedulerHandler) source).scheduler.schedule(workRequest);
                break;

            case 14:
                Runnable currentTask = (Runnable) payload;
                TaskLoop taskLoop = ((TaskLoop) source);
                final ExecutorService maybeReducer = taskLoop.dispatcher;
                int i = 0;
                while (true) {
                    try {
                        currentTask.run();
                    }
                    catch (final Throwable e) {
                        ErrorReporter.report(LogTags.DEFAULT, e);
                    }
                    currentTask = taskLoop.nextTask();
                    if (currentTask == null) {
                        break;
                    }
                    // Keeps the pending task for the next dispatch.
                    payload = currentTask;
                    if (++i >= 16 && maybeReducer.isDispatchNeeded(taskLoop)) {
                        maybeReducer.dispatch(taskLoop, this);
                        return;
                    }
                }
                break;

            case 15:
                storeGeofenceRequest();
                break;

            default:
                try {
                    ((Runnable) source).run();
                }
                finally {
                    synchronized (((androidx.room.SerialExecutor) payload).lock) {
                        ((androidx.room.SerialExecutor) payload).scheduleNext();
                    }
                }
                break;
        }
    }

    private void reportFailure() {
        ExecutorCallback executorCallback = (ExecutorCallback) source;
        TaskResult taskResult = (TaskResult) payload;
        synchronized (executorCallback.lock) {
            GeofenceClient geofenceClient = (GeofenceClient) executorCallback.listener;
            Throwable throwable;
            synchronized (taskResult.lock) {
                throwable = taskResult.exception;
            }
            Preconditions.checkNotNull(throwable);
            PlaceDatabase geofenceErrorCache = (PlaceDatabase) geofenceClient.delegate;
            String message = throwable.getMessage();
            geofenceErrorCache.putMeta(
                    "geofence_error",
                    message != null ? message : throwable.getClass().getSimpleName()
            );
            Log.e("PontoGeofence", "falha ao registrar geofences", throwable);
        }
    }

    private void deliverResult() {
        synchronized (((ExecutorCallback) source).lock) {
            GeofenceClient geofenceClient = (GeofenceClient) ((ExecutorCallback) source).listener;
            Object o = ((TaskResult) payload).getResult();
            ResultDispatcher onSuccess = (ResultDispatcher) geofenceClient.delegate;
            onSuccess.invoke(o);
        }
    }

    @SuppressWarnings("unchecked")
    private void resolveGooglePlayServices() {
        if (((LifecycleHelper) source).started) {
            ConnectionResult b = ((ConnectionResultHolder) payload).result;
            if (b.errorCode != 0 && b.resolution != null) {
                LifecycleHelper lifecycle = (LifecycleHelper) source;
                Fragment fragment = lifecycle.fragment;
                Activity activity = ((LifecycleHelper) source).getActivity();
                PendingIntent resolution = b.resolution;
                Preconditions.checkNotNull(resolution);
                int failingClientId = ((ConnectionResultHolder) payload).clientId;
                // Reading the static field initializes GoogleApiActivity.
                int ignored = GoogleApiActivity.b;
                Intent startResolution = new Intent(activity, GoogleApiActivity.class);
                startResolution.putExtra("pending_intent", resolution);
                startResolution.putExtra("failing_client_id", failingClientId);
                startResolution.putExtra("notify_manager", false);
                int v = 1;
                fragment.startActivityForResult(startResolution, v);
            }
            else {
                Activity activity = ((LifecycleHelper) source).getActivity();
                int errorCode = b.errorCode;
                //noinspection SimplifiableIfStatement
                if (((LifecycleHelper) source).availability.getErrorResolutionIntent(activity, errorCode, null) != null) {
                    ((LifecycleHelper) source).availability.showErrorDialogFragment(((LifecycleHelper) source).getActivity(),
                            ((LifecycleHelper) source).fragment, b.errorCode, (LifecycleHelper) source);
                }
                else {
                    if (b.errorCode == 18) {
                        Activity dialogActivity = ((LifecycleHelper) source).getActivity();
                        ProgressBar progressBar = new ProgressBar(dialogActivity, null,
                                android.R.attr.progressBarStyleLarge);
                        progressBar.setIndeterminate(true);
                        progressBar.setVisibility(View.VISIBLE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
                        builder.setView(progressBar);
                        builder.setMessage(GooglePlayUtils.getErrorMessage(dialogActivity, 18));
                        builder.setPositiveButton("", null);
                        AlertDialog w = builder.create();
                        GoogleApiAvailability.showDialog(dialogActivity, w, "GooglePlayServicesUpdatingDialog",
                                (LifecycleHelper) source);
                        Context context2 = ((LifecycleHelper) source).getActivity().getApplicationContext();
                        androidx.room.ChannelCall runnable = new androidx.room.ChannelCall(14, this, w);
                        IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
                        intentFilter.addDataScheme("package");
                        PackageAddedReceiver receiver = new PackageAddedReceiver(runnable);
                        if (Build.VERSION.SDK_INT >= 33) {
                            int flag = Build.VERSION.SDK_INT >= 33 ? Context.RECEIVER_EXPORTED : 0;
                            context2.registerReceiver(receiver, intentFilter, flag);
                        }
                        else {
                            context2.registerReceiver(receiver, intentFilter);
                        }
                        receiver.context = context2;
                        if (!PlayServicesChecker.isAvailable(context2)) {
                            ((LifecycleHelper) source).failedResolution.set(null);
                            Handler handler = ((LifecycleHelper) source).manager.handler;
                            int what = 3;
                            Message preHook = handler.obtainMessage(what);
                            handler.sendMessage(preHook);
                            if (w.isShowing()) {
                                w.dismiss();
                            }
                            synchronized (receiver) {
                                Context registered = receiver.context;
                                if (registered != null) {
                                    registered.unregisterReceiver(receiver);
                                }
                                receiver.context = null;
                            }
                        }
                    }
                    else {
                        int serviceDisabledOrInvalid = ((ConnectionResultHolder) payload).clientId;
                        LifecycleHelper lifecycle = (LifecycleHelper) source;
                        lifecycle.failedResolution.set(null);
                        ((LifecycleHelper) source).manager.handleFailure(b, serviceDisabledOrInvalid);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void storeGeofenceRequest() {
        final WorkDatabase workDatabase = ((TaskManager) source).runtime.database;
        final String workSpecId = (String) payload;
        final Object lock = workDatabase.lock;

        WorkRequest workRequest = null;

        synchronized (lock) {
            final WorkSpecHolder holder = workDatabase.findHolder(workSpecId);
            if (holder != null) {
                workRequest = holder.workRequest;
            }
        }

        if (workRequest != null && workRequest.hasConstraints()) {
            synchronized (((TaskManager) source).lock) {
                // Save data in memory
                ((TaskManager) source).requests.put(GeofenceKeys.keyOf(workRequest), workRequest);
                final GeofenceRegistration geofenceRegistration = TaskFactory.listen(
                        ((TaskManager) source).tracker,
                        workRequest,
                        (ExecutorService) ((TaskManager) source).executor.dispatcher,
                        (TaskManager) source
                );
                ((TaskManager) source).jobs.put(GeofenceKeys.keyOf(workRequest), geofenceRegistration);
            }
        }
    }

    public TaskRunnable(Object source, Object payload, int kind, boolean __) {
        this.kind = kind;
        this.payload = source;
        this.source = payload;
    }

    public TaskRunnable(int kind, Object source, Object payload) {
        this.kind = kind;
        this.source = source;
        this.payload = payload;
    }
}
