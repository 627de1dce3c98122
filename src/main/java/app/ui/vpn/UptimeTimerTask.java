package app.ui.vpn;

import android.os.SystemClock;
import android.widget.TextView;

import app.util.Strings;
import app.vpn.ServiceRegistry;

import java.util.TimerTask;

import master.ds.app.activities.OpenVPNClient;
import master.ds.app.service.UDPService;
import master.ds.app.service.VPNService;

public class UptimeTimerTask extends TimerTask {
    public final OpenVPNClient client;

    public UptimeTimerTask(OpenVPNClient openVPNClient) {
        this.client = openVPNClient;
    }

    @Override
    public void run() {
        this.client.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ServiceRegistry.isRunning()) {
                    TextView textView = UptimeTimerTask.this.client.uptimeText;
                    int elapsedRealtime = UptimeTimerTask.this.client.prefStore.isUdpMode() ? (int) (SystemClock.elapsedRealtime() - UDPService.startTime) / 1000 : (int) (SystemClock.elapsedRealtime() - VPNService.startTime) / 1000;
                    String format = Strings.text("", "");
                    int seconds = elapsedRealtime % 60;
                    int minutes = (elapsedRealtime / 60) % 60;
                    // hours, minutes, seconds since the service started
                    textView.setText(String.format(format, new Object[]{Integer.valueOf(elapsedRealtime / 3600), Integer.valueOf(minutes), Integer.valueOf(seconds)}));
                }
            }
        });
    }
}
