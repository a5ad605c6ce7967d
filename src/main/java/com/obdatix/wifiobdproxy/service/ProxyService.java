package com.obdatix.wifiobdproxy.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import app.billing.LicenseManager;
import app.obdproxy.IProxyService;
import app.obdproxy.ProxyServiceCallback;
import app.obdproxy.ProxyServer;
import app.obdproxy.ProxyStatus;
import app.obdproxy.StateListener;

import com.obdatix.wifiobdproxy.MainActivity;
import com.obdatix.wifiobdproxy.R;

import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 *
 * A class implementing the proxy service
 *
 * It starts and stops a ProxyServer and keeps track of the current state
 * of the server.
 *
 * Bound clients can query the current proxy state and register callbacks
 * that are notified whenever the state changes.
 *
 */
public class ProxyService extends Service implements StateListener {

    public NotificationManager notificationManager;

    public ProxyStatus state;
    public Lock stateLock = new ReentrantLock();

    public Thread thread;
    public ProxyServer serverTask;
    public boolean proxyRunning = false;

    public LicenseManager licenseManager = new LicenseManager(this, null);

    public ProxyService() {
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // code to execute when the service is first created
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Must exist before any start command, since updateNotification reads state.state.
        state = new ProxyStatus(this);

    }



    public RemoteCallbackList<ProxyServiceCallback> callbacks= new RemoteCallbackList<ProxyServiceCallback>() {
        @Override
        public void onCallbackDied(ProxyServiceCallback callback) {
            try {
                // Exceptions are ignored because the callback is already dead.
                binder.unregisterCallback(callback);
            } catch (Exception e) {
            }
        }
    };



    public final void updateNotification() {
        Notification.Builder mBuilder;


        mBuilder = new Notification.Builder(this, "com.obdatix.wifiobdproxy.ch0");

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Text shown in the notification for the current proxy state
        ProxyStatus.ProxyState currentState = state.state;
        String statusText;
        if (currentState == ProxyStatus.ProxyState.STATE_IDLE) {
            statusText = state.context.getString(R.string.notification_idle);
        } else if (currentState == ProxyStatus.ProxyState.STATE_STARTED) {
            statusText = state.context.getString(R.string.notification_started);
        } else if (currentState == ProxyStatus.ProxyState.STATE_CLIENT_CONNECTED) {
            statusText = state.context.getString(R.string.notification_client_connected);
        } else if (currentState == ProxyStatus.ProxyState.STATE_OBD_CONNECTING) {
            statusText = state.context.getString(R.string.notification_obd_connecting);
        } else if (currentState == ProxyStatus.ProxyState.STATE_OBD_CONNECTED) {
            statusText = state.context.getString(R.string.notification_obd_connected);
        } else if (currentState == ProxyStatus.ProxyState.STATE_CLIENT_DISCONNECTED) {
            statusText = state.context.getString(R.string.notification_client_disconnected);
        } else {
            // A state not listed here leaves the notification without text.
            statusText = null;
        }

        mBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setOngoing(true).setContentText(statusText)
                .setSound(null)
                .setContentIntent(resultPendingIntent);


        Notification notification = mBuilder.build();

        if (notification != null) {
            // Notification id 1 is reused, so each state change replaces the same foreground
            // notification.
            startForeground(1, notification);
        }
    }



    @Override
    public void onStateChanged(ProxyStatus.ProxyState newState) {
        // The state write, notification refresh and client broadcast happen under one lock, so
        // getStatus never sees a state that clients have not yet been told about.
        stateLock.lock();
        try {
            state.state = newState;
            updateNotification();


            // Each beginBroadcast must be matched by finishBroadcast before another broadcast can
            // begin; the count N is fixed for this pass even if clients register meanwhile.
            final int N = callbacks.beginBroadcast();
            for (int i = N-1; i >= 0; i--) {
                try {
                    callbacks.getBroadcastItem(i).onServiceEvent();
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing the dead object for us.
                    // It's important that we continue through this loop rather than returning
                    // since there are certainly other, living clients in the list.
                }
            }
            callbacks.finishBroadcast();

        } finally {
            stateLock.unlock();
        }
    }



    @Override
    public void onDestroy() {
        stopProxy();
        stopForeground(true);

        // Unregisters every callback and stops further registrations for this service instance.
        callbacks.kill();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        NotificationChannel mChannel;

        // The channel id must match the one used in updateNotification; creating a channel that
        // already exists with the same id does not duplicate it.
        mChannel = new NotificationChannel("com.obdatix.wifiobdproxy.ch0", "com.obdatix.wifiobdproxy.ch0", NotificationManager.IMPORTANCE_LOW);
        mChannel.setSound(null, null);
        notificationManager.createNotificationChannel(mChannel);
        updateNotification();

        // With START_STICKY the system may restart the service with a null intent; then only the
        // channel and notification are refreshed.
        if (intent != null) {


            if ("com.obdatix.wifiobdproxy.START_PROXY".equals(intent.getAction())) {
                // Guards against a second server thread while one is already running.
                if (!proxyRunning) {

                    // With an expired license the start request is ignored and proxyRunning stays
                    // false.
                    if (licenseManager != null && licenseManager.getLicenseState() != LicenseManager.LicenseState.LICENSE_STATE_EXPIRED) {
                        // start the proxy server on its own thread
                        serverTask = new ProxyServer(this, this);
                        thread = new Thread(serverTask);
                        thread.start();
                        proxyRunning = true;
                    }
                }

            } else if ("com.obdatix.wifiobdproxy.STOP_PROXY".equals(intent.getAction())) {
                stopProxy();

            } else if ("com.obdatix.wifiobdproxy.START_SERVICE".equals(intent.getAction())) {
                // nothing to do here; the notification is refreshed above
            }
        }

        return START_STICKY;
    }

    public final void stopProxy() {
        if (serverTask != null) {
             // Need to close the server socket and the open sockets
            if (serverTask.serverSocket != null) {
                try {
                    // Closing the listening socket is what releases a server thread blocked
                    // waiting for a connection; interrupt alone does not.
                    serverTask.serverSocket.close();
                } catch (IOException e) {
                    // ignored
                }
            }

            serverTask.closeSockets();
            serverTask = null;
        }

        if (thread != null) {
            try {
                thread.interrupt();

                // Waits at most 2.5 seconds, so onDestroy cannot hang; the thread may still be
                // alive when the reference is dropped.
                thread.join(2500);
            } catch (InterruptedException e) {
                // ignored
            }
            thread = null;
        }

        // Always reports idle, even if no proxy was running, so the notification and clients are
        // reset; proxyRunning is cleared last so a later START_PROXY can start a fresh thread.
        onStateChanged(ProxyStatus.ProxyState.STATE_IDLE);
        proxyRunning = false;
    }

    /**
     * This is the object that receives interactions from bound clients.
     * <p>
     * Clients use it to register and unregister callbacks for state changes
     * and to query the current proxy state.
     */
    public final IProxyService.ProxyServiceStub binder = new IProxyService.ProxyServiceStub() {

        @Override
        public void registerCallback(ProxyServiceCallback cbk) {
            synchronized (this) {
                if (cbk != null) {
                    callbacks.register(cbk);
                }
            }
        }

        @Override
        public void unregisterCallback(ProxyServiceCallback cbk) {
            synchronized (this) {
                if (cbk != null) {
                    callbacks.unregister(cbk);
                }
            }
        }

        @Override
        public int getStatus() {
            stateLock.lock();
            // Clients get the enum ordinal, so reordering ProxyState changes the numbers they see.
            int status = state.state.ordinal();

            stateLock.unlock();
            return status;
        }

    };
}
