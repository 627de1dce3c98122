/*
 * Only declares the callback used to show or hide a dialog.
 */
package app.ssl;

public class RemoteConfigTask {
    public interface ConfigCallback {
        void showDialog(boolean shouldShow, String message);
    }
}
