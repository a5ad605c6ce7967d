package app.obdproxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The proxy: listens on the proxy port and, one client at a time, connects the client to the WiFi
 * OBD adapter and passes bytes both ways until either side closes. The ports and the adapter's
 * address come from the app's default SharedPreferences, with the defaults below.
 */
public class ProxyServer implements Runnable {
    public static final String KEY_PROXY_PORT = "proxy_port";
    public static final String KEY_OBD_ADDRESS = "obd_address";
    public static final String KEY_OBD_PORT = "obd_port";
    public static final int DEFAULT_PROXY_PORT = 35000;
    /** The address WiFi OBD adapters commonly have. */
    public static final String DEFAULT_OBD_ADDRESS = "192.168.0.10";
    public static final int DEFAULT_OBD_PORT = 35000;
    public static final int CONNECT_TIMEOUT_MS = 5000;

    public final Context context;
    public final StateListener listener;
    public final SharedPreferences settings;
    public volatile ServerSocket serverSocket;
    public volatile Socket clientSocket;
    public volatile Socket obdSocket;

    /** Opens the server socket at once, so that a stop that comes before run() still closes it. */
    public ProxyServer(Context context, StateListener listener) {
        this.context = context;
        this.listener = listener;
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            serverSocket = new ServerSocket(settings.getInt(KEY_PROXY_PORT, DEFAULT_PROXY_PORT));
        } catch (IOException e) {
            Log.e("OBDProxy", "listen " + e);
        }
    }

    @Override
    public void run() {
        if (serverSocket == null) {
            return;
        }
        listener.onStateChanged(ProxyStatus.ProxyState.STATE_STARTED);
        // Ends when stopProxy closes the server socket.
        while (true) {
            try {
                clientSocket = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            listener.onStateChanged(ProxyStatus.ProxyState.STATE_CLIENT_CONNECTED);
            listener.onStateChanged(ProxyStatus.ProxyState.STATE_OBD_CONNECTING);
            try {
                obdSocket = new Socket();
                bindToWifi(obdSocket);
                obdSocket.connect(new InetSocketAddress(
                        settings.getString(KEY_OBD_ADDRESS, DEFAULT_OBD_ADDRESS),
                        settings.getInt(KEY_OBD_PORT, DEFAULT_OBD_PORT)), CONNECT_TIMEOUT_MS);
                listener.onStateChanged(ProxyStatus.ProxyState.STATE_OBD_CONNECTED);
                Thread fromObd = new Thread(() -> relay(obdSocket, clientSocket));
                fromObd.start();
                relay(clientSocket, obdSocket);
                fromObd.join();
            } catch (IOException | InterruptedException e) {
                Log.e("OBDProxy", "obd " + e);
            }
            closeSockets();
            listener.onStateChanged(ProxyStatus.ProxyState.STATE_CLIENT_DISCONNECTED);
        }
    }

    /** The adapter sits on a WiFi network that the default route may not reach. */
    void bindToWifi(Socket socket) throws IOException {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : connectivity.getAllNetworks()) {
            NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                network.bindSocket(socket);
                return;
            }
        }
    }

    /** Copies one way until that side closes, then closes both, which ends the other way too. */
    void relay(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[1024];
            for (int count; (count = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, count);
                out.flush();
            }
        } catch (IOException e) {
            // a closed socket ends the relay
        }
        closeSockets();
    }

    public void closeSockets() {
        for (Socket socket : new Socket[]{clientSocket, obdSocket}) {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
