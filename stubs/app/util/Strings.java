// Stand-in: the second name of util.Strings, which resolves to it.
package app.util;

public class Strings extends util.Strings {
}
