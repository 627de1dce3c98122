package app.ui.vpn;

import java.util.Comparator;

import master.ds.app.activities.OpenVPNClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Strings;

public class DescendingJsonComparator implements Comparator {
    // Orders descending by an integer field
    @Override
    public int compare(Object first, Object second) {
        JSONObject left = (JSONObject) first;
        JSONObject right = (JSONObject) second;
        int result = -1;
        try {
            result = Integer.compare(right.getInt(Strings.text("", "")), left.getInt(Strings.text("", "")));
            return result;
        } catch (JSONException e) {
            return 0;
        }
    }

    public DescendingJsonComparator(OpenVPNClient client) {
    }
}
