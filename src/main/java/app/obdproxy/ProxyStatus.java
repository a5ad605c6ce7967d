package app.obdproxy;

import android.content.Context;

/** The proxy's current state, with the context its texts are read from. */
public class ProxyStatus {

    /** Clients read the state by ordinal: keep the order. */
    public enum ProxyState {
        STATE_IDLE,
        STATE_STARTED,
        STATE_CLIENT_CONNECTED,
        STATE_OBD_CONNECTING,
        STATE_OBD_CONNECTED,
        STATE_CLIENT_DISCONNECTED
    }

    public final Context context;
    public ProxyState state = ProxyState.STATE_IDLE;

    public ProxyStatus(Context context) {
        this.context = context;
    }
}
