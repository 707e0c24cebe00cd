/*
 * A GET action whose path becomes leaderboards/<key> after setKey. If the key is never set, it
 * fetches the leaderboards path itself.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

/**
 * One leaderboard, by its key.
 */
public class GetLeaderboard extends AbsAction<Void> {
    public GetLeaderboard() {
        super("GET", "leaderboards");
    }

    public void setKey(String key) {
        path = "leaderboards/" + key;
    }
}
