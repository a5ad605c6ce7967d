package app.obdproxy;

import android.os.Binder;

/** The proxy service's bound interface. */
public interface IProxyService {
    void registerCallback(ProxyServiceCallback cbk);

    void unregisterCallback(ProxyServiceCallback cbk);

    /** The ordinal of the current {@link ProxyStatus.ProxyState}. */
    int getStatus();

    /**
     * The binder the service returns from onBind. The screen runs in the service's process, so it
     * is a local binder that the connection casts back to this interface.
     */
    abstract class ProxyServiceStub extends Binder implements IProxyService {
    }
}
