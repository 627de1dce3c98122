package app.tunnel;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalProxyServerTest {
    @Test
    public void answersALocalClientAndCloses() throws Exception {
        LocalProxyServer server = new LocalProxyServer();
        server.start();
        for (int i = 0; i < 100 && (server.serverSocket == null || !server.serverSocket.isBound()); i++) Thread.sleep(20);
        // a client that closes before sending anything doesn't stop the server
        new Socket(InetAddress.getLoopbackAddress(), server.serverSocket.getLocalPort()).close();
        try (Socket client = new Socket(InetAddress.getLoopbackAddress(), server.serverSocket.getLocalPort())) {
            client.getOutputStream().write("GET / HTTP/1.1\r\n\r\n".getBytes());
            client.setSoTimeout(5000);
            // the hidden answer reads as empty: the server closes the connection after the first line
            assertEquals(-1, client.getInputStream().read());
        }
        server.running = false;
        server.serverSocket.close();
    }

    @Test
    public void relayCopiesBothWays() throws Exception {
        try (ServerSocket upstream = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             ServerSocket local = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Socket app = new Socket(InetAddress.getLoopbackAddress(), local.getLocalPort());
            Socket appSide = local.accept();
            Socket proxySide = new Socket(InetAddress.getLoopbackAddress(), upstream.getLocalPort());
            Socket remote = upstream.accept();
            RelayThread.relay(appSide, proxySide, "1024", "1024", false);
            app.getOutputStream().write("ping".getBytes());
            byte[] buffer = new byte[4];
            InputStream in = remote.getInputStream();
            assertEquals(4, in.readNBytes(buffer, 0, 4));
            assertEquals("ping", new String(buffer));
            // a non-200 status line is replaced by the (hidden, empty) answer: nothing reaches the app
            remote.getOutputStream().write("HTTP/1.1 403 Forbidden\r\n".getBytes());
            Thread.sleep(200);
            remote.getOutputStream().write("HTTP/1.1 200 OK\r\n".getBytes());
            byte[] down = new byte[17];
            assertEquals(17, app.getInputStream().readNBytes(down, 0, 17));
            assertEquals("HTTP/1.1 200 OK\r\n", new String(down));
            // the app closing its side ends the relay, which closes the upstream side too
            app.close();
            remote.setSoTimeout(5000);
            assertEquals(-1, remote.getInputStream().read());
            remote.close();
        }
    }
}
