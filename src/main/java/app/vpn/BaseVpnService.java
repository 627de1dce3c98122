/*
 * Android VPN service that drives a tunnel backend. onCreate starts a handler thread and registers
 * a network callback that pauses the backend on network loss and resumes it when a cellular or
 * Wi-Fi network appears. onStartCommand registers the service in ServiceRegistry, loads a
 * serialized profile, reports the initial state and posts the connect call, which runs on a fresh
 * worker thread. The thread field, guarded by lock, marks a running connection, and state
 * callbacks are dropped while it is null. Subclasses supply the state hooks, and applyRoutes
 * copies route tables into a VpnService.Builder.
 */
package app.vpn;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.ProxyInfo;
import android.net.VpnService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.util.Base64;

import com.relaxtunnel.vpn.R;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Vector;

import prefs.AppPreferences;
import profile.ConfigProfile;
import util.Strings;

public abstract class BaseVpnService extends VpnService implements ServiceRegistry.StatusListener, Handler.Callback, IInterface {
   public static final String ACTION_START = Strings.text("", "");
   public static final String ACTION_STOP = Strings.text("", "");

   public static final String BYPASS_HOST = Strings.text("", "");

   public static final String SERVICE_TAG = Strings.text("", "");

   public static final String NOTIFY_ACTION = Strings.text("", "");

   public ConnectivityManager connectivity;
   public ConfigProfile profile;
   public VpnBackend backend;
   /**
    * Guards thread, which is set when a connect starts and nulled by stopTunnel().
    */
   public final Object lock = new Object();
   public int pendingState;

   public HandlerThread handlerThread;
   public ConnectivityManager.NetworkCallback networkCallback;

   public final IBinder binder = new ServiceBinder.Stub() {};

   public Handler handler;
   /**
    * Non-null from the start of a connect until stopTunnel(). onStateChanged ignores updates while
    * it is null, and onDestroy only stops the backend when it is set.
    */
   public Thread thread = null;

   public String activeTag = null;
   public AddressPrefix tunnelAddress = null;
   public String tunnelDevice = null;
   public ProxyInfo proxyInfo;
   public boolean keepAlive = false;
   public final RouteTable includeRoutes = new RouteTable();
   public final RouteTable excludeRoutes = new RouteTable();
   public final Vector<String> pendingAddresses = new Vector<String>();

   /**
    * Does nothing without a backend. The message is Base64 encoded without line wrapping so it
    * stays on one line. It is then posted to the backend's handler, where ClientMessage adds a
    * prefix and a trailing newline.
    */
   public void sendCommand(String clientMessage) {
      if (backend != null) {
         String passedMessage = Base64.encodeToString(clientMessage.getBytes(Charset.forName(Strings.text("", ""))), Base64.NO_WRAP);
         OpenVpnBackend openVpnBackend = (OpenVpnBackend) backend;
         openVpnBackend.handler.post(new ClientMessage(openVpnBackend, passedMessage));
      }
   }

   /**
    * Clears the connect thread and removes the stored preference value. Unless keepAlive is set,
    * it also stops the service and deregisters it, so ServiceRegistry no longer forwards state to
    * it.
    */
   public final void stopTunnel() {
      synchronized (lock) {
         thread = null;
      }
      SharedPreferences.Editor editor = AppPreferences.get(this).edit();
      editor.putString(PrefKeys.prefKey, null);
      editor.apply();
      if (!keepAlive) {
         stopForeground(false);
         stopSelf();
         synchronized (ServiceRegistry.class) {
            ServiceRegistry.services.remove(this);
         }
      }
   }

   public abstract void onConnecting();

   public abstract void onDisconnecting();

   public abstract void dispatchState(ConnectState connectState, Intent intent);

   @Override
   public IBinder asBinder() {
      return binder;
   }

   @Override
   public IBinder onBind(Intent intent) {
      String action = intent.getAction();
      if (action != null && action.equals(ACTION_START)) {
         return binder;
      }
      return super.onBind(intent);
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // The handler must exist before onStartCommand posts the connect call to it.
      handlerThread = new HandlerThread(Strings.text("", ""));
      handlerThread.start();
      handler = new Handler(handlerThread.getLooper());
      backend = new OpenVpnBackend(this);
      connectivity = (ConnectivityManager)getSystemService(Strings.text("", ""));
      NetworkRequest networkRequest = new NetworkRequest.Builder()
          .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
          .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
          .build();
      networkCallback = new ConnectivityManager.NetworkCallback() {
         @Override
         public void onAvailable(Network network) {
            super.onAvailable(network);
            // resume() runs directly on the callback thread, while onLost below posts its pause
            // onto the backend's own handler.
            if (backend != null) {
               ((OpenVpnBackend) backend).resume();
            }
         }

         @Override
         public void onLost(Network network) {
            super.onLost(network);
            if (backend != null) {
               OpenVpnBackend openVpnBackend = (OpenVpnBackend) backend;
               openVpnBackend.handler.post(new PauseCommand(openVpnBackend, VpnBackend.PauseReason.NO_NETWORK));
            }
         }
      };
      connectivity.registerNetworkCallback(networkRequest, networkCallback);
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      synchronized (ServiceRegistry.class) {
         // Registration happens once per instance. At that point the last state stored in
         // ServiceRegistry is replayed into onStateChanged, which drops it unless a connect thread
         // already exists.
         if (!ServiceRegistry.services.contains(this)) {
            ServiceRegistry.services.add(this);
            if (ServiceRegistry.pendingTag != null) {
               onStateChanged(ServiceRegistry.pendingTag, ServiceRegistry.pendingMessage, ServiceRegistry.pendingCode, ServiceRegistry.pendingState, ServiceRegistry.pendingIntent);
            }
         }
      }

      // Start and stop actions return early without connecting. Any other intent, including the
      // null intent of a sticky restart, loads the profile and connects.
      if (intent != null && ACTION_START.equals(intent.getAction())) {
         return START_NOT_STICKY;
      } else if (intent != null && ACTION_STOP.equals(intent.getAction())) {
         return START_REDELIVER_INTENT;
      }

      ConfigProfile loaded;
      // Any read or cast failure leaves profile null, and the connect is still posted.
      try (FileInputStream fileStream = openFileInput(Strings.text("", ""));
           ObjectInputStream objectStream = new ObjectInputStream(fileStream)) {
         loaded = (ConfigProfile) objectStream.readObject();
         loaded.afterLoad();
      } catch (Exception e) {
         loaded = null;
      }
      profile = loaded;

      ServiceRegistry.setStatusMessage(R.string.building_configration);
      ServiceRegistry.updateState(Strings.text("", ""), "", R.string.building_configration, ConnectState.INITIAL);
      dispatchState(ConnectState.INITIAL, null);

      // The connect call runs on a new thread so it does not block the handler thread. The thread
      // is assigned under lock so that onDestroy and stopTunnel see it consistently.
      handler.post(() -> {
         synchronized (lock) {
            thread = new Thread(() -> ((OpenVpnBackend) backend).connect());
            thread.start();
         }
      });

      return START_STICKY;
   }

   @Override
   public void onDestroy() {
      // Stops the backend only when a connect thread is recorded. It then deregisters the service
      // and releases the network callback and the handler thread.
      synchronized (lock) {
         if (thread != null) {
            ((OpenVpnBackend) backend).stop(true);
         }
      }
      synchronized (ServiceRegistry.class) {
         ServiceRegistry.services.remove(this);
      }
      if (connectivity != null) {
         connectivity.unregisterNetworkCallback(networkCallback);
      }
      handlerThread.quitSafely();
   }

   @Override
   public void onStateChanged(String stateName, String logmessage, int localizedResId, ConnectState level, Intent intent) {
      if (thread == null) {
         return;
      }
      // the first and the sixth ConnectState constants get their own hooks
      int ordinal = level.ordinal();
      // Ordinal 0 runs onConnecting and is still dispatched. Ordinal 5 runs onDisconnecting and is
      // not dispatched.
      if (ordinal == 0) {
         onConnecting();
      } else if (ordinal == 5) {
         onDisconnecting();
         return;
      }
      dispatchState(level, intent);
   }

   @Override
   public void onLog(String tag) {
   }

   @Override
   public void onRevoke() {
      // The backend is stopped before stopTunnel clears the thread and stops the service.
      ServiceRegistry.logMessage(R.string.permission_revoked);
      ((OpenVpnBackend) backend).stop(false);
      stopTunnel();
   }

   /**
    * dest is split into an address and a prefix length. Entries go into excludeRoutes, with
    * isExclude stored as the entry's flag. Only name lookup failures are caught and logged; other
    * exceptions propagate to the caller.
    */
   public void addRoute(String dest, boolean isExclude) {
      String[] parts = dest.split(Strings.text("", ""));
      try {
         Inet6Address address = (Inet6Address) InetAddress.getAllByName(parts[0])[0];
         int prefixLength = Integer.parseInt(parts[1]);
         excludeRoutes.entries.add(new RouteTable.RouteEntry(address, prefixLength, isExclude));
      } catch (UnknownHostException e) {
         ServiceRegistry.logException(e);
      }
   }

   public void addRouteWithBypass(String cidr, String gateway) {
      boolean isExclude = isBypassAddress(gateway);
      addRoute(cidr, isExclude);
   }

   /**
    * Null is never a bypass address. Otherwise a prefix match, an exact match or BYPASS_HOST
    * counts as one.
    */
   public final boolean isBypassAddress(String gateway) {
      return (gateway != null &&
           (gateway.startsWith(Strings.text("", "")) ||
            Strings.text("", "").equals(gateway) ||
            BYPASS_HOST.equals(gateway)));
   }

   @Override
   public boolean handleMessage(Message msg) {
      Runnable r = msg.getCallback();
      if (r != null) {
         r.run();
         return true;
      }
      return false;
   }

   /**
    * Entries selected with true are added as routes and those selected with false are excluded. A
    * rejected entry is logged and skipped, so the rest of the table is still applied.
    */
   public final void applyRoutes(VpnService.Builder builder, RouteTable table) {
      for (RouteTable.RouteEntry mapping : table.select(true))
         try {
            builder.addRoute(mapping.toIpPrefix());
         } catch (IllegalArgumentException | UnknownHostException ex) {
            ServiceRegistry.logError(getString(R.string.route_rejected) + mapping + " " + ex.getLocalizedMessage());
         }
      for (RouteTable.RouteEntry mapping : table.select(false))
         try {
            builder.excludeRoute(mapping.toIpPrefix());
         } catch (IllegalArgumentException | UnknownHostException ex) {
            ServiceRegistry.logError(getString(R.string.route_rejected) + mapping + " " + ex.getLocalizedMessage());
         }
   }
}
