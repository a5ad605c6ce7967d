package app.billing;

import android.content.Context;
import android.content.SharedPreferences;

import b.b.a.a.d;
import b.b.a.a.g;
import b.b.a.a.j;
import b.b.a.a.m;

import java.util.List;

/**
 * The app's licence: purchased once the store confirmed the licence product as owned, else a
 * trial for TRIAL_PERIOD_MS from the first run, else expired. The first-run time and the store's
 * last confirmation live in the app's SharedPreferences (the licence cache), so an instance that
 * never talks to the store, like the service's, answers from them. It is the billing client's
 * purchases-updated listener.
 */
public class LicenseManager implements m {

    public enum LicenseState {
        LICENSE_STATE_EXPIRED,
        LICENSE_STATE_TRIAL,
        LICENSE_STATE_PURCHASED
    }

    public static final String LICENSE_SKU = "proxy_license";
    public static final long TRIAL_PERIOD_MS = 14L * 24 * 60 * 60 * 1000;
    /** How long the store's confirmation stands before the store is asked again. */
    public static final long CACHE_PERIOD_MS = 3L * 24 * 60 * 60 * 1000;
    static final String KEY_FIRST_RUN = "first_run";
    static final String KEY_CONFIRMED = "purchase_confirmed";

    /** Built in field initializers: used only once the context is attached. */
    public final Context context;
    public final LicenseListener listener;
    /** The billing client once set up, else null. */
    public d client = null;
    /** The licence product's details from the store. */
    public j skuDetails = null;
    public final LicenseCache licenseCache = new LicenseCache();

    public LicenseManager(Context context, LicenseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The licence cache. */
    public class LicenseCache {
        public SharedPreferences settings() {
            return context.getSharedPreferences("license", Context.MODE_PRIVATE);
        }

        /** True while the store's confirmation of the purchase is younger than CACHE_PERIOD_MS. */
        public boolean isValid() {
            long age = System.currentTimeMillis() - settings().getLong(KEY_CONFIRMED, 0);
            return age >= 0 && age < CACHE_PERIOD_MS;
        }
    }

    public LicenseState getLicenseState() {
        SharedPreferences settings = licenseCache.settings();
        long now = System.currentTimeMillis();
        if (!settings.contains(KEY_FIRST_RUN)) {
            settings.edit().putLong(KEY_FIRST_RUN, now).apply();
        }
        if (settings.getLong(KEY_CONFIRMED, 0) != 0) {
            return LicenseState.LICENSE_STATE_PURCHASED;
        }
        long trial = now - settings.getLong(KEY_FIRST_RUN, now);
        return trial >= 0 && trial < TRIAL_PERIOD_MS
                ? LicenseState.LICENSE_STATE_TRIAL : LicenseState.LICENSE_STATE_EXPIRED;
    }

    /** Tells the listener; the state comes from the cache and the trial. */
    public void applyCachedLicense() {
        if (listener != null) {
            listener.onLicenseChanged();
        }
    }

    /** Asks the store, through the connected client, whether the licence product is owned. */
    public void queryPurchases() {
        List<String> owned = client.b("inapp");
        if (owned != null) {
            record(owned.contains(LICENSE_SKU));
        }
        applyCachedLicense();
    }

    /** A purchase carrying the licence product makes it owned; others leave the state. */
    @Override
    public void a(g result, List<String> skus) {
        if (result.a == 0 && skus != null && skus.contains(LICENSE_SKU)) {
            record(true);
            applyCachedLicense();
        }
    }

    void record(boolean owned) {
        SharedPreferences.Editor editor = licenseCache.settings().edit();
        if (owned) {
            editor.putLong(KEY_CONFIRMED, System.currentTimeMillis());
        } else {
            editor.remove(KEY_CONFIRMED);
        }
        editor.apply();
    }
}
