/*
 * Thread that reads its stream line by line and hands each line to the listener.
 */
package app.ssl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamPumper extends Thread {
    public interface LineListener {
        void onLine(String line);
    }

    public final InputStream input;
    public final LineListener listener;
    public volatile boolean stopped;

    public StreamPumper(InputStream input, LineListener listener) {
        this.input = input;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The reader is closed on exit, and closing it closes the input stream too.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
            String line;
            // stopped is checked only between lines, so a blocked readLine keeps the thread alive
            // until a line arrives or the stream ends. An IOException ends the loop silently.
            while (!stopped && (line = reader.readLine()) != null) {
                listener.onLine(line);
            }
        } catch (IOException ignored) {
        }
    }
}
