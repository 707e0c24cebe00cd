/*
 * A GET action whose path becomes apps/<uuid>/friends after setAppUuid. Until then the path is
 * just apps.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

/**
 * The user's friends who use an application.
 */
public class GetFriendsForApplication extends AbsAction<Void> {
    public GetFriendsForApplication() {
        super("GET", "apps");
    }

    public void setAppUuid(String appUuid) {
        path = "apps/" + appUuid + "/friends";
    }
}
