package app.billing;

/** Told when the bound proxy service's state may have changed. */
public interface ProxyUiListener {
    void onProxyStateChanged();
}
