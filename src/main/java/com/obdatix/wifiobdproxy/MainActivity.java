/*
 * Drives the proxy control screen and the license purchase flow. onCreate finds the views and
 * wires the start, start-with-Torque, stop and purchase buttons. It then starts ProxyService with
 * a START_SERVICE action, binds to it, and only then sets uiReady so the two listener callbacks
 * may touch views. onProxyStateChanged reads the service status through the shared
 * ProxyServiceConnection under its lock and maps it to a text and view visibilities, while
 * onLicenseChanged maps the LicenseManager state onto the start and purchase buttons. onResume
 * applies a cached license, starts billing setup, or queries purchases again; onDestroy clears
 * uiReady and the manager, unbinds, and stops the service only if the last seen state was idle.
 */
package com.obdatix.wifiobdproxy;

import a.b.k.e;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.billing.LicenseListener;
import app.billing.LicenseManager;
import app.billing.ProxyServiceConnection;
import app.billing.ProxyUiListener;
import app.billing.PurchaseQueryCallback;
import app.obdproxy.ProxyStatus.ProxyState;
import b.b.a.a.j;
import b.b.a.a.n;
import b.b.a.a.o;
import b.b.a.a.q;
import b.b.a.a.v;
import b.b.a.a.x;
import b.b.a.a.y;

import com.obdatix.wifiobdproxy.service.ProxyService;
import com.android.billingclient.api.ProxyBillingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Both the connection and the license manager fields below are constructed with this activity. The
 * two listener methods return at once while uiReady is false, so calls that arrive before onCreate
 * has found the views, or after onDestroy has begun, change nothing.
 */
public class MainActivity extends e
        implements ProxyUiListener, LicenseListener {

    public ProxyServiceConnection proxyConnection = new ProxyServiceConnection(this);
    /**
     * Set true only as the last step of onCreate, after every view field is assigned, and set
     * false first thing in onDestroy; the callbacks test it so they never dereference a still-null
     * view field.
     */
    public boolean uiReady = false;

    public TextView stateText = null;
    public Button startButton = null;
    public Button startTorqueButton = null;
    public Button stopButton = null;
    public Button purchaseButton = null;

    public View disabledImage = null;
    public View clientConnectedImage = null;
    public View connectedImage = null;

    public View proxyRunningView = null;
    public View proxyDisabledView = null;
    public View clientConnectedView = null;
    public View clientDisconnectedView = null;
    public View obdConnectingView = null;
    public View obdConnectedView = null;
    public View obdDisconnectedView = null;

    /**
     * Written only by the state update in onProxyStateChanged. onDestroy reads it to decide
     * whether to stop the service, so if no state update ever ran it stays false and the service
     * is stopped.
     */
    public boolean proxyActive = false;

    /**
     * Given this activity as both context and listener. It is set to null in onDestroy, which is
     * why onResume, the license Runnable and the purchase click all check it for null first.
     */
    public LicenseManager billingClient = new LicenseManager(this,this);
    /**
     * Starts at EXPIRED, and onLicenseChanged only touches the buttons when the manager reports a
     * different state. If the first reported state is also EXPIRED, the buttons keep whatever
     * enabled state and visibility the layout gave them.
     */
    public LicenseManager.LicenseState licenseState = LicenseManager.LicenseState.LICENSE_STATE_EXPIRED;

    @Override
    public void onDestroy() {
        uiReady = false;
        // Cleared before unbinding so that a license Runnable already queued on the UI thread
        // finds no manager and skips its button updates.
        billingClient = null;
        ProxyServiceConnection connection = this.proxyConnection;
        // The lock covers both the bound test and its reset, so they cannot interleave with the
        // status read in onProxyStateChanged, which takes the same lock.
        connection.lock.lock();
        if (connection.bound) {
            try {
                unbindService(connection);
            } catch (Exception e) {
                Log.e("OBDProxySConn", "Unbind " + e.toString());
            }
            // Reset even when unbindService threw, so this connection is never unbound a second
            // time from here.
            connection.bound = false;
        }
        connection.lock.unlock();
        // A proxy that was still running at the last state update keeps its service after the
        // activity is gone; an idle one is stopped together with the screen.
        if (!proxyActive) {
            stopService(new Intent(this, ProxyService.class));
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Three cases follow: a valid cached license is applied directly, a manager with no client
        // gets a new billing client and starts setup, and a manager that already has a client only
        // re-queries purchases.
        LicenseManager manager = billingClient;
        if (manager != null) {
            if (manager.licenseCache.isValid()) {
                manager.applyCachedLicense();
            } else if (manager.client == null) {
                // Start setup. This is asynchronous and the specified listener will be called
                // once setup completes.
                Context context = manager.context;
                if (context == null) {
                    throw new IllegalArgumentException("Please provide a valid Context.");
                }
                // A fresh client is built on each setup attempt. The callback is given both the
                // manager and this client, and it receives the setup result through callback.a at
                // the end of this branch.
                b.b.a.a.d client = new b.b.a.a.d(null, true, 0, context, manager, 0);
                PurchaseQueryCallback callback = new PurchaseQueryCallback(manager, client);
                b.b.a.a.g result;
                if (client.a()) {
                    b.b.a.b.a_2.a("BillingClient", "Service connection is valid. No need to re-initialize.");
                    result = v.m;
                } else {
                    // The log messages below show that state 1 means a connection is already in
                    // progress and 3 means the client was closed. Any other value continues into
                    // setup, which first stores 1 so that a concurrent start sees a connection in
                    // progress.
                    int connectionState = client.a;
                    if (connectionState == 1) {
                        b.b.a.b.a_2.b("BillingClient",
                                "Client is already in the process of connecting to billing service.");
                        result = v.d;
                    } else if (connectionState == 3) {
                        b.b.a.b.a_2.b("BillingClient",
                                "Client was already closed and can't be reused. Please create another instance.");
                        result = v.n;
                    } else {
                        client.a = 1;
                        x broadcastManager = client.d_3;
                        y purchasesReceiver = broadcastManager.b;
                        Context receiverContext = broadcastManager.a;
                        IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        // The b_4 flag makes the purchases-updated receiver register only once per
                        // receiver object, even if setup runs again on the same client.
                        if (!purchasesReceiver.b_4) {
                            receiverContext.registerReceiver(purchasesReceiver.c.b, filter);
                            purchasesReceiver.b_4 = true;
                        }
                        b.b.a.b.a_2.a("BillingClient", "Starting in-app billing setup.");
                        // The service connection object is created and stored before bindService,
                        // because bindService takes it as the connection to report to.
                        client.i = client.new a_2(callback, null);
                        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                        intent.setPackage("com.android.vending");
                        // The bind intent is limited to the com.android.vending package. Only the
                        // first resolved service is tried, and it must really belong to that
                        // package and have a non-null class name.
                        List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
                        if (services != null && !services.isEmpty()) {
                            ServiceInfo serviceInfo = services.get(0).serviceInfo;
                            if (serviceInfo != null) {
                                String packageName = serviceInfo.packageName;
                                String name = serviceInfo.name;
                                if ("com.android.vending".equals(packageName) && name != null) {
                                    ComponentName component = new ComponentName(packageName, name);
                                    Intent bindIntent = new Intent(intent);
                                    bindIntent.setComponent(component);
                                    bindIntent.putExtra("playBillingLibraryVersion", client.b_4);
                                    // On success the method returns without calling callback
                                    // here, so the setup result does not pass through the
                                    // callback.a call below.
                                    if (client.e.bindService(bindIntent, client.i, Context.BIND_AUTO_CREATE)) {
                                        return;
                                    }
                                }
                            }
                        }
                        // Reached when nothing resolves, the service info fails the package or
                        // name check, or bindService returns false. The state is reset from 1 to
                        // 0, so this client is not left marked as connecting, and v.c is reported.
                        client.a = 0;
                        result = v.c;
                    }
                }
                // Every branch that does not return sets result exactly once before this single
                // report.
                callback.a(result);
            } else {
                // With a client already present, resuming only asks the manager to query purchases
                // again.
                manager.queryPurchases();
            }
        }
    }

    /**
     * False maps to GONE rather than INVISIBLE, so hidden views also give up their space in the
     * layout.
     */
    public final int visibilityFor(boolean visibility) {
        return visibility ? View.VISIBLE : View.GONE;
    }

    @Override
    public void onProxyStateChanged() {
        if (!uiReady) {
            return;
        }
        // Views are changed only inside the posted Runnable, so this callback may be called from
        // any thread. Because the status is read inside the Runnable, the screen shows the service
        // state at the time the update runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Query the current proxy state from the bound service
                ProxyServiceConnection connection = proxyConnection;
                // Stays IDLE when no service is attached or the read fails, so an unbound screen
                // shows the idle layout and proxyActive becomes false.
                ProxyState state = ProxyState.STATE_IDLE;
                connection.lock.lock();
                if (connection.service != null) {
                    try {
                        // getStatus is read as an ordinal into ProxyState.values(), so the enum
                        // order must match the numbers the service returns. An out-of-range number
                        // throws, is caught here, and leaves the state at IDLE.
                        state = ProxyState.values()[connection.service.getStatus()];
                    } catch (Exception e) {
                        Log.e("OBDProxySConn", "getPS" + e.toString());
                    }
                }
                connection.lock.unlock();
                proxyActive = (state != ProxyState.STATE_IDLE);

                String stateString;

                // Any state without its own case, IDLE included, falls to the idle description.
                switch (state) {
                    case STATE_STARTED:
                        stateString = MainActivity.this.getString(R.string.short_description_started);
                        break;
                    case STATE_CLIENT_CONNECTED:
                        stateString = MainActivity.this.getString(R.string.short_description_client_connected);
                        break;
                    case STATE_CLIENT_DISCONNECTED:
                        stateString = MainActivity.this.getString(R.string.short_description_client_disconnected);
                        break;
                    case STATE_OBD_CONNECTING:
                        stateString = MainActivity.this.getString(R.string.short_description_obd_connecting);
                        break;
                    case STATE_OBD_CONNECTED:
                        stateString = MainActivity.this.getString(R.string.short_description_obd_connected);
                        break;
                    default:
                        stateString = MainActivity.this.getString(R.string.short_description_idle);
                        break;
                }

                // Worked table of the flags below. IDLE: isIdle is set, isProxyActive is not.
                // STARTED and CLIENT_DISCONNECTED: proxy active, but isServingClient and
                // isClientConnected are false. CLIENT_CONNECTED and OBD_CONNECTING: isServingClient
                // and isClientConnected are true. OBD_CONNECTED: isServingClient and isOBDConnected
                // are true, isClientConnected is false.
                boolean isIdle = (state == ProxyState.STATE_IDLE);
                boolean isProxyActive = (state != ProxyState.STATE_IDLE);

                boolean isServingClient = (isProxyActive && (state != ProxyState.STATE_STARTED) &&
                        (state != ProxyState.STATE_CLIENT_DISCONNECTED));

                boolean isOBDConnecting = (state == ProxyState.STATE_OBD_CONNECTING);
                boolean isOBDConnected = (state == ProxyState.STATE_OBD_CONNECTED);
                // The three OBD flags are mutually exclusive and cover every state, so exactly one
                // of the three OBD views below is visible.
                boolean isOBDDisconnected = !isOBDConnected && !isOBDConnecting;

                boolean isClientConnected = (state == ProxyState.STATE_CLIENT_CONNECTED || isOBDConnecting);
                // For each of the six states named in this method, exactly one of disabledImage,
                // clientConnectedImage and connectedImage ends up visible. For example,
                // OBD_CONNECTED shows connectedImage, and STARTED shows disabledImage.
                boolean isClientDisconnected = !isClientConnected && !isOBDConnected;

                stateText.setText(stateString);

                // Start buttons show only when idle and the stop button only when active, so the
                // screen shows either both start buttons or the stop button, never a mix.
                startButton.setVisibility(visibilityFor(isIdle));

                startTorqueButton.setVisibility(visibilityFor(isIdle));
                stopButton.setVisibility(visibilityFor(isProxyActive));


                disabledImage.setVisibility(visibilityFor(isClientDisconnected));
                clientConnectedImage.setVisibility(visibilityFor(isClientConnected));
                connectedImage.setVisibility(visibilityFor(isOBDConnected));

                // Each pair below, running or disabled and client connected or disconnected, is
                // driven by complementary flags, so exactly one view of each pair is visible.
                proxyRunningView.setVisibility(visibilityFor(isProxyActive));
                proxyDisabledView.setVisibility(visibilityFor(isIdle));
                clientConnectedView.setVisibility(visibilityFor(isServingClient));
                clientDisconnectedView.setVisibility(visibilityFor(!isServingClient));
                obdConnectingView.setVisibility(visibilityFor(isOBDConnecting));
                obdConnectedView.setVisibility(visibilityFor(isOBDConnected));
                obdDisconnectedView.setVisibility(visibilityFor(isOBDDisconnected));
            }
        });
    }

    @Override
    public void onLicenseChanged() {
        if (!uiReady) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After onDestroy the manager is null, and a Runnable that was already queued then
                // does nothing.
                if(billingClient != null) {
                    LicenseManager.LicenseState licenseState = billingClient.getLicenseState();
                    if (licenseState != MainActivity.this.licenseState) {
                        MainActivity.this.licenseState = licenseState;

                        // Any state other than EXPIRED enables starting. Only PURCHASED hides the
                        // purchase button, so any other state keeps it offered.
                        boolean enableStartButtons =
                                (licenseState != LicenseManager.LicenseState.LICENSE_STATE_EXPIRED);

                        startButton.setEnabled(enableStartButtons);
                        startTorqueButton.setEnabled(enableStartButtons);

                        purchaseButton.setVisibility(visibilityFor(licenseState != LicenseManager.LicenseState.LICENSE_STATE_PURCHASED));
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every id looked up below is used without a null check, so each must exist in
        // activity_main.
        setContentView(R.layout.activity_main);

        stateText = findViewById(R.id.state_text_short);
        disabledImage = findViewById(R.id.state_image_disabled);
        clientConnectedImage = findViewById(R.id.state_image_client_connected);
        connectedImage = findViewById(R.id.state_image_connected);
        proxyRunningView = findViewById(R.id.state_view_proxy_running);
        proxyDisabledView = findViewById(R.id.state_view_proxy_disabled);
        clientConnectedView = findViewById(R.id.state_view_client_connected);
        clientDisconnectedView = findViewById(R.id.state_view_client_disconnected);
        obdConnectingView = findViewById(R.id.state_view_obd_connecting);
        obdConnectedView = findViewById(R.id.state_view_obd_connected);
        obdDisconnectedView = findViewById(R.id.state_view_obd_disconnected);

        startButton = findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The start request goes to the service as a START_PROXY action on a start intent;
                // the activity does not change any state itself.
                MainActivity.this
                        .startService(
                                new Intent(MainActivity.this,
                                        ProxyService.class).setAction("com.obdatix.wifiobdproxy.START_PROXY"));
            }
        });

        startTorqueButton = findViewById(R.id.start_torque_button);
        startTorqueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this
                        .startService(
                                new Intent(MainActivity.this,
                                        ProxyService.class).setAction("com.obdatix.wifiobdproxy.START_PROXY"));

                // startService returns before the service handles the intent. This 100 ms pause on
                // the UI thread sits between that request and bringing Torque Pro to the front; if
                // it is interrupted, the stack trace is printed and the launch still goes ahead.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Launch Torque Pro
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("org.prowl.torque");
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launch activity. In that case only the proxy start request is sent.
                if (launchIntent != null) {
                    MainActivity.this.startActivity(launchIntent);
                }
            }
        });

        stopButton = findViewById(R.id.stop_button);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping also goes through startService with a STOP_PROXY action, not through
                // the bound connection.
                MainActivity.this
                        .startService(
                                new Intent(MainActivity.this,
                                        ProxyService.class).setAction("com.obdatix.wifiobdproxy.STOP_PROXY"));
            }
        });

        purchaseButton = findViewById(R.id.purchase_button);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a manager or a ready client the click does nothing.
                LicenseManager manager = billingClient;
                if (manager != null && manager.client != null) {
                    // Launch the purchase flow for the license
                    j skuDetails = manager.skuDetails;
                    // Every field but the SKU details g is cleared and h is false, so further down
                    // hasExtraParams can only be true through params.g.a(), and replacesSku is
                    // always false.
                    b.b.a.a.f params = new b.b.a.a.f();
                    params.a = null;
                    params.b = null;
                    params.e = null;
                    params.c = null;
                    params.d = null;
                    params.f = 0;
                    params.g = skuDetails;
                    params.h = false;
                    b.b.a.a.d client = manager.client;
                    b.b.a.a.g result;
                    // Exits from the labeled blocks: break finished skips the final
                    // client.a(result) report, break reportResult reports the result already set,
                    // and break notConnected first sets v.n and then reports it. Leaving the
                    // client.a() check false also reaches v.n.
                    finished: {
                        reportResult: {
                            notConnected: {
                                if (client.a()) {
                                    j details = params.g;
                                    // optString returns an empty string, not null, for a missing
                                    // key. So the SKU null check below fires only when details
                                    // itself is null.
                                    String skuType = details == null ? null : details.b.optString("type");
                                    String sku = details == null ? null : details.b.optString("productId");
                                    boolean hasRewardToken = details != null && details.b.has("rewardToken");
                                    if (sku == null) {
                                        b.b.a.b.a_2.b("BillingClient",
                                                "Please fix the input params. SKU can't be null.");
                                        result = v.k;
                                        break reportResult;
                                    }
                                    if (skuType == null) {
                                        b.b.a.b.a_2.b("BillingClient",
                                                "Please fix the input params. SkuType can't be null.");
                                        result = v.l;
                                        break reportResult;
                                    }
                                    if (skuType.equals("subs") && !client.j) {
                                        b.b.a.b.a_2.b("BillingClient", "Current client doesn't support subscriptions.");
                                        result = v.p;
                                        break reportResult;
                                    }
                                    boolean replacesSku = params.c != null;
                                    if (replacesSku && !client.k) {
                                        b.b.a.b.a_2.b("BillingClient",
                                                "Current client doesn't support subscriptions update.");
                                        result = v.q;
                                        break reportResult;
                                    }
                                    // Because of the cleared fields above, this flag is true only
                                    // when params.g.a() returns non-null.
                                    boolean hasExtraParams = params.h || params.b != null || params.a != null
                                            || params.e != null || params.f != 0 || params.g.a() != null;
                                    // && binds tighter than ||, so this reads as (hasExtraParams
                                    // && !client.l) || (hasRewardToken && !client.l).
                                    if (hasExtraParams && !client.l || hasRewardToken && !client.l) {
                                        b.b.a.b.a_2.b("BillingClient",
                                                "Current client doesn't support extra params for buy intent.");
                                        result = v.h;
                                        break reportResult;
                                    }
                                    b.b.a.b.a_2.a("BillingClient",
                                            "Constructing buy intent for " + sku + ", item type: " + skuType);
                                    Callable callable;
                                    // When client.l is set, the request is built from an extras
                                    // Bundle and run by o. Otherwise n is used when a SKU is being
                                    // replaced and q when it is not.
                                    if (client.l) {
                                        boolean pendingPurchasesEnabled = client.n;
                                        boolean pendingPurchasesSupported = client.r;
                                        String libraryVersion = client.b_4;
                                        Bundle extras = new Bundle();
                                        extras.putString("playBillingLibraryVersion", libraryVersion);
                                        int prorationMode = params.f;
                                        if (prorationMode != 0) {
                                            extras.putInt("prorationMode", prorationMode);
                                        }
                                        if (!TextUtils.isEmpty(params.b)) {
                                            extras.putString("accountId", params.b);
                                        }
                                        if (!TextUtils.isEmpty(params.e)) {
                                            extras.putString("obfuscatedProfileId", params.e);
                                        }
                                        if (params.h) {
                                            extras.putBoolean("vr", true);
                                        }
                                        if (!TextUtils.isEmpty(params.c)) {
                                            extras.putStringArrayList("skusToReplace",
                                                    new ArrayList<>(Arrays.asList(new String[]{params.c})));
                                        }
                                        if (!TextUtils.isEmpty(params.d)) {
                                            extras.putString("oldSkuPurchaseToken", params.d);
                                        }
                                        if (!TextUtils.isEmpty(params.a)) {
                                            extras.putString("developerId", params.a);
                                        }
                                        // Pending purchases are requested only when the client has
                                        // them enabled and also supported.
                                        if (pendingPurchasesEnabled && pendingPurchasesSupported) {
                                            extras.putBoolean("enablePendingPurchases", true);
                                        }
                                        if (!details.b.optString("skuDetailsToken").isEmpty()) {
                                            extras.putString("skuDetailsToken", details.b.optString("skuDetailsToken"));
                                        }
                                        if (!TextUtils.isEmpty(details.a())) {
                                            extras.putString("skuPackageName", details.a());
                                        }
                                        if (hasRewardToken) {
                                            extras.putString("rewardToken", details.b.optString("rewardToken"));
                                            int childDirected = client.f;
                                            if (childDirected != 0) {
                                                extras.putInt("childDirected", childDirected);
                                            }
                                            int underAgeOfConsent = client.g;
                                            if (underAgeOfConsent != 0) {
                                                extras.putInt("underAgeOfConsent", underAgeOfConsent);
                                            }
                                        }
                                        if (!TextUtils.isEmpty(client.t)) {
                                            extras.putString("accountName", client.t);
                                        }
                                        // client.n selects 9, otherwise params.h selects 7,
                                        // otherwise 6. Since params.h is false here, the value is
                                        // 9 when client.n is set and 6 when it is not.
                                        int apiVersion = 6;
                                        if (client.n) {
                                            apiVersion = 9;
                                        } else if (params.h) {
                                            apiVersion = 7;
                                        }
                                        callable = new o(client, apiVersion, sku, skuType, extras);
                                    } else {
                                        callable = replacesSku ? new n(client, params, sku) : new q(client, sku, skuType);
                                    }
                                    // The request is submitted with a 5000 ms limit, and the UI
                                    // thread then blocks up to another 5000 ms waiting for its
                                    // Bundle.
                                    Future future = client.a(callable, 5000L, null);
                                    try {
                                        Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                        int responseCode = b.b.a.b.a_2.b(response, "BillingClient");
                                        String debugMessage = b.b.a.b.a_2.a(response, "BillingClient");
                                        // A nonzero response code builds a result carrying that
                                        // code and the debug message. It reports that result
                                        // itself and breaks to finished, so the result is not
                                        // reported a second time below.
                                        if (responseCode != 0) {
                                            b.b.a.a.g.a_2 builder = b.b.a.a.g.a();
                                            builder.a = responseCode;
                                            builder.b = debugMessage;
                                            result = builder.a();
                                            client.a(result);
                                            break finished;
                                        }
                                        // A zero code hands the returned BUY_INTENT and the
                                        // client's result receiver to ProxyBillingActivity, which
                                        // this activity then starts.
                                        Intent intent = new Intent(MainActivity.this, ProxyBillingActivity.class);
                                        intent.putExtra("result_receiver", client.u);
                                        intent.putExtra("BUY_INTENT",
                                                (PendingIntent) response.getParcelable("BUY_INTENT"));
                                        MainActivity.this.startActivity(intent);
                                    } catch (TimeoutException | CancellationException e) {
                                        // Timeout or cancellation reports v.o. Any other exception
                                        // breaks to notConnected and is reported as v.n.
                                        result = v.o;
                                        break reportResult;
                                    } catch (Exception e) {
                                        break notConnected;
                                    }
                                    // After the launch, breaking to finished skips client.a, so no
                                    // result is reported from this path.
                                    result = v.m;
                                    break finished;
                                }
                            }
                            // Reached either when client.a() was false or through break
                            // notConnected.
                            result = v.n;
                        }
                        // The single report point for input checks, timeouts, unsupported features
                        // and the not-connected case.
                        client.a(result);
                    }
                }
            }
        });

        // Start the service explicitly and bind to it
        this.startService(new Intent(this, ProxyService.class).setAction("com.obdatix.wifiobdproxy.START_SERVICE"));
        // The service was started before binding, so it is not tied only to this binding. That is
        // why onDestroy must call stopService separately when the proxy is idle.
        bindService(new Intent(this,
                        ProxyService.class),
                proxyConnection, BIND_AUTO_CREATE);

        // Set last, so the listener callbacks see every view field assigned.
        uiReady = true;
    }
}
