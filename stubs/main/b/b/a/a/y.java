package b.b.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the billing library's purchases-updated receiver, shrunk: hands the store's
 * answers (a response code and the bundle with the owned products) to the app's listener.
 */
public class y extends BroadcastReceiver {
    /** The app's purchases-updated listener. */
    public final m a;
    /** Registered for the store's broadcasts. */
    public boolean b_4;
    /** The manager that holds this receiver. */
    public final x c;

    public y(x c, m a) {
        this.c = c;
        this.a = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        a(b.b.a.b.a_2.b(extras, "BillingClient"), extras);
    }

    /** One store answer for the listener. */
    public void a(int code, Bundle answer) {
        a.a(v.a(code, b.b.a.b.a_2.a(answer, "BillingClient")),
                answer == null ? null : answer.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
    }
}
