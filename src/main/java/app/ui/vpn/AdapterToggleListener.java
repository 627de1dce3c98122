/*
 * When the client's toggle is clicked, passes the new checked state to applyToggle and then swaps
 * the adapter of the server spinner.
 */
package app.ui.vpn;

import android.view.View;
import android.widget.ArrayAdapter;

import app.util.Strings;

import master.ds.app.activities.OpenVPNClient;

public class AdapterToggleListener implements View.OnClickListener {
    public final ArrayAdapter adapterWhenOff;
    public final ArrayAdapter adapterWhenOn;
    public final OpenVPNClient client;

    public AdapterToggleListener(OpenVPNClient openVPNClient, ArrayAdapter adapterWhenOn, ArrayAdapter adapterWhenOff) {
        this.client = openVPNClient;
        this.adapterWhenOn = adapterWhenOn;
        this.adapterWhenOff = adapterWhenOff;
    }

    @Override
    public void onClick(View view) {
        this.client.applyToggle(this.client.toggle.isChecked());
        // When checked, the saved selection index is restored from prefs, defaulting to 0. When
        // unchecked, the other adapter is set and no selection is restored.
        if (this.client.toggle.isChecked()) {
            this.client.serverSpinner.setAdapter(this.adapterWhenOn);
            this.client.serverSpinner.setSelection(this.client.prefs.getInt(Strings.text("", ""), 0));
            return;
        }
        this.client.serverSpinner.setAdapter(this.adapterWhenOff);
    }
}
