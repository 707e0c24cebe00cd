package co.midalor.sdk.internal.net.action.v2;

import java.util.Map;

/**
 * One request of the API: its HTTP method, its path under the controller's path segment, its
 * query and its body, the entity of type T.
 */
public interface IAction<T> {
    interface RequestEntityBuilder<T> {
        T initRequestEntityBuilder();
    }

    String getMethod();

    String getPath();

    Map<String, String> getQueryParams();

    /**
     * Sent as the JSON body; null for no body.
     */
    T getEntity();
}
