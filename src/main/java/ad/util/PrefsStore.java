/*
 * Reads and writes string values in the private SharedPreferences file ad_uuid; both methods open
 * the same file by name.
 */
package ad.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存储
 *
 */

public class PrefsStore {

    public static String readPref(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences("ad_uuid", Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public static void writePref(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("ad_uuid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply updates memory at once and writes to disk asynchronously, so a read straight after
        // already sees the new value.
        editor.apply();
    }
}
