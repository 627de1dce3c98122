/*
 * Launches a native binary bundled with the app, passing it a JSON config built from stored
 * settings, and reacts to its output. run fills the credentials into a config template, resolves
 * the host in one field to its first IPv4 address, writes the result to a file, starts the
 * process, and waits for it to exit. A listener checks each piece of output against decoded
 * markers: one reports a failure and sends a check request to a server, and another starts
 * TunnelRunnable on a new thread. interrupt tears down the reader threads, the process, the
 * request queue, and the config file.
 */
package app.tunnel;

import app.ssl.PrefStore;
import app.ssl.ProcessOutputReader;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.relaxtunnel.vpn.R;

import java.io.File;
import java.io.PrintWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import master.ds.app.service.UDPService;

import org.json.JSONException;
import org.json.JSONObject;

import app.vpn.ConnectState;
import app.vpn.ServiceRegistry;

import app.util.Strings;

public class TunnelThread extends Thread {
    public PrefStore settings;
    public File configFile;
    public ProcessOutputReader stdoutReader, stderrReader;
    public Process process;
    public Context context;
    public UDPService udpService;
    public RequestQueue checkQueue;


    @Override
    public void interrupt() {
        // The stopped flag is set before the reader thread is interrupted, and the field is
        // cleared so a second interrupt call skips it.
        if (this.stdoutReader != null) {
            this.stdoutReader.stopped = true;
            this.stdoutReader.interrupt();
            this.stdoutReader = null;
        }
        if (this.stderrReader != null) {
            this.stderrReader.stopped = true;
            this.stderrReader.interrupt();
            this.stderrReader = null;
        }
        if (this.process != null) {
            this.process.destroy();
            this.process = null;
        }
        if (this.checkQueue != null) {
            // Cancels pending check requests; the queue reference is kept.
            this.checkQueue.stop();
        }
        if (this.configFile != null && this.configFile.exists()) {
            this.configFile.delete();
        }
        super.interrupt();
    }

    @Override
    public void run() {
        String template = this.settings.getConf();
        String placeholder = Strings.decode("", "");
        String username;
        // Stored credentials come from the shared static preferences; otherwise they come from the
        // PrefStore getters.
        if (this.settings.useStoredCredentials()) {
            username = PrefStore.prefs.getString(Strings.decode("", ""), "");
        } else {
            username = this.settings.getUsername();
        }
        String separator = Strings.decode("", "");
        String password;
        if (this.settings.useStoredCredentials()) {
            password = PrefStore.prefs.getString(Strings.decode("", ""), "");
        } else {
            password = this.settings.getPassword();
        }
        // Replaces every occurrence of the placeholder with username, separator and password
        // joined together.
        String args = template.replace(placeholder, username + separator + password);
        try {
            // If the filled template is not valid JSON, this block is skipped and the raw text is
            // written to the file as it is.
            JSONObject conf = new JSONObject(args);
            // The field value is split on a decoded separator: for a value "A<sep>B", A is the
            // host to resolve and B is kept unchanged for the rebuild at the put below.
            String remote = conf.getString(Strings.decode("", "")).split(Strings.decode("", ""))[0];
            InetAddress[] addresses = new InetAddress[0];
            try {
                // A failed lookup leaves the array empty, so remote keeps the host name.
                addresses = InetAddress.getAllByName(remote);
            } catch (UnknownHostException err) {
                err.printStackTrace();
            }
            // Prefer the first IPv4 address of the host; keep the host name if there is none
            Inet4Address address = null;
            for (InetAddress inetAddress : addresses) {
                if (inetAddress instanceof Inet4Address) {
                    address = (Inet4Address) inetAddress;
                    break;
                }
            }
            if (address != null) {
                remote = address.getHostAddress();
            }
            // Writes the field back as the resolved address, the separator, and the original
            // second part.
            conf.put(Strings.decode("", ""), remote + Strings.decode("", "") + conf.getString(Strings.decode("", "")).split(Strings.decode("", ""))[1]);
            args = conf.toString();
            settings.putRemote(remote);
        } catch (JSONException ignored) {
        }
        // Always the same file name in the app's private files directory, so each run overwrites
        // the previous config.
        this.configFile = new File(this.context.getFilesDir().getPath(), Strings.decode("", ""));
        PrintWriter writer;
        boolean error = false;
        try {
            writer = new PrintWriter(this.configFile);
            writer.println(args);
            writer.flush();
            writer.close();
        } catch (Exception err) {
            err.printStackTrace();
            error = true;
        }
        if (error) {
            // interrupt is reused here to clean up before run returns without starting the
            // process.
            this.interrupt();
            return;
        }
        String binaryPath = new File(this.context.getApplicationInfo().nativeLibraryDir, Strings.decode("", "")).getAbsolutePath();
        // The command is the binary, two decoded arguments, and the config file path.
        String[] command = new String[]{binaryPath, Strings.decode("", ""), Strings.decode("", ""), this.configFile.getAbsolutePath()};
        ProcessOutputReader.OutputListener listener = input -> {
            // Markers are tested in order, and only the first one that matches is acted on.
            if (input.contains(Strings.decode("", ""))) {
                ServiceRegistry.showMessage(Strings.decode("", ""), Strings.decode("", ""), R.string.app_name, ConnectState.FAILED);
                String format = Strings.decode("", "");
                String user = this.settings.getUsername();
                this.settings.getPassword();
                // The URL format is filled with the username, a Settings.Secure value for this
                // device, and the device model.
                String url = String.format(format, user, Settings.Secure.getString(this.context.getContentResolver(), Strings.decode("", "")), Build.MODEL);
                // The queue is created on first use and reused for later checks.
                if (this.checkQueue == null) {
                    this.checkQueue = Volley.newRequestQueue(this.context);
                }
                this.checkQueue.add(new StringRequest(url, new TunnelResponseHandler(this), new TunnelErrorHandler(this)));
            } else if (input.contains(Strings.decode("", "")) || input.contains(Strings.decode("", ""))) {

            } else if (input.contains(Strings.decode("", ""))) {
                new Thread(new TunnelRunnable(this)).start();
            } else if (input.contains(Strings.decode("", ""))) {
                // Leaves only this listener call; the process and the readers keep running.
                return;
            }
        };
        ProcessBuilder processBuilder = new ProcessBuilder();
        try {
            // With redirectErrorStream(true), stderr is merged into stdout, so the stream given to
            // the second reader carries no output.
            this.process = processBuilder.command(command).redirectErrorStream(true).start();
            this.stdoutReader = new ProcessOutputReader(this.process.getInputStream(), listener);
            this.stderrReader = new ProcessOutputReader(this.process.getErrorStream(), listener);
            this.stdoutReader.stopped = false;
            this.stdoutReader.start();
            this.stderrReader.stopped = false;
            this.stderrReader.start();
            // Blocks this thread until the process exits; an interrupt or any start failure ends
            // run silently.
            this.process.waitFor();
        } catch (Exception ignored) {

        }
    }

    public TunnelThread(Context context, UDPService service) {
        this.context = context;
        this.udpService = service;
        this.settings = new PrefStore(context);
    }
}
