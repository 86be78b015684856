/* Stand-in for the push service's client (the push SDK is not served). It keeps whether push is
 * stopped or resumed and gives each install its own registration id; no message ever arrives. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "jpush_stand_in";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences sp = prefs(context);
        String id = sp.getString("registration_id", null);
        if (id == null) {
            // The id is made here from a random UUID, 18 hex characters, and kept for later calls,
            // whereas JPush assigns it from its server.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            sp.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }
}
