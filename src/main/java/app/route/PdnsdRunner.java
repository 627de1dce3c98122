/*
 * Runs a DNS proxy as a native child process on its own thread. run() renders a config file from a
 * raw resource template, launches the binary from the app's native library directory with that
 * file, and forwards every output and error line to the debug log until the process exits.
 * interrupt() may be called from another thread to destroy the running process. The shared process
 * field is cleared on exit, so a later interrupt() has nothing to destroy.
 */
package app.route;

import android.content.Context;
import android.util.Log;

import com.relaxtunnel.vpn.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Scanner;

import app.ssl.StreamPumper;
import dns.DnsCallback;
import master.ds.app.service.UDPService;
import util.Strings;

public class PdnsdRunner extends Thread {
    /**
     * Optional. When set it must be a DnsCallback, because run() casts it to reach the service
     * log.
     */
    public Listener listener;
    public String[] servers;
    public Context context;
    public Process process;
    public static final String LOG_TAG = Strings.text("", "");
    public int serverPort;
    public int listenPort;
    public static final String CONFIG_LINE_TEMPLATE = Strings.text(
            "",
            "");

    public static final String BINARY_NAME;

    static {
        Strings.text("",
                "");
        BINARY_NAME = Strings.text("", "");
    }

    public String bindAddress;

    public PdnsdRunner(Context context, String[] servers, int serverPort, String bindAddress, int listenPort) {
        this.context = context;
        this.servers = servers;
        this.serverPort = serverPort;
        this.bindAddress = bindAddress;
        this.listenPort = listenPort;
    }

    /**
     * Formats the raw template with four values: the joined server lines, the canonical path of
     * filesDir, bindAddress and listenPort. It then replaces any previous config file. An
     * IOException while writing is printed and rethrown to run().
     */
    public final File writeConfig(File filesDir, String[] servers, int serverPort, String bindAddress, int listenPort) throws IOException {
      Scanner in = new Scanner(context.getResources().openRawResource(R.raw.pdnsd_local), Strings.text("", "")).useDelimiter(Strings.text("", ""));
      StringBuilder config = new StringBuilder();
      while (in.hasNext())
        config.append(in.next());
      in.close();
      StringBuilder servConfig = new StringBuilder();
      // One line per server, each labeled with a 1-based index. For servers {a, b} the labels end
      // in 1 and 2, and both lines use the same serverPort.
      for (int i = 0; i < servers.length; i++) {
        servConfig.append(String.format(CONFIG_LINE_TEMPLATE, Strings.text("", "") + Integer.toString(i + 1), servers[i], serverPort));
      }
      config = new StringBuilder(String.format(config.toString(), servConfig.toString(), filesDir.getCanonicalPath(), bindAddress, listenPort));
      
      Log.d(LOG_TAG, Strings.text("", "") + config.toString());
      File file = new File(filesDir, Strings.text("", ""));
      // Deleting first means the file is always recreated, so a stale config never survives.
      if (file.exists()){
        file.delete();
      }
      try{
        if(!file.exists()) {
          file.createNewFile();
        }
        // Write the string to the file
        try (FileWriter fw = new FileWriter(file, false)) {
          fw.write(config.toString());
        }
      }catch (IOException e){
          e.printStackTrace();
          throw e;
      }
      // A second file is created empty beside the config if it is absent. A failure here is
      // ignored and does not stop the launch.
      File s = new File(filesDir, Strings.text("", ""));
      if (!s.exists()) {
          try{
              s.createNewFile();
          } catch (Exception e) {
            // IGNORE
          }
      }
      return file;
    }

    @Override
    public void run() {
      if (listener != null)
        ((DnsCallback) listener).service.log(Strings.text("", ""));
      Process proc = null;
      try {
        String binHome = context.getApplicationInfo().nativeLibraryDir;
        // Uses the current fields as arguments. An IOException here skips the launch and is logged
        // below.
        File pdnsdFile = writeConfig(context.getFilesDir(), servers, serverPort, bindAddress, listenPort);
        String cmd = binHome + Strings.text("", "") + BINARY_NAME + Strings.text("", "") + pdnsdFile.toString();
        // Both the local proc and the shared field hold the child. interrupt() may null the field
        // from another thread, while proc keeps a local reference.
        proc = process = Runtime.getRuntime().exec(cmd);
        StreamPumper.LineListener output = new StreamPumper.LineListener() {
          @Override
          public void onLine(String line) {
            PdnsdRunner.this.log(Strings.text("", "") + line);
          }
        };
        // Stdout and stderr are drained on separate pumper threads, and each line goes through
        // log() with a prefix.
        StreamPumper outPumper = new StreamPumper(proc.getInputStream(), output);
        StreamPumper errPumper = new StreamPumper(process.getErrorStream(), output);
        outPumper.start();
        errPumper.start();
        process.waitFor();
      } catch (IOException ioe) {
          log(Strings.text("", "") + ioe);
      } catch (Exception e) {
          log(Strings.text("", "") + e);
      }
      // Cleared after exit or failure, so interrupt() no longer tries to destroy a finished
      // process.
      process = null;
      if (listener != null)
        ((DnsCallback) listener).service.log(Strings.text("", ""));
    }

    public final void log(String msg) {
      Log.d(Strings.text("", ""), msg);
    }

    @Override
    public synchronized void interrupt() {
        super.interrupt();
        if (process != null) {
            process.destroy();
        }
        process = null;
    }

    public interface Listener {}
}
