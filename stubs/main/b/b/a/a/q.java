package b.b.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

/** Stand-in, shrunk: asks the store for a plain buy intent. */
public class q implements Callable<Bundle> {
    final d a;
    final String b;
    final String c;

    public q(d client, String sku, String type) {
        a = client;
        b = sku;
        c = type;
    }

    @Override
    public Bundle call() throws Exception {
        return a.h.getBuyIntent(3, a.e.getPackageName(), b, c, null);
    }
}
