/*
 * Translates Torque Pro broadcast actions into commands for ProxyService. A launch starts the
 * proxy through startForegroundService with START_PROXY. Quitting sends a STOP_PROXY start intent
 * and then stops the service itself. OBD connect and disconnect actions are accepted but do
 * nothing, and any other action is ignored.
 */
package com.obdatix.wifiobdproxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdatix.wifiobdproxy.service.ProxyService;

public class TorqueBroadcastReceiver extends BroadcastReceiver {

    public TorqueBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Intents without an action are ignored before any string comparison, so equals is never
        // called on null.
        if (action == null) {
            return;
        }

        if (action.equals("org.prowl.torque.APP_LAUNCHED")) {
            // Start the proxy service
            context.startForegroundService(
                    new Intent(context, ProxyService.class)
                            .setAction("com.obdatix.wifiobdproxy.START_PROXY"));
        } else if (action.equals("org.prowl.torque.APP_QUITTING")) {
            // Stop the proxy service
            context.startService(
                    new Intent(context, ProxyService.class)
                            .setAction("com.obdatix.wifiobdproxy.STOP_PROXY"));
            // This comes after the STOP_PROXY request, so the service is first sent the stop
            // action and then asked to stop as a whole, rather than being left running idle.
            context.stopService(
                    new Intent(context, ProxyService.class));
        } else if (action.equals("org.prowl.torque.OBD_CONNECTED")) {
            // Torque Pro connected to the ECU
        } else if (action.equals("org.prowl.torque.OBD_DISCONNECTED")) {
            // Torque Pro disconnected from the ECU
        }
    }
}
