/*
 * StreamPumper subtype whose listener type marks the lines as process output.
 */
package app.ssl;

import java.io.InputStream;

public class ProcessOutputReader extends StreamPumper {
    public interface OutputListener extends LineListener {
    }

    public ProcessOutputReader(InputStream input, OutputListener listener) {
        super(input, listener);
    }
}
