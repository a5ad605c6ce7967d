package app.obdproxy;

/** Told each state the proxy server passes through. */
public interface StateListener {
    void onStateChanged(ProxyStatus.ProxyState newState);
}
