package com.android.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Stand-in for the billing library's purchase activity: launches the store's buy intent for a
 * result and sends the store's answer back to the billing client through result_receiver.
 */
public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            PendingIntent buyIntent = getIntent().getParcelableExtra("BUY_INTENT");
            try {
                startIntentSenderForResult(buyIntent.getIntentSender(), 100, new Intent(), 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                answer(6, null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without an answer from the store the purchase counts as cancelled (1).
        Bundle extras = data == null ? null : data.getExtras();
        answer(extras == null ? 1 : b.b.a.b.a_2.b(extras, "BillingClient"), extras);
    }

    private void answer(int code, Bundle extras) {
        ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
        receiver.send(code, extras);
        finish();
    }
}
