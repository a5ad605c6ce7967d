package com.obdatix.wifiobdproxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;

import app.obdproxy.ProxyServer;
import app.obdproxy.ProxyServiceCallback;
import app.obdproxy.ProxyStatus.ProxyState;

import com.android.billingclient.api.ProxyBillingActivity;
import com.obdatix.wifiobdproxy.service.ProxyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import store.Store;

/**
 * Plays the system's part under Robolectric for the start and the tests: builds ProxyService and
 * wires binding to its binder, opens MainActivity as the launcher does, hands the service each
 * intent the app starts or stops it with, and runs the main looper's posted work.
 */
public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<ProxyService> serviceController = Robolectric.buildService(ProxyService.class);
    public final ProxyService service = serviceController.create().get();
    /** Every state the service reports, in order. */
    public final List<ProxyState> states = new CopyOnWriteArrayList<>();
    public ActivityController<MainActivity> screen;
    public MainActivity activity;
    public boolean serviceStopped = false;
    int startId = 0;

    /** The proxy listens on proxyPort; the adapter setting points at this machine's obdPort. */
    public Phone(int proxyPort, int obdPort) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(ProxyServer.KEY_PROXY_PORT, proxyPort)
                .putString(ProxyServer.KEY_OBD_ADDRESS, "127.0.0.1")
                .putInt(ProxyServer.KEY_OBD_PORT, obdPort).commit();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ProxyService.class), service.onBind(null));
        service.binder.registerCallback(new ProxyServiceCallback.Stub() {
            @Override
            public void onServiceEvent() {
                states.add(ProxyState.values()[service.binder.getStatus()]);
            }
        });
    }

    public MainActivity launch() {
        screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create().start().resume();
        activity = screen.get();
        idle();
        return activity;
    }

    /** Runs posted work and delivers the service's start and stop intents. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, ++startId);
        }
        if (shadowOf(app).getNextStoppedService() != null && !serviceStopped) {
            serviceController.destroy();
            serviceStopped = true;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the screen's button with this word. */
    public void press(String word) {
        for (Button button : new Button[]{activity.startButton, activity.startTorqueButton,
                activity.stopButton, activity.purchaseButton}) {
            if (button.getText().toString().equalsIgnoreCase(word)) {
                button.performClick();
                idle();
                return;
            }
        }
        throw new IllegalArgumentException("no button " + word);
    }

    /** Runs the purchase screen the app started, answered by the store. */
    public void buy(Store store) {
        Intent started = shadowOf(app).getNextStartedActivity();
        ProxyBillingActivity billing = Robolectric.buildActivity(ProxyBillingActivity.class, started).create().get();
        ShadowActivity.IntentSenderRequest request = shadowOf(billing).getLastIntentSenderRequest();
        PendingIntent buyIntent = started.getParcelableExtra("BUY_INTENT");
        shadowOf(billing).callOnActivityResult(request.requestCode, Activity.RESULT_OK,
                store.answer(shadowOf(buyIntent).getSavedIntent()));
        idle();
    }

    public String screenText() {
        return activity.stateText.getText().toString();
    }

    public String notificationText() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Waits up to 5 s for the screen to show this text. */
    public void await(String text) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(20)) {
            idle();
            if (screenText().equals(text)) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen shows " + screenText() + ", not " + text);
            }
        }
    }
}
