/*
 * A GET action on the achievements path, with no body and no query.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

/**
 * The user's achievements.
 */
public class GetAchievements extends AbsAction<Void> {
    public GetAchievements() {
        super("GET", "achievements");
    }
}
