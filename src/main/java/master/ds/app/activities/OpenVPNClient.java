/*
 * Main VPN screen. onCreate builds a server list and a network list from JSON, shows one of them
 * in the spinner according to the stored UDP mode, wires the controls and starts a one-second
 * uptime timer. The status listener is registered with ServiceRegistry only between onResume and
 * onPause. A connect press calls connect, which either stops both services or, once VPN permission
 * is granted, starts UDPService or VPNService according to the stored mode.
 */
package master.ds.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.relaxtunnel.vpn.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;

import app.ssl.PrefStore;
import app.ui.adapter.NetworkListAdapter;
import app.ui.adapter.ServerListAdapter;
import app.ui.vpn.AdapterToggleListener;
import app.ui.vpn.ConfirmDialogPresenter;
import app.ui.vpn.ConnectClickListener;
import app.ui.vpn.DescendingJsonComparator;
import app.ui.vpn.JsonFileActivity;
import app.ui.vpn.ProtocolSelectionListener;
import app.ui.vpn.ServerSelectionListener;
import app.ui.vpn.UptimeTimerTask;
import app.ui.vpn.VpnUiController;
import app.vpn.ServiceRegistry;
import master.ds.app.service.UDPService;
import master.ds.app.service.VPNService;
import prefs.AppPreferences;

public class OpenVPNClient extends JsonFileActivity {
    public CompoundButton toggle;
    public Spinner serverSpinner;
    /**
     * Each server is a pair of name and icon strings taken from the JSON list.
     */
    public ArrayList<String[]> servers = new ArrayList<>();
    public ArrayList<JSONObject> networks = new ArrayList<>();
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public PrefStore prefStore;
    public TextView statusText;
    public CircularProgressBar progressBar;
    public View websocketOptions;
    public View authLayout;
    public TextView uptimeText;
    public RadioGroup protocolGroup;
    public Button connectButton;
    public VpnUiController uiController;
    public ConfirmDialogPresenter confirmDialog;
    public Timer timer;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        prefs = AppPreferences.get(this);
        prefsEditor = prefs.edit();
        prefStore = new PrefStore(this);
        toggle = findViewById(R.id.toggle);
        serverSpinner = findViewById(R.id.server_spinner);
        statusText = findViewById(R.id.status_text);
        progressBar = findViewById(R.id.progress);
        websocketOptions = findViewById(R.id.websocket_options);
        authLayout = findViewById(R.id.auth_layout);
        uptimeText = findViewById(R.id.uptime_text);
        protocolGroup = findViewById(R.id.protocol_group);
        connectButton = findViewById(R.id.connect_button);

        JSONArray serverArray = loadArrayField();
        // A null array leaves the list empty. Entries that are not objects are skipped, and a
        // missing name or icon field becomes an empty string.
        for (int i = 0; serverArray != null && i < serverArray.length(); i++) {
            JSONObject server = serverArray.optJSONObject(i);
            if (server != null) {
                servers.add(new String[]{server.optString("name"), server.optString("icon")});
            }
        }
        JSONArray networkArray = loadJsonArray();
        for (int i = 0; networkArray != null && i < networkArray.length(); i++) {
            JSONObject network = networkArray.optJSONObject(i);
            if (network != null) {
                networks.add(network);
            }
        }
        // Networks are shown in the order DescendingJsonComparator gives them.
        Collections.sort(networks, new DescendingJsonComparator(this));

        ServerListAdapter serverAdapter = new ServerListAdapter(this, servers);
        NetworkListAdapter networkAdapter = new NetworkListAdapter(this, networks);
        toggle.setChecked(prefStore.isUdpMode());
        // Checked means UDP mode, and the spinner then shows servers; unchecked shows networks.
        // AdapterToggleListener gets both adapters so it can switch between them.
        serverSpinner.setAdapter(toggle.isChecked() ? serverAdapter : networkAdapter);
        serverSpinner.setOnItemSelectedListener(new ServerSelectionListener(this));
        toggle.setOnClickListener(new AdapterToggleListener(this, serverAdapter, networkAdapter));
        protocolGroup.setOnCheckedChangeListener(new ProtocolSelectionListener(this));
        connectButton.setOnClickListener(new ConnectClickListener(this));
        uiController = new VpnUiController(this);
        confirmDialog = new ConfirmDialogPresenter(this);
        timer = new Timer();
        // The first run is immediate, then the task repeats every 1000 ms on the timer's own
        // thread.
        timer.schedule(new UptimeTimerTask(this), 0, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and removing the listener in onPause keeps state callbacks away from a
        // paused screen.
        ServiceRegistry.services.add(uiController);
    }

    @Override
    protected void onPause() {
        ServiceRegistry.services.remove(uiController);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer thread, which would otherwise keep running the uptime task
        // after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    public void applyToggle(boolean udpMode) {
        // This is the same key that PrefStore.isUdpMode reads, in the same preferences file, so
        // the next connect uses this mode.
        prefsEditor.putBoolean(PrefStore.UDP_MODE, udpMode).apply();
    }

    public void setControlsEnabled(boolean enabled) {
        toggle.setEnabled(enabled);
        serverSpinner.setEnabled(enabled);
        // Each radio button is switched on its own, because enabling a ViewGroup does not cascade
        // to its children.
        for (int i = 0; i < protocolGroup.getChildCount(); i++) {
            protocolGroup.getChildAt(i).setEnabled(enabled);
        }
    }

    // Stops a running VPN, else asks for the VPN permission and starts the service of the chosen mode.
    public void connect() {
        if (ServiceRegistry.isActive()) {
            stopServices();
            return;
        }
        // prepare returns null when this app already holds VPN permission. Otherwise its intent
        // shows the system consent screen, and the answer comes back to onActivityResult.
        Intent permission = VpnService.prepare(this);
        if (permission != null) {
            startActivityForResult(permission, 0);
        } else {
            // Permission is already held, so the granted path runs directly.
            onActivityResult(0, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, and a refused consent starts nothing.
        if (resultCode == RESULT_OK) {
            startService(new Intent(this, prefStore.isUdpMode() ? UDPService.class : VPNService.class));
        }
    }

    public void onConnected() {
        uptimeText.setVisibility(View.VISIBLE);
    }

    public void onConnectFailed() {
        // Both services are stopped and the controls are re-enabled so the user can choose again.
        stopServices();
        setControlsEnabled(true);
    }

    public void stopServices() {
        // Both are stopped because either mode may be running; stopping a service that is not
        // running has no effect.
        stopService(new Intent(this, VPNService.class));
        stopService(new Intent(this, UDPService.class));
    }
}
