package app.obdproxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** What a bound client registers with the proxy service to hear of state changes. */
public interface ProxyServiceCallback extends IInterface {
    void onServiceEvent() throws RemoteException;

    /** A callback living in the service's own process: its own binder. */
    abstract class Stub extends Binder implements ProxyServiceCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
