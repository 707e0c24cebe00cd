/*
 * A GET action for an application's users. setAppUuid makes the path apps/<uuid>/users, and the
 * other two setters put their values in the query as text.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

/**
 * Random users of an application.
 */
public class GetMeUsersByAppUuid extends AbsAction<Void> {
    public GetMeUsersByAppUuid() {
        super("GET", "apps");
    }

    public void setAppUuid(String appUuid) {
        path = "apps/" + appUuid + "/users";
    }

    public void setExcludeContacts(boolean excludeContacts) {
        // Sent as "true" or "false". Calling a setter again overwrites the earlier value in the
        // map.
        queryParams.put("exclude_contacts", Boolean.toString(excludeContacts));
    }

    public void setLimit(int limit) {
        queryParams.put("limit", Integer.toString(limit));
    }
}
