package b.b.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

/** Stand-in, shrunk: asks the store for a buy intent with extra params. */
public class o implements Callable<Bundle> {
    final d a;
    final int b;
    final String c;
    final String d;
    final Bundle e;

    public o(d client, int apiVersion, String sku, String type, Bundle extras) {
        a = client;
        b = apiVersion;
        c = sku;
        d = type;
        e = extras;
    }

    @Override
    public Bundle call() throws Exception {
        return a.h.getBuyIntentExtraParams(b, a.e.getPackageName(), c, d, null, e);
    }
}
