package org.oaid.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the device's OAID service (the advertising id a handset's vendor service hands
 * out). It is not the real service: it makes one random id per installation, keeps it in the
 * app's private preferences and gives the same id back on every later call.
 */
public class OaidService {

    private static final String PREFS = "oaid_service";
    private static final String KEY = "oaid";

    public static synchronized String getOaid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String oaid = prefs.getString(KEY, null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, oaid).commit();
        }
        return oaid;
    }
}
