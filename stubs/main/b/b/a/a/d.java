package b.b.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ResultReceiver;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stand-in for the store's billing client library's client, shrunk. It binds the store's billing
 * service (see the app's setup in MainActivity.onResume), reads the features the store supports,
 * asks it for buy intents, product details and owned products, and hands purchase answers to the
 * purchases-updated listener.
 */
public class d {
    /** Connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int a = 0;
    /** The library version the store is told. */
    public final String b_4;
    /** The broadcast manager with the purchases-updated receiver. */
    public final x d_3;
    /** The application context. */
    public final Context e;
    /** Child directed, under age of consent: passed on with reward products. */
    public final int f;
    public final int g;
    /** The store's billing service once connected. */
    public IInAppBillingService h;
    /** The connection to the store's service. */
    public a_2 i;
    /** The store supports subscriptions, subscription updates, extra buy params. */
    public boolean j;
    public boolean k;
    public boolean l;
    /** Pending purchases: enabled by the app, supported by the store. */
    public final boolean n;
    public boolean r;
    /** The account name passed to the store, if any. */
    public String t;
    /** Receives ProxyBillingActivity's answers. */
    public final ResultReceiver u;
    /** Runs the store's calls. */
    final ExecutorService s = Executors.newCachedThreadPool();
    final Handler c = new Handler(Looper.getMainLooper());

    public d(String version, boolean enablePendingPurchases, int childDirected, Context context,
            m listener, int underAgeOfConsent) {
        b_4 = version == null ? "2.1.0" : version;
        n = enablePendingPurchases;
        f = childDirected;
        g = underAgeOfConsent;
        e = context.getApplicationContext();
        d_3 = new x(e, listener);
        u = new ResultReceiver(c) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                d_3.b.a(resultCode, resultData);
            }
        };
    }

    /** Ready: connected to the store's service. */
    public boolean a() {
        return a == 2 && h != null && i != null;
    }

    /** Runs a store call; past the timeout it is cancelled and onTimeout runs. */
    public Future a(Callable callable, long timeout, Runnable onTimeout) {
        Future future = s.submit(callable);
        c.postDelayed(() -> {
            if (!future.isDone() && future.cancel(true) && onTimeout != null) {
                onTimeout.run();
            }
        }, timeout);
        return future;
    }

    /** Reports a purchase flow's result to the purchases-updated listener. */
    public void a(g result) {
        d_3.b.a.a(result, null);
    }

    /** The products of a type the user owns, or null when the store can't tell. */
    public List<String> b(String type) {
        try {
            Bundle owned = a() ? h.getPurchases(3, e.getPackageName(), type, null) : null;
            return b.b.a.b.a_2.b(owned, "BillingClient") == 0
                    ? owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST") : null;
        } catch (RemoteException ex) {
            return null;
        }
    }

    /** A product's details from the store, or null. */
    public j d(String type, String sku) {
        try {
            Bundle skus = new Bundle();
            skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(Collections.singletonList(sku)));
            Bundle details = a() ? h.getSkuDetails(3, e.getPackageName(), type, skus) : null;
            List<String> list = details == null ? null : details.getStringArrayList("DETAILS_LIST");
            return list == null || list.isEmpty() ? null : new j(list.get(0));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The connection to the store's billing service: keeps its binder, reads what billing the
     * store supports into the feature flags and reports the setup result.
     */
    public class a_2 implements ServiceConnection {
        final e listener;
        /** Runs when the store's service goes away; may be null. */
        final Runnable onDisconnected;

        public a_2(e listener, Runnable onDisconnected) {
            this.listener = listener;
            this.onDisconnected = onDisconnected;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            h = (IInAppBillingService) binder;
            String packageName = e.getPackageName();
            g result = v.m;
            try {
                r = h.isBillingSupported(9, packageName, "inapp") == 0;
                l = r || h.isBillingSupported(6, packageName, "inapp") == 0;
                k = h.isBillingSupported(5, packageName, "subs") == 0;
                j = k || h.isBillingSupported(3, packageName, "subs") == 0;
                if (h.isBillingSupported(3, packageName, "inapp") != 0) {
                    result = v.c;
                }
            } catch (RemoteException ex) {
                result = v.n;
            }
            a = result == v.m ? 2 : 0;
            listener.a(result);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            h = null;
            a = 0;
            if (onDisconnected != null) {
                onDisconnected.run();
            }
        }
    }
}
