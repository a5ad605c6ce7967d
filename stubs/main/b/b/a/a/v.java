package b.b.a.a;

/** Stand-in for the billing library's fixed results, shrunk. */
public class v {
    /** BILLING_UNAVAILABLE: no store, or it refused the bind. */
    public static final g c = a(3, "Billing service unavailable on device.");
    /** DEVELOPER_ERROR: setup already in progress. */
    public static final g d = a(5, "Client is already in the process of connecting to billing service.");
    /** FEATURE_NOT_SUPPORTED: extra params for the buy intent. */
    public static final g h = a(-2, "Client does not support extra params.");
    /** DEVELOPER_ERROR: no SKU. */
    public static final g k = a(5, "SKU can't be null.");
    /** DEVELOPER_ERROR: no SKU type. */
    public static final g l = a(5, "SKU type can't be null.");
    /** OK. */
    public static final g m = a(0, "");
    /** SERVICE_DISCONNECTED. */
    public static final g n = a(-1, "Service connection is disconnected.");
    /** SERVICE_TIMEOUT. */
    public static final g o = a(-3, "Timeout communicating with service.");
    /** FEATURE_NOT_SUPPORTED: subscriptions. */
    public static final g p = a(-2, "Client does not support subscriptions.");
    /** FEATURE_NOT_SUPPORTED: subscriptions update. */
    public static final g q = a(-2, "Client does not support subscriptions update.");

    /** A result with this code and message. */
    public static g a(int code, String message) {
        g.a_2 builder = g.a();
        builder.a = code;
        builder.b = message;
        return builder.a();
    }
}
