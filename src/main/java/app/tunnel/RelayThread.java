/*
 * Copies bytes in one direction between two sockets on its own thread, and relay starts a pair,
 * one for each direction, to form a two-way link. Buffer sizes arrive as decimal strings and are
 * parsed when the thread runs, with the upstream or downstream value chosen by direction. Upstream
 * chunks are forwarded unchanged. Downstream chunks whose first line starts with a decoded prefix
 * are read as an HTTP-style status line, and a status other than 200 is replaced by a fixed
 * decoded string. When either thread stops it closes both sockets, which also ends the other
 * thread's blocking read.
 */
package app.tunnel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import app.util.Strings;

public class RelayThread extends Thread {
    public Socket inSocket;
    public Socket outSocket;
    /**
     * True for the socket1-to-socket2 direction started by relay; this flag selects both the
     * buffer size and whether responses are inspected.
     */
    public boolean isUpstream;
    public String bufferSizeUpstream = Strings.decode("", "");
    public String bufferSizeDownstream = Strings.decode("", "");

    public RelayThread(Socket inSocket, Socket outSocket, boolean isUpstream, String bufferSizeUpstream, String bufferSizeDownstream, boolean rtl) {
        this.inSocket = inSocket;
        this.outSocket = outSocket;
        this.isUpstream = isUpstream;
        this.bufferSizeUpstream = bufferSizeUpstream;
        this.bufferSizeDownstream = bufferSizeDownstream;
    }

    /**
     * socket1's input is sent to socket2 upstream, and socket2's input comes back to socket1
     * downstream.
     */
    public static void relay(Socket socket1, Socket socket2, String bufferSizeUpstream, String bufferSizeDownstream, boolean rtl) {
        new RelayThread(socket1, socket2, true, bufferSizeUpstream, bufferSizeDownstream, rtl).start();
        new RelayThread(socket2, socket1, false, bufferSizeUpstream, bufferSizeDownstream, rtl).start();
    }

    @Override
    public final void run() {
        // For example, a size string of "8192" gives an 8192-byte buffer, so each read forwards at
        // most 8192 bytes.
        int bufferSize = Integer.parseInt(isUpstream ? this.bufferSizeUpstream : this.bufferSizeDownstream);
        byte[] buffer = new byte[bufferSize];
        try {
            int read;
            InputStream inputStream = this.inSocket.getInputStream();
            OutputStream outputStream = this.outSocket.getOutputStream();

            // End of stream (-1) leaves the loop, and the finally block closes both sockets.
            while ((read = inputStream.read(buffer)) != -1) {
                try {
                    // The text is built only for inspection; what gets forwarded is always the raw
                    // bytes in buffer.
                    String data = new String(buffer, 0, read);
                    if (!isUpstream) {
                        String[] lines = data.split("\r\n");
                        if (lines[0].startsWith(Strings.decode("", ""))) {
                            Strings.decode("", "");
                            // Uses fixed offsets of a status line: for "HTTP/1.1 403 Forbidden",
                            // characters 9 to 11 give 403 and the text from index 13 gives
                            // "Forbidden". A shorter first line throws here and is handled by the
                            // catch below.
                            int code = Integer.parseInt(lines[0].substring(9, 12));
                            String message = lines[0].substring(13);
                            String.format(Strings.decode("", ""), String.valueOf(code), message);
                            // A 200 chunk is forwarded whole, headers and any body bytes in the
                            // same read; for any other code the whole chunk is replaced.
                            if (code != 200) {
                                outputStream.write(Strings.decode("", "").getBytes());
                            } else {
                                outputStream.write(buffer, 0, read);
                            }

                        } else {
                            outputStream.write(buffer, 0, read);
                        }
                    } else {
                        outputStream.write(buffer, 0, read);
                    }
                    outputStream.flush();
                } catch (Exception err) {
                    try {
                        if (this.inSocket != null) {
                            this.inSocket.close();
                        }
                        if (this.outSocket != null) {
                            this.outSocket.close();
                        }
                    } catch (IOException ignored) {
                    }
                    return;
                } catch (Throwable err) {
                    // Errors that are not Exceptions also close both sockets, but the loop goes
                    // on; the next read on the closed socket then fails and ends the thread
                    // through the outer catch.
                    try {
                        if (this.inSocket != null) {
                            this.inSocket.close();
                        }
                        if (this.outSocket != null) {
                            this.outSocket.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (Exception ignored) {

        } finally {
            try {
                this.inSocket.close();
                this.outSocket.close();
            } catch (IOException ignored) {
            }
        }

    }
}
