package co.midalor.sdk.internal.core;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.RaveServerGateway;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * What the SDK's REST APIs share: the server gateway, user parsing and request helpers.
 */
public class RaveCoreSupport {
    /**
     * One gateway for the process, so that every API sends the same session.
     */
    private static final RaveServerGateway serverGateway = new RaveServerGateway();

    public static class UserParseResult {
        public final User user;
        /**
         * The JSON names of the user's fields that the answer changed.
         */
        public final Collection<String> changeSet;

        UserParseResult(User user, Collection<String> changeSet) {
            this.user = user;
            this.changeSet = changeSet;
        }
    }

    public RaveCoreSupport(Context context) {
        MidaLor.initialize(context);
    }

    public RaveServerGateway getServerGateway() {
        return serverGateway;
    }

    /**
     * A null value passes; otherwise its length must lie within min..max.
     */
    protected RaveException validateStringLength(String name, String value, int min, int max) {
        if (value != null && (value.length() < min || value.length() > max)) {
            return new RaveException(name + " must be " + min + " to " + max + " characters long");
        }
        return null;
    }

    /**
     * Fields that the JSON lacks keep their values.
     */
    public UserParseResult parseUser(User user, JSONObject json) throws JSONException {
        Collection<String> changeSet = new ArrayList<>();
        user.uuid = parseField(json, "uuid", user.uuid, changeSet);
        user.username = parseField(json, "username", user.username, changeSet);
        user.displayName = parseField(json, "display_name", user.displayName, changeSet);
        user.email = parseField(json, "email", user.email, changeSet);
        user.birthdate = parseField(json, "birthdate", user.birthdate, changeSet);
        user.name = parseField(json, "name", user.name, changeSet);
        user.gender = parseField(json, "gender", user.gender, changeSet);
        return new UserParseResult(user, changeSet);
    }

    private static String parseField(JSONObject json, String key, String oldValue, Collection<String> changeSet) throws JSONException {
        if (!json.has(key)) {
            return oldValue;
        }
        String value = json.isNull(key) ? null : json.getString(key);
        if (!TextUtils.equals(oldValue, value)) {
            changeSet.add(key);
        }
        return value;
    }

    public UserParseResult parseIntoCurrentUser(JSONObject json) throws JSONException {
        User currentUser = MidaLor.getCurrentUser();
        synchronized (currentUser) {
            return parseUser(currentUser, json);
        }
    }

    /**
     * Puts the map under key as a JSON object; nested maps become nested objects.
     */
    public static void addDeepJSON(JSONObject json, String key, Map<String, ?> map) throws JSONException {
        json.put(key, new JSONObject(map));
    }

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
