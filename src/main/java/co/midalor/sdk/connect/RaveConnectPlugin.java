package co.midalor.sdk.connect;

import org.json.JSONObject;

import java.util.Map;

/**
 * A sign-in provider's plugin, handed in by the SDK's caller.
 */
public interface RaveConnectPlugin {
    enum ConnectState {
        CONNECTED,
        DISCONNECTED
    }

    String getDisplayName();

    /**
     * The key of the plugin's routes and of its data in request bodies.
     */
    String getRaveAuthKey();

    Map<String, Object> getRaveAuthDictionary();

    /**
     * Non-null for a plugin that goes through the server's third_party routes.
     */
    String getThirdPartySource();

    Object getCurrentToken();

    String getCurrentUid();

    ConnectState mapConnectResponse(JSONObject response);
}
