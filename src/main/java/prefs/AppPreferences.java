/*
 * Opens the private shared preferences file named after the package plus "_preferences", which
 * both PrefStore and OpenVPNClient use.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
