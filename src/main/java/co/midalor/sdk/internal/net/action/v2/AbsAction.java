package co.midalor.sdk.internal.net.action.v2;

import java.util.HashMap;
import java.util.Map;

/**
 * The shared base of the actions: the HTTP method, the path, the query and the body.
 */
public abstract class AbsAction<T> implements IAction<T> {
    private final String method;
    protected String path;
    protected final Map<String, String> queryParams = new HashMap<>();
    private T entity;

    protected AbsAction(String method, String path) {
        this.method = method;
        this.path = path;
    }

    /**
     * Adds the parameters to the query.
     */
    public void prepareAction(Map<String, String> queryParams) {
        this.queryParams.putAll(queryParams);
    }

    public void initEntity(RequestEntityBuilder<T> builder) {
        entity = builder.initRequestEntityBuilder();
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    @Override
    public T getEntity() {
        return entity;
    }

    /**
     * A body of the given names and values, in pairs.
     */
    protected static Map<String, Object> entityOf(Object... namesAndValues) {
        Map<String, Object> entity = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            entity.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return entity;
    }

    /**
     * The base of the entity builders whose body is a JSON object of named values.
     */
    public static class MapEntityBuilder implements RequestEntityBuilder<Map<String, Object>> {
        protected final Map<String, Object> entity = new HashMap<>();

        @Override
        public Map<String, Object> initRequestEntityBuilder() {
            return entity;
        }
    }
}
