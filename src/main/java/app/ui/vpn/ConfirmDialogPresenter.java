package app.ui.vpn;

import androidx.appcompat.app.AlertController;

import app.util.Strings;

import master.ds.app.activities.OpenVPNClient;

public class ConfirmDialogPresenter implements app.ssl.RemoteConfigTask.ConfigCallback {
    public final OpenVPNClient client;

    public ConfirmDialogPresenter(OpenVPNClient openVPNClient) {
        this.client = openVPNClient;
    }

    public void showDialog(boolean shouldShow, String message) {
        if (shouldShow) {
            OpenVPNClient openVPNClient = this.client;
            androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(openVPNClient);
            builder.a.e = Strings.text("", "");
            AlertController.b_2 params = builder.a;
            params.g = message;
            params.j = false;
            params.h = Strings.text("", "");
            params.i = new ConfirmListener(openVPNClient);
            builder.a().show();
        }
    }
}
