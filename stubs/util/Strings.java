// Stand-in for the project's hidden-string decoder: it decodes nothing and returns its first argument.
package util;

public class Strings {
    public static String decode(String value, String key) {
        return value;
    }

    public static String text(String value, String key) {
        return value;
    }
}
