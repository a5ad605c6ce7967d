package app.billing;

import b.b.a.a.d;
import b.b.a.a.e;
import b.b.a.a.g;

/**
 * The billing client's setup listener. Once set up, the manager keeps the client, the licence
 * product's details and the store's word on the purchase; otherwise the licence stays what the
 * cache and the trial give.
 */
public class PurchaseQueryCallback implements e {
    public final LicenseManager manager;
    public final d client;

    public PurchaseQueryCallback(LicenseManager manager, d client) {
        this.manager = manager;
        this.client = client;
    }

    @Override
    public void a(g result) {
        if (result.a == 0) {
            manager.client = client;
            manager.skuDetails = client.d("inapp", LicenseManager.LICENSE_SKU);
            manager.queryPurchases();
        } else {
            manager.applyCachedLicense();
        }
    }
}
