package co.midalor.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import co.midalor.sdk.internal.dao.User;

import java.util.UUID;

/**
 * The SDK's shared state: this install's device id and the current user.
 */
public class MidaLor {
    private static final String PREFERENCES = "co.midalor.sdk";
    private static final String DEVICE_ID = "device_id";
    private static final User currentUser = new User();
    private static Context context;

    public static void initialize(Context context) {
        MidaLor.context = context.getApplicationContext();
    }

    /**
     * Made once for the install and kept in the app's preferences.
     */
    public static synchronized String getDeviceId() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }

    /**
     * The user that the server's answers about "me" are parsed into.
     */
    public static User getCurrentUser() {
        return currentUser;
    }
}
