package b.b.a.a;

import android.os.Bundle;

import java.util.Collections;
import java.util.concurrent.Callable;

/** Stand-in, shrunk: asks the store for a buy intent that replaces the params' old SKU. */
public class n implements Callable<Bundle> {
    final d a;
    final f b;
    final String c;

    public n(d client, f params, String sku) {
        a = client;
        b = params;
        c = sku;
    }

    @Override
    public Bundle call() throws Exception {
        return a.h.getBuyIntentToReplaceSkus(5, a.e.getPackageName(),
                Collections.singletonList(b.c), c, "subs", null);
    }
}
