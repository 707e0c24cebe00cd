package co.midalor.sdk.internal.net;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends JSON requests to the server at RaveSettings' ServerURL. Once a session is made, each
 * request carries its sid in the "Sid" header, unless the request sets its own.
 */
public class RaveServerGateway {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final String SID_HEADER = "Sid";

    private final OkHttpClient client = new OkHttpClient();
    private volatile String sid;

    public interface Callback {
        /**
         * Either json or exception is non-null.
         */
        void onComplete(JSONObject json, RaveException exception);
    }

    public Request.Builder createJSONPOSTRequest(String path, JSONObject json) {
        return createJSONRequest("POST", path, json);
    }

    public Request.Builder createJSONDELETERequest(String path, JSONObject json) {
        return createJSONRequest("DELETE", path, json);
    }

    public Request.Builder createJSONGETRequest(String path) {
        return createJSONRequest("GET", path, null);
    }

    /**
     * The path is joined to the server address with one slash, with or without its own.
     */
    public Request.Builder createJSONRequest(String method, String path, JSONObject json) {
        String server = RaveSettings.get(RaveSettings.General.ServerURL);
        String url = server.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
        RequestBody body = json == null ? null : RequestBody.create(json.toString(), JSON);
        return new Request.Builder().url(url).method(method, body);
    }

    /**
     * Calls back once, on a network thread: with the answer's JSON, or with a RaveException that
     * holds the server's error code (the answer's "code", else the HTTP status).
     */
    public void queueRequest(Request.Builder builder, Callback callback) {
        Request request = builder.build();
        String currentSid = sid;
        if (currentSid != null && request.header(SID_HEADER) == null) {
            request = request.newBuilder().header(SID_HEADER, currentSid).build();
        }
        boolean endsSession = "DELETE".equals(request.method())
                && request.url().encodedPath().endsWith("/auth/sessions");
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onComplete(null, new RaveException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject json;
                try (ResponseBody body = response.body()) {
                    String text = body.string();
                    json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                } catch (IOException | JSONException e) {
                    callback.onComplete(null, new RaveException(e));
                    return;
                }
                if (!response.isSuccessful()) {
                    callback.onComplete(null, new RaveException(json.optString("message", response.message()),
                            json.optInt("code", response.code())));
                    return;
                }
                if (endsSession) {
                    sid = null;
                } else if (json.has("sid")) {
                    sid = json.optString("sid");
                }
                callback.onComplete(json, null);
            }
        });
    }
}
