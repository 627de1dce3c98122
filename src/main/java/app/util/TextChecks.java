/*
 * True only for a non-null string that holds a non-whitespace character; for example, null and
 * three spaces both give false.
 */
package app.util;

public class TextChecks {
    public static boolean hasText(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
