package app.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.obdproxy.IProxyService;
import app.obdproxy.ProxyServiceCallback;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The screen's connection to the proxy service: keeps the service's interface while bound and
 * tells the listener of every state change the service reports.
 */
public class ProxyServiceConnection implements ServiceConnection {
    /** Guards service and bound. */
    public final Lock lock = new ReentrantLock();
    public boolean bound = false;
    public IProxyService service = null;

    public final ProxyUiListener listener;
    public final ProxyServiceCallback callback = new ProxyServiceCallback.Stub() {
        @Override
        public void onServiceEvent() {
            listener.onProxyStateChanged();
        }
    };

    public ProxyServiceConnection(ProxyUiListener listener) {
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        lock.lock();
        try {
            service = (IProxyService) binder;
            bound = true;
            service.registerCallback(callback);
        } finally {
            lock.unlock();
        }
        // Shows the state the service is in now.
        listener.onProxyStateChanged();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        lock.lock();
        service = null;
        lock.unlock();
        listener.onProxyStateChanged();
    }
}
