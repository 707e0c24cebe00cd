/*
 * A GET action on leaderboards, with no key, body or query parameters.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

/**
 * The user's leaderboards.
 */
public class GetLeaderboards extends AbsAction<Void> {
    public GetLeaderboards() {
        super("GET", "leaderboards");
    }
}
