/*
 * Runs a TCP server on a port chosen by the system, logs that port, and answers each accepted
 * client with one fixed decoded string before closing the connection. Clients are served one at a
 * time on this thread. The running flag is checked only before each accept, and accept blocks
 * until a client arrives.
 */
package app.tunnel;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import app.util.Strings;

public class LocalProxyServer extends Thread {
    public boolean running = true;
    public ServerSocket serverSocket;
    public Socket clientSocket;

    @Override
    public void run() {
        try {

            // SO_REUSEADDR is set before bind; it has no effect if set afterwards.
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            // Port 0 asks the system for any free port, and getLocalPort then reports the port
            // actually bound.
            serverSocket.bind(new InetSocketAddress(0));
            Log.i(Strings.decode("", ""), Strings.decode("", "") + serverSocket.getLocalPort());

            while (running) {
                try {
                    clientSocket = serverSocket.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                    // The first line received triggers the reply and closes the socket, so the
                    // next readLine fails and control moves to the catch below; each client
                    // therefore gets one reply.
                    while (in.readLine() != null) {
                        OutputStream out = clientSocket.getOutputStream();
                        out.write(Strings.decode("", "").getBytes());
                        out.flush();
                        if (!clientSocket.isClosed()) {
                            clientSocket.close();
                        }
                    }
                    // Reached only when the client closes its side before sending a full line.
                    clientSocket.close();

                } catch (Exception err) {
                    // Tries to send the same reply when the failure came before it was written; on
                    // an already closed socket getOutputStream throws, and that error is ignored.
                    try {
                        OutputStream out = clientSocket.getOutputStream();
                        out.write(Strings.decode("", "").getBytes());
                        out.flush();
                        if (!clientSocket.isClosed()) {
                            clientSocket.close();
                        }
                    } catch (Exception ignored) {

                    }

                }
            }
        } catch (Exception err) {
            // Errors that end the whole server, such as a failed bind, are only logged before the
            // thread ends.
            Log.i(Strings.decode("", ""), err.getMessage());
        }
        super.run();
    }
}
