/*
 * Comparator that orders JSON objects by one integer field, largest first.
 */
package app.ui.vpn;

import java.util.Comparator;

import master.ds.app.activities.OpenVPNClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Strings;

public class DescendingJsonComparator implements Comparator<JSONObject> {
    // Orders descending by an integer field
    @Override
    public int compare(JSONObject left, JSONObject right) {
        try {
            // The arguments are swapped to reverse the order. For values 5 and 9,
            // Integer.compare(9, 5) returns 1, so the object holding 9 sorts first. Objects
            // missing the field compare as equal.
            return Integer.compare(right.getInt(Strings.text("", "")), left.getInt(Strings.text("", "")));
        } catch (JSONException e) {
            return 0;
        }
    }

    public DescendingJsonComparator(OpenVPNClient client) {
    }
}
