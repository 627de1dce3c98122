/*
 * Saves the position of the checked radio button in preferences and shows the websocket options
 * only while the SSL websocket button is checked.
 */
package app.ui.vpn;

import android.view.View;
import android.widget.RadioGroup;

import app.util.Strings;

import com.relaxtunnel.vpn.R;

import master.ds.app.activities.OpenVPNClient;

public class ProtocolSelectionListener implements RadioGroup.OnCheckedChangeListener {
    public final OpenVPNClient client;

    public ProtocolSelectionListener(OpenVPNClient openVPNClient) {
        this.client = openVPNClient;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The child index is stored rather than the view id, so the saved value follows the order
        // of the buttons in the group.
        this.client.prefsEditor.putInt(Strings.text("", ""), radioGroup.indexOfChild(radioGroup.findViewById(checkedId))).apply();
        if (checkedId == R.id.ssl_websocket_btn) {
            this.client.websocketOptions.setVisibility(View.VISIBLE);
        } else {
            this.client.websocketOptions.setVisibility(View.GONE);
        }
    }
}
