/*
 * Drives the proxy service end to end under Robolectric. Each test gets a Phone whose proxy port
 * is free and whose OBD setting points at the ObdAdapter on 127.0.0.1. Tests press buttons, send
 * Torque broadcasts or open real loopback sockets, then check the screen text, the notification,
 * the images and the states Phone records. tearDown stops the proxy, which ends the server thread,
 * and closes the adapter's server socket.
 */
package com.obdatix.wifiobdproxy;

import static app.obdproxy.ProxyStatus.ProxyState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import app.obdproxy.ProxyServiceCallback;

import device.ObdAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProxyTest {
    ObdAdapter adapter;
    Phone phone;

    @Before
    public void setUp() throws Exception {
        adapter = new ObdAdapter(0);
        phone = new Phone(freePort(), adapter.port());
    }

    @After
    public void tearDown() throws Exception {
        phone.service.stopProxy();
        adapter.server.close();
    }

    /**
     * Binding port 0 lets the system choose a free port; the socket is closed before its number is
     * returned, so the proxy can listen on it.
     */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void opensIdle() {
        MainActivity screen = phone.launch();
        // A fresh launch shows idle on the screen and in the notification, with both start buttons
        // shown and Stop hidden.
        assertEquals("Proxy idle", phone.screenText());
        assertEquals(View.VISIBLE, screen.startButton.getVisibility());
        assertEquals(View.VISIBLE, screen.startTorqueButton.getVisibility());
        assertEquals(View.GONE, screen.stopButton.getVisibility());
        assertEquals(View.VISIBLE, screen.disabledImage.getVisibility());
        assertEquals(View.GONE, screen.clientConnectedImage.getVisibility());
        assertEquals(View.GONE, screen.connectedImage.getVisibility());
        assertEquals("Proxy idle", phone.notificationText());
    }

    @Test
    public void startAndStopChangeScreenAndNotification() throws Exception {
        MainActivity screen = phone.launch();
        phone.press("Start");
        // The server thread reports STATE_STARTED on its own thread, so the test polls rather than
        // checking once.
        phone.await("Proxy started");
        assertEquals("Proxy started, waiting for a client", phone.notificationText());
        assertEquals(View.GONE, screen.startButton.getVisibility());
        assertEquals(View.VISIBLE, screen.stopButton.getVisibility());
        phone.press("Stop");
        // Stopping is seen right after the press's idle(), with no polling.
        assertEquals("Proxy idle", phone.screenText());
        assertEquals("Proxy idle", phone.notificationText());
        assertFalse(phone.service.proxyRunning);
    }

    @Test
    public void startTorqueLaunchesTorqueOnlyWhereInstalled() throws Exception {
        phone.launch();
        phone.press("Start Torque");
        phone.await("Proxy started");
        // With no Torque activity installed, Start Torque still starts the proxy but starts no
        // activity.
        assertNull(shadowOf(phone.app).getNextStartedActivity());
        phone.press("Stop");

        ComponentName torque = new ComponentName("org.prowl.torque", "org.prowl.torque.Main");
        ShadowPackageManager packages = shadowOf(phone.app.getPackageManager());
        // Registering org.prowl.torque.Main with a MAIN/LAUNCHER filter lets the package manager
        // resolve it, so the second press launches it.
        packages.addActivityIfNotPresent(torque);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(torque, launcher);
        phone.press("Start Torque");
        phone.await("Proxy started");
        assertEquals(torque, shadowOf(phone.app).getNextStartedActivity().getComponent());
    }

    @Test
    public void relaysClientsToTheAdapterThroughWifi() throws Exception {
        ConnectivityManager connectivity = phone.app.getSystemService(ConnectivityManager.class);
        // Leaves a single network, id 77, carrying TRANSPORT_WIFI. bindToWifi then finds it and
        // binds obdSocket, which the test checks on each exchange.
        shadowOf(connectivity).clearAllNetworks();
        Network wifi = ShadowNetwork.newInstance(77);
        shadowOf(connectivity).addNetwork(wifi, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(wifi, capabilities);

        phone.launch();
        phone.press("Start");
        phone.await("Proxy started");
        int port = phone.service.serverTask.serverSocket.getLocalPort();
        // Each exchange uses a new client connection, which checks that the accept loop serves
        // again after a client leaves. Requests end in \r and replies end in the '>' prompt.
        for (String[] exchange : new String[][]{{"010C\r", "41 0C 00 00\r\r>"}, {"ATZ\r", "ELM327 v1.5\r\r>"}}) {
            try (Socket client = new Socket("127.0.0.1", port)) {
                client.getOutputStream().write(exchange[0].getBytes());
                assertEquals(exchange[1], reply(client.getInputStream()));
                // STATE_OBD_CONNECTED is reported before the relay starts, but the screen updates
                // through posted work, so the test polls for it.
                phone.await("OBD connected");
                assertEquals(View.VISIBLE, phone.activity.connectedImage.getVisibility());
                assertTrue(shadowOf(wifi).isSocketBound(phone.service.serverTask.obdSocket));
            }
            // Closing the client ends its relay, which closes both sockets. The other relay thread
            // then ends, join returns and STATE_CLIENT_DISCONNECTED follows.
            phone.await("Client disconnected");
        }
        // STATE_STARTED appears once, then four states for each client: 1 + 2 × 4 = 9 entries.
        assertEquals(Arrays.asList(STATE_STARTED,
                STATE_CLIENT_CONNECTED, STATE_OBD_CONNECTING, STATE_OBD_CONNECTED, STATE_CLIENT_DISCONNECTED,
                STATE_CLIENT_CONNECTED, STATE_OBD_CONNECTING, STATE_OBD_CONNECTED, STATE_CLIENT_DISCONNECTED),
                phone.states);
        assertEquals("Client disconnected", phone.notificationText());
    }

    static String reply(InputStream in) throws Exception {
        StringBuilder reply = new StringBuilder();
        // The update step appends after each read, so the initial 0 is never appended and the
        // closing '>' is. Tracing "41 0C 00 00\r\r>" gives exactly that string.
        for (int c = 0; c != '>' && c != -1; reply.append((char) c)) {
            c = in.read();
        }
        return reply.toString();
    }

    @Test
    public void unreachableAdapterClosesTheClient() throws Exception {
        // With the adapter closed, the connect fails. ProxyServer catches the IOException and
        // closes the client, so the client reads -1 while the proxy keeps accepting.
        adapter.server.close();
        phone.launch();
        phone.press("Start");
        phone.await("Proxy started");
        try (Socket client = new Socket("127.0.0.1", phone.service.serverTask.serverSocket.getLocalPort())) {
            assertEquals(-1, client.getInputStream().read());
        }
        phone.await("Client disconnected");
        assertTrue(phone.service.proxyRunning);
    }

    @Test
    public void torqueBroadcastsStartAndStopTheProxy() throws Exception {
        phone.launch();
        phone.app.sendBroadcast(new Intent("org.prowl.torque.APP_LAUNCHED"));
        shadowOf(Looper.getMainLooper()).idle();
        phone.await("Proxy started");
        phone.app.sendBroadcast(new Intent("org.prowl.torque.OBD_CONNECTED"));
        phone.idle();
        assertTrue(phone.service.proxyRunning);
        phone.app.sendBroadcast(new Intent("org.prowl.torque.APP_QUITTING"));
        phone.idle();
        assertFalse(phone.service.proxyRunning);
        assertTrue(phone.serviceStopped);
        assertEquals("Proxy idle", phone.screenText());
    }

    @Test
    public void torqueQuittingStopsAFreshServiceWithoutAForegroundStart() {
        // Records, on each service event, whether the notification channel exists at that moment.
        List<Boolean> channelMade = new ArrayList<>();
        phone.service.binder.registerCallback(new ProxyServiceCallback.Stub() {
            @Override
            public void onServiceEvent() {
                channelMade.add(phone.service.notificationManager
                        .getNotificationChannel("com.obdatix.wifiobdproxy.ch0") != null);
            }
        });
        List<Intent> foregroundStarts = new ArrayList<>();
        // Calls the receiver directly, with a context that records every startForegroundService
        // call.
        new TorqueBroadcastReceiver().onReceive(new ContextWrapper(phone.app) {
            @Override
            public ComponentName startForegroundService(Intent service) {
                foregroundStarts.add(service);
                return super.startForegroundService(service);
            }
        }, new Intent("org.prowl.torque.APP_QUITTING"));
        // A foreground start that is stopped before it calls startForeground crashes the app.
        assertEquals(Collections.emptyList(), foregroundStarts);
        phone.idle();
        assertTrue(phone.serviceStopped);
        // Exactly two service events arrive, and the channel exists at both.
        assertEquals(Arrays.asList(true, true), channelMade);
    }

    @Test
    public void closingTheScreenStopsOnlyAnIdleService() throws Exception {
        phone.launch();
        phone.press("Start");
        phone.await("Proxy started");
        // Destroying the screen while the proxy runs leaves the service running and the proxy up.
        phone.screen.pause().stop().destroy();
        phone.idle();
        assertFalse(phone.serviceStopped);
        assertTrue(phone.service.proxyRunning);

        phone.launch();
        // The relaunched screen shows the running state, because onServiceConnected tells the
        // listener at once.
        assertEquals("Proxy started", phone.screenText());
        phone.press("Stop");
        phone.screen.pause().stop().destroy();
        phone.idle();
        // Once stopped, the service is stopped when the screen is destroyed.
        assertTrue(phone.serviceStopped);
    }
}
