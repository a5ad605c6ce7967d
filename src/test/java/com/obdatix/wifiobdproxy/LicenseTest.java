/*
 * Checks the licence flow under Robolectric. Each test builds a Phone on free ports, seeds the
 * "license" preferences directly when it needs a past trial or confirmation, optionally installs a
 * Store, then launches MainActivity and checks the licence state, the buttons and, where it
 * matters, the proxy. tearDown stops the proxy that any test may have started.
 */
package com.obdatix.wifiobdproxy;

import static app.billing.LicenseManager.LicenseState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import app.billing.LicenseManager;

import com.android.billingclient.api.ProxyBillingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import store.Store;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone(ProxyTest.freePort(), ProxyTest.freePort());
    }

    @After
    public void tearDown() {
        phone.service.stopProxy();
    }

    SharedPreferences.Editor cache() {
        // Same file name and mode as LicenseCache.settings(), so what is written here is what
        // getLicenseState reads; commit() writes before launch() reads.
        return phone.app.getSharedPreferences("license", Context.MODE_PRIVATE).edit();
    }

    @Test
    public void freshInstallWithoutStoreIsInTrial() throws Exception {
        MainActivity screen = phone.launch();
        assertNull(screen.billingClient.client);
        // With no first_run stored, getLicenseState stores now, so the trial age is 0, below
        // TRIAL_PERIOD_MS.
        assertEquals(LICENSE_STATE_TRIAL, screen.licenseState);
        assertTrue(screen.startButton.isEnabled());
        assertTrue(screen.startTorqueButton.isEnabled());
        assertEquals(View.VISIBLE, screen.purchaseButton.getVisibility());
        phone.press("Start");
        phone.await("Proxy started");
    }

    @Test
    public void pastTheTrialTheServiceRefusesToStart() {
        // first_run is TRIAL_PERIOD_MS plus 1000 ms back, so the trial age is at least 14 days and
        // 1 s, not below TRIAL_PERIOD_MS. With no purchase_confirmed key, the state is EXPIRED.
        cache().putLong("first_run", System.currentTimeMillis() - LicenseManager.TRIAL_PERIOD_MS - 1000).commit();
        MainActivity screen = phone.launch();
        assertEquals(LICENSE_STATE_EXPIRED, screen.billingClient.getLicenseState());
        assertFalse(screen.startButton.isEnabled());
        phone.press("Start");
        // Checks the service and the screen text after the press, not only the disabled button.
        assertFalse(phone.service.proxyRunning);
        assertEquals("Proxy idle", phone.screenText());
    }

    @Test
    public void withTheStoreResumeSetsUpAndAsksForPurchases() throws Exception {
        // A stale confirmation: the store is asked again, and it owns nothing.
        cache().putLong("purchase_confirmed", System.currentTimeMillis() - LicenseManager.CACHE_PERIOD_MS - 1000).commit();
        new Store().install();
        MainActivity screen = phone.launch();
        assertNotNull(screen.billingClient.client);
        assertEquals(LicenseManager.LICENSE_SKU, screen.billingClient.skuDetails.b.getString("productId"));
        // The confirmation is CACHE_PERIOD_MS + 1000 ms old, so isValid is false. The store's list
        // lacks LICENSE_SKU, so record(false) removes the key and the state falls back to the
        // trial.
        assertEquals(LICENSE_STATE_TRIAL, screen.licenseState);
        assertEquals(View.VISIBLE, screen.purchaseButton.getVisibility());
    }

    @Test
    public void unpaidPurchaseLeavesTheTrial() throws Exception {
        Store store = new Store().install();
        MainActivity screen = phone.launch();
        phone.press("Purchase");
        Intent started = shadowOf(phone.app).peekNextStartedActivity();
        assertEquals(ProxyBillingActivity.class.getName(), started.getComponent().getClassName());
        PendingIntent buyIntent = started.getParcelableExtra("BUY_INTENT");
        assertEquals(LicenseManager.LICENSE_SKU, shadowOf(buyIntent).getSavedIntent().getStringExtra("productId"));
        phone.buy(store);
        // LicenseManager.a records only on code 0 with LICENSE_SKU in the list, so this answer
        // leaves the trial in place.
        assertEquals(LICENSE_STATE_TRIAL, screen.licenseState);
        assertEquals(View.VISIBLE, screen.purchaseButton.getVisibility());
    }

    @Test
    public void paidPurchaseIsPurchasedAndTheCacheHoldsWithoutTheStore() throws Exception {
        Store store = new Store() {
            @Override
            public Intent answer(Intent buyRequest) {
                // Marks the requested product as owned and replies code 0 with every owned
                // product, so the purchases-updated listener sees LICENSE_SKU and records it.
                owned.add(buyRequest.getStringExtra("productId"));
                return new Intent().putExtra("RESPONSE_CODE", 0)
                        .putStringArrayListExtra("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
            }
        }.install();
        MainActivity screen = phone.launch();
        phone.press("Purchase");
        phone.buy(store);
        assertEquals(LICENSE_STATE_PURCHASED, screen.licenseState);
        assertEquals(View.GONE, screen.purchaseButton.getVisibility());

        MainActivity next = phone.launch();
        // The confirmation is seconds old, well inside CACHE_PERIOD_MS. The second screen has no
        // client, yet still reads PURCHASED from the cached purchase_confirmed.
        assertNull(next.billingClient.client);
        assertEquals(LICENSE_STATE_PURCHASED, next.licenseState);
        assertEquals(View.GONE, next.purchaseButton.getVisibility());
    }
}
