package device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a WiFi OBD adapter (an ELM327 on the car's diagnostic port), on a loopback port:
 * each command line (ending in \r) gets a reply made from the command, then the > prompt. Not the
 * device: no car behind it. Runs and tests start it in-process; alone:
 * {@code java stubs/test/device/ObdAdapter.java PORT}.
 */
public class ObdAdapter implements Runnable {
    public final ServerSocket server;

    public ObdAdapter(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                InputStream in = client.getInputStream();
                OutputStream out = client.getOutputStream();
                StringBuilder line = new StringBuilder();
                for (int c; (c = in.read()) != -1; ) {
                    if (c == '\r') {
                        out.write((reply(line.toString()) + "\r\r>").getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                        line.setLength(0);
                    } else if (c != '\n') {
                        line.append((char) c);
                    }
                }
            } catch (IOException e) {
                // the client left; wait for the next
            }
        }
    }

    /** AT commands answer OK (ATZ the version); a mode 01-09 request answers mode + 0x40, the PID and two data bytes. */
    static String reply(String command) {
        String cmd = command.replace(" ", "").toUpperCase();
        if (cmd.equals("ATZ")) {
            return "ELM327 v1.5";
        }
        if (cmd.startsWith("AT")) {
            return "OK";
        }
        if (cmd.matches("0[1-9][0-9A-F]{2}")) {
            return "4" + cmd.charAt(1) + " " + cmd.substring(2) + " 00 00";
        }
        return "?";
    }

    public static void main(String[] args) throws Exception {
        ObdAdapter adapter = new ObdAdapter(Integer.parseInt(args[0]));
        System.out.println("OBD adapter stand-in on 127.0.0.1:" + adapter.port());
        Thread.currentThread().join();
    }
}
