package b.b.a.b;

import android.os.Bundle;
import android.util.Log;

/** Stand-in for the billing library's log and bundle helpers, under its shrunk name. */
public class a_2 {
    /** Logs a verbose message. */
    public static void a(String tag, String msg) {
        if (Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, msg);
        }
    }

    /** Logs a warning. */
    public static void b(String tag, String msg) {
        Log.w(tag, msg);
    }

    /** The store's response code in a bundle: 6 (error) without a bundle, 0 without a code. */
    public static int b(Bundle bundle, String tag) {
        if (bundle == null) {
            b(tag, "Unexpected null bundle received!");
            return 6;
        }
        return bundle.getInt("RESPONSE_CODE", 0);
    }

    /** The store's debug message in a bundle, or "". */
    public static String a(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
    }
}
