/*
 * Saves the chosen spinner position, tells prefStore which server that position names, and shows
 * the auth layout only for position 1.
 */
package app.ui.vpn;

import android.view.View;
import android.widget.AdapterView;

import app.ssl.PrefStore;
import app.util.Strings;

import master.ds.app.activities.OpenVPNClient;

public class ServerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final OpenVPNClient client;

    public ServerSelectionListener(OpenVPNClient openVPNClient) {
        this.client = openVPNClient;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // The server name is the first element of the entry at this position. Any failure,
            // such as an out-of-range position, skips saving and selection, but the visibility
            // update below still runs.
            String server = this.client.servers.get(position)[0];
            PrefStore.editor.putInt(Strings.text("", ""), position).apply();
            this.client.prefStore.selectServer(server);
        } catch (Exception unused) {
        }
        this.client.authLayout.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
