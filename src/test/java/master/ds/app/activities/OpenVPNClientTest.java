/*
 * Exercises the OpenVPNClient activity under Robolectric. It covers the server and network lists
 * and their adapters, the spinner, and the protocol and mode controls that show or hide parts of
 * the form. It also covers starting the VPN or UDP service after the permission result, the status
 * shown for registry state changes, the confirm dialog, and config loading from a damaged file.
 * Each test gets a fresh activity built through setup() and torn down afterwards. The registry's
 * static pending state is cleared first, so a state left by an earlier test cannot reach the new
 * screen.
 */
package master.ds.app.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.relaxtunnel.vpn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.ssl.PrefStore;
import app.ui.adapter.ServerListAdapter;
import app.vpn.ConnectState;
import app.vpn.ServiceRegistry;
import master.ds.app.service.UDPService;
import master.ds.app.service.VPNService;

@RunWith(RobolectricTestRunner.class)
public class OpenVPNClientTest {
    ActivityController<OpenVPNClient> controller;
    OpenVPNClient client;

    @Before
    public void open() {
        ServiceRegistry.pendingState = null;
        controller = Robolectric.buildActivity(OpenVPNClient.class).setup();
        client = controller.get();
    }

    @After
    public void close() {
        // Ends the lifecycle in the platform's order, so each test's activity is torn down before
        // the next one is built.
        controller.pause().stop().destroy();
    }

    @Test
    public void opensWithEmptyListsWhenTheConfigCannotBeRead() {
        // the hidden file and entry names read as empty: no config, so no server and no network
        assertTrue(client.servers.isEmpty());
        assertEquals(0, client.serverSpinner.getAdapter().getCount());
        // Both loaders report a config they cannot read as null rather than throwing.
        assertNull(client.loadJsonObject());
        assertNull(client.loadJsonArray());
    }

    @Test
    public void serverAdapterShowsNameAndLauncherIconWhenTheAssetIsMissing() {
        // Entries are pairs of name and icon asset; the asset named here does not exist, yet the
        // adapter must still give the image a drawable.
        client.servers.add(new String[]{"first", "none.png"});
        client.servers.add(new String[]{"second", "none.png"});
        ServerListAdapter adapter = new ServerListAdapter(client, client.servers);
        View item = adapter.getView(1, null, client.serverSpinner);
        assertEquals("second", ((TextView) item.findViewById(R.id.servers)).getText().toString());
        assertEquals(client.getColor(R.color.green), ((TextView) item.findViewById(R.id.type)).getCurrentTextColor());
        assertNotNull(((android.widget.ImageView) item.findViewById(R.id.server_icon)).getDrawable());
    }

    @Test
    public void malformedNetworkEntryLeavesTheItemEmpty() {
        // An object with no fields makes the adapter leave the text empty and set no icon, instead
        // of failing.
        client.networks.add(new org.json.JSONObject());
        View item = new app.ui.adapter.NetworkListAdapter(client, client.networks).getView(0, null, client.serverSpinner);
        assertEquals("", ((TextView) item.findViewById(R.id.network_textview)).getText().toString());
        assertNull(((android.widget.ImageView) item.findViewById(R.id.network_icon)).getDrawable());
    }

    @Test
    public void networksSortByTheirNumberDescending() throws Exception {
        client.networks.add(new org.json.JSONObject("{\"\":9}"));
        client.networks.add(new org.json.JSONObject("{\"\":10}"));
        // the hidden field name reads as empty
        java.util.Collections.sort(client.networks, new app.ui.vpn.DescendingJsonComparator(client));
        assertEquals(10, client.networks.get(0).getInt(""));
    }

    @Test
    public void choosingTheSecondServerStoresItAndShowsCredentials() {
        client.servers.add(new String[]{"a", ""});
        client.servers.add(new String[]{"b", ""});
        // Switching to UDP mode first puts these servers in the spinner. Selecting index 1 stores
        // its name and shows the credential fields; index 0 hides them again.
        client.toggle.performClick();
        client.serverSpinner.getOnItemSelectedListener().onItemSelected(client.serverSpinner, null, 1, 1);
        assertEquals("b", client.prefs.getString(PrefStore.SERVER, null));
        assertEquals(View.VISIBLE, client.authLayout.getVisibility());
        client.serverSpinner.getOnItemSelectedListener().onItemSelected(client.serverSpinner, null, 0, 0);
        assertEquals(View.GONE, client.authLayout.getVisibility());
    }

    @Test
    public void protocolChoiceShowsWebsocketOptionsOnlyForWebsocket() {
        // Checking a radio button runs the group's listener at once, so visibility changes without
        // idling the looper.
        client.protocolGroup.check(R.id.ssl_websocket_btn);
        assertEquals(View.VISIBLE, client.websocketOptions.getVisibility());
        client.protocolGroup.check(R.id.ssl_btn);
        assertEquals(View.GONE, client.websocketOptions.getVisibility());
    }

    @Test
    public void toggleSwapsAdaptersAndStoresTheMode() {
        assertFalse(client.prefStore.isUdpMode());
        android.widget.SpinnerAdapter before = client.serverSpinner.getAdapter();
        // Each click flips the stored mode and swaps the adapter; the second click restores the
        // very same adapter object, not a new one.
        client.toggle.performClick();
        assertTrue(client.prefStore.isUdpMode());
        assertTrue(client.serverSpinner.getAdapter() instanceof ServerListAdapter);
        client.toggle.performClick();
        assertSame(before, client.serverSpinner.getAdapter());
    }

    @Test
    public void connectStartsTheServiceOfTheChosenMode() {
        // Connecting first starts a permission activity; answering it with RESULT_OK starts
        // VPNService in the default mode.
        client.connectButton.performClick();
        Intent permission = shadowOf(client).getNextStartedActivity();
        assertNotNull(permission);
        shadowOf(client).receiveResult(permission, android.app.Activity.RESULT_OK, null);
        assertEquals(VPNService.class.getName(), shadowOf(client).getNextStartedService().getComponent().getClassName());
        // After toggling to UDP mode, the same permission result starts UDPService instead, so the
        // mode is read when the result arrives.
        client.toggle.performClick();
        shadowOf(client).receiveResult(permission, android.app.Activity.RESULT_OK, null);
        assertEquals(UDPService.class.getName(), shadowOf(client).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void stateChangesReachTheScreen() {
        ServiceRegistry.updateState("CONNECTING", "", R.string.connecting, ConnectState.CONNECTING);
        // Registry updates reach the screen through the main looper, so it is idled before each
        // check.
        shadowOf(client.getMainLooper()).idle();
        assertEquals(client.getString(R.string.connecting), client.statusText.getText().toString());
        ServiceRegistry.updateState("DISCONNECTED", "", R.string.disconnected, ConnectState.DISCONNECTED);
        shadowOf(client.getMainLooper()).idle();
        assertEquals(client.getString(R.string.disconnected), client.statusText.getText().toString());
        // After a disconnect, the progress bar takes the start colour and the mode toggle is
        // enabled again.
        assertEquals(client.getColor(R.color.master_start_bg), client.progressBar.getColor());
        assertTrue(client.toggle.isEnabled());
    }

    @Test
    public void confirmDialogShowsTheMessageAndItsButtonFinishes() {
        // With the first argument true, clicking the positive button finishes the activity once
        // queued work has run.
        client.confirmDialog.showDialog(true, "update needed");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(client.getMainLooper()).idle();
        assertTrue(client.isFinishing());
    }

    @Test
    public void damagedArchiveGivesNull() throws Exception {
        File dir = client.getFilesDir();
        // Writes a one-byte file into filesDir; the loaders still answer null rather than
        // throwing.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "junk"))) {
            out.write(1);
        }
        assertNull(client.loadJsonObject());
        assertNull(client.loadArrayField());
    }
}
