/*
 * Checked I/O exception carrying only a message, for archive lookup failures.
 */
package app.archive;

import java.io.IOException;

public class ArchiveException extends IOException {
    public ArchiveException(String message) {
        super(message);
    }
}
