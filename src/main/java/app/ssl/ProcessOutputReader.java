package app.ssl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ProcessOutputReader extends Thread {
    public interface OutputListener {
        void onOutput(String line);
    }

    public final InputStream input;
    public final OutputListener listener;
    public volatile boolean stopped;

    public ProcessOutputReader(InputStream input, OutputListener listener) {
        this.input = input;
        this.listener = listener;
    }

    @Override
    public void run() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
            String line;
            while (!stopped && (line = reader.readLine()) != null) {
                listener.onOutput(line);
            }
        } catch (IOException ignored) {
        }
    }
}
