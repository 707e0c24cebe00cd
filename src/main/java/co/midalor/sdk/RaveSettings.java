package co.midalor.sdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's settings, set by the app before the SDK's calls.
 */
public class RaveSettings {
    public static final class General {
        public static final String ApplicationID = "RaveSettings.General.ApplicationID";
        /**
         * The address of the Rave server, such as http://127.0.0.1:8089.
         */
        public static final String ServerURL = "RaveSettings.General.ServerURL";
    }

    private static final Map<String, String> settings = Collections.synchronizedMap(new HashMap<>());

    public static String get(String key) {
        return settings.get(key);
    }

    public static void set(String key, String value) {
        settings.put(key, value);
    }
}
