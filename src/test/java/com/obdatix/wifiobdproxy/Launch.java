package com.obdatix.wifiobdproxy;

import app.obdproxy.ProxyServer;

import device.ObdAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import store.Store;

/**
 * The start: runs the app under Robolectric as a phone would, with the store and an OBD adapter
 * stand-in on a loopback port. mvn test -Dtest=Launch [-Dbuttons=Start,Stop] [-Dseconds=60]
 * [-Dport=35000]; while it serves, a client such as nc 127.0.0.1 PORT talks to the adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        ObdAdapter adapter = new ObdAdapter(0);
        int port = Integer.getInteger("port", ProxyServer.DEFAULT_PROXY_PORT);
        Phone phone = new Phone(port, adapter.port());
        Store store = new Store().install();
        phone.launch();
        System.out.println("licence: " + phone.activity.licenseState + "; proxy port " + port
                + "; OBD adapter stand-in on 127.0.0.1:" + adapter.port());
        for (String word : System.getProperty("buttons", "Start").split(",")) {
            System.out.println("press " + word);
            phone.press(word);
            if (word.equalsIgnoreCase("purchase")) {
                phone.buy(store);
                System.out.println("licence: " + phone.activity.licenseState);
            }
        }
        String shown = "";
        for (long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 60);
                System.currentTimeMillis() < end; Thread.sleep(100)) {
            phone.idle();
            String now = "screen: " + phone.screenText() + " | notification: " + phone.notificationText();
            if (!now.equals(shown)) {
                System.out.println(shown = now);
            }
        }
    }
}
