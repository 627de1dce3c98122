/*
 * Runs a native helper binary from the app's native library directory as a child process on its
 * own thread, passing connection details on the command line and then handing over the tun
 * descriptor through a filesystem local socket. run builds the command and starts two StreamPumper
 * threads that feed each output line through onLine to log. It then sends the descriptor with
 * sendFileDescriptor and blocks until the child exits. The process field is shared between run and
 * interrupt, which destroys the child to end that wait. listener must be assigned after
 * construction and is cast to ServiceBinder to report start and end.
 */
package app.route;

import app.ssl.StreamPumper;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

import util.Strings;
import binder.ServiceBinder;
import androidx.core.content.ContextCompat;

public class ProcessLauncherThread extends Thread implements StreamPumper.LineListener {

    /**
     * Set once at class load and appended after the native library directory path to form the
     * executable path.
     */
    public static final String binaryName;

    static {
        binaryName = Strings.decode("", "");
    }

    public Context context;
    public Process process;
    public ParcelFileDescriptor tunFd;
    public int portNumber;
    public String host;
    public String username;
    public String password;
    public String arguments;
    public String options;
    public boolean verbose;
    /**
     * The constructor does not set it. When non-null it must be a ServiceBinder, or the cast in
     * run throws ClassCastException; the first cast sits outside the try block.
     */
    public OutputListener listener;

    @Override
    public void run() {
        if (listener != null) ((ServiceBinder) listener).service.log(Strings.decode("", ""));
        try {
            String cmd = context.getApplicationInfo().nativeLibraryDir;
            StringBuilder sb = new StringBuilder();
            // With a null tunFd nothing is launched, and run goes straight to clearing process and
            // the closing log.
            if (tunFd != null) {
                File dataDirectory;
                // Context.getDataDir exists only from API 24, so older releases fall back to
                // ApplicationInfo.dataDir. A null dataDir makes new File(null, name) resolve the
                // name on its own.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dataDirectory = ContextCompat.Api24Impl.getDataDir(context);
                } else {
                    String dataDir = context.getApplicationInfo().dataDir;
                    dataDirectory = dataDir != null ? new File(dataDir) : null;
                }
                File socketFile = new File(dataDirectory, Strings.decode("", ""));
                // The socket file is created in advance if it is missing, and a failure is
                // rethrown with the canonical path so the log shows where it happened.
                try {
                    if (!socketFile.exists())
                        socketFile.createNewFile();
                } catch (IOException e) {
                    throw new IOException(Strings.decode("", "") + socketFile.getCanonicalPath());
                }
                // Runtime.exec(String) splits the command on whitespace, so a host, username,
                // password, arguments or options value containing spaces becomes several separate
                // arguments.
                sb.append(cmd + (Strings.decode("", "")) + binaryName);
                sb.append(Strings.decode("", "") + host);
                sb.append(Strings.decode("", "") + username);
                sb.append(Strings.decode("", "") + password);
                sb.append(Strings.decode("", "") + Integer.toString(portNumber));
                sb.append(Strings.decode("", "") + tunFd.getFd());
                sb.append(Strings.decode("", "") + socketFile.getAbsolutePath());
                sb.append(Strings.decode("", "") + Integer.toString(3));
                if (arguments != null) {
                    // The verbose flag is added only when arguments is non-null.
                    if (verbose) sb.append(Strings.decode("", ""));
                    sb.append(Strings.decode("", "") + arguments);
                }
                if (options != null) {
                    sb.append(Strings.decode("", "") + options);
                }

                process = Runtime.getRuntime().exec(sb.toString());
                // Both output streams are drained on their own threads so neither pipe fills up
                // and stalls the child.
                Thread outThread = new StreamPumper(process.getInputStream(), this);
                Thread errThread = new StreamPumper(process.getErrorStream(), this);
                outThread.start();
                errThread.start();

                // The descriptor is sent only after exec, so the started child has time to listen
                // on the socket path. On failure the child is destroyed and the IOException is
                // logged by the catch below.
                if (!sendFileDescriptor(tunFd, socketFile)) {
                    process.destroy();
                    throw new IOException(Strings.decode("", ""));
                }

                // Blocks until the child exits; an InterruptedException from this wait is caught
                // by the generic catch.
                process.waitFor();
            }
        } catch (IOException e) {
            log(Strings.decode("", "") + e);
        } catch (Exception e) {
            log(Strings.decode("", "") + e.getMessage());
        }
        // Cleared on every path out of the try so that a later interrupt finds no process to
        // destroy.
        process = null;
        if (listener != null) ((ServiceBinder) listener).service.log(Strings.decode("", ""));
    }

    public ProcessLauncherThread(
            Context context,
            ParcelFileDescriptor tunFd,
            int portNumber,
            String host,
            String username,
            String password,
            String arguments,
            String options,
            boolean verbose)
    {
        super();
        this.context = context;
        this.tunFd = tunFd;
        this.portNumber = portNumber;
        this.host = host;
        this.username = username;
        this.password = password;
        this.arguments = arguments;
        this.options = options;
        this.verbose = verbose;
    }

    @Override
    public void onLine(String line) {
        log(Strings.decode("", "") + line);
    }

    public final void log(String message) {
        Log.d(Strings.decode("", ""), message);
    }

    // Passes the tun descriptor to the native process over a local socket, retrying while it starts up.
    public final boolean sendFileDescriptor(ParcelFileDescriptor fd, File socketFile)
            throws InterruptedException
    {
        log(Strings.decode("", ""));
        // The counter runs from 10 down to 0, allowing up to 11 connect attempts 500 ms apart,
        // about 5.5 seconds, before false is returned.
        int cnt = 10;
        while (cnt >= 0) {
            try (LocalSocket client = new LocalSocket()) {
                client.connect(
                        new LocalSocketAddress(socketFile.getAbsolutePath(), LocalSocketAddress.Namespace.FILESYSTEM));
                // The descriptor travels as ancillary data on the next write, so the single byte
                // written below is what carries it.
                client.setFileDescriptorsForSend(new FileDescriptor[] {
                    fd.getFileDescriptor() });
                client.getOutputStream().write(42);
                client.shutdownOutput();
                client.close();
                return true;
            } catch (IOException e) {
                // An InterruptedException from this sleep propagates to run, where the generic
                // catch logs it.
                Thread.sleep(500);
                cnt--;
            }
        }
        return false;
    }

    @Override
    public synchronized void interrupt() {
        super.interrupt();
        Process current = process;
        if (current != null)
            current.destroy();
        process = null;
    }

    /**
     * Declares no methods; run treats the listener as a ServiceBinder and logs through its
     * service.
     */
    public interface OutputListener {
    }
}
