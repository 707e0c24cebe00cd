/*
 * Turns an IAction into an HTTP request and queues it on the shared server gateway. initAction
 * first picks the action id. It then builds the path from the segment, the action's own path and
 * its non-null query parameters. Next it converts the entity to a JSONObject through Moshi, and
 * finally it hands the gateway's answer to the listener under that id.
 */
package co.midalor.sdk.internal.net.action;

import android.content.Context;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.internal.core.RaveCoreSupport;
import co.midalor.sdk.internal.net.action.v2.IAction;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends each action as an HTTP request through the server gateway; the entity is written as JSON
 * by Moshi, and query parameters without a value are left out.
 */
public class ActionController extends RaveCoreSupport implements IActionController {
    private static final JsonAdapter<Object> ENTITY_ADAPTER = new Moshi.Builder().build().adapter(Object.class);
    /**
     * The counter for fresh ids. incrementAndGet makes the first fresh id 1 and keeps ids distinct
     * across threads.
     */
    private final AtomicInteger lastActionId = new AtomicInteger();

    public ActionController(Context context) {
        super(context);
    }

    @Override
    public int initAction(String pathSegment, IAction<?> action, int scheduledActionId, ActionListener listener) {
        int actionId = scheduledActionId != NO_SCHEDULED_ACTION_ID ? scheduledActionId : lastActionId.incrementAndGet();
        StringBuilder path = new StringBuilder(pathSegment);
        // An empty action path adds no slash, so segment "me" with path "" stays "me" rather than
        // becoming "me/".
        if (!action.getPath().isEmpty()) {
            path.append('/').append(action.getPath());
        }
        char separator = '?';
        for (Map.Entry<String, String> param : action.getQueryParams().entrySet()) {
            // A null-valued parameter is skipped without using up the '?', so parameters {a=null,
            // b=1} give "?b=1".
            if (param.getValue() != null) {
                path.append(separator).append(urlEncode(param.getKey())).append('=').append(urlEncode(param.getValue()));
                separator = '&';
            }
        }
        JSONObject json;
        try {
            Object entity = action.getEntity();
            json = entity == null ? null : new JSONObject(ENTITY_ADAPTER.toJson(entity));
        } catch (JSONException e) {
            // On a conversion failure, the listener is called on the caller's thread before
            // initAction returns the id.
            listener.onActionComplete(actionId, null, new RaveException(e));
            return actionId;
        }
        getServerGateway().queueRequest(getServerGateway().createJSONRequest(action.getMethod(), path.toString(), json),
                (response, exception) -> listener.onActionComplete(actionId, response, exception));
        return actionId;
    }
}
