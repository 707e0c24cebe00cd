/*
 * A DELETE action for the user's achievements. setAchievementUuid replaces the path, so "abc"
 * gives achievements/abc, and the uuid is not URL-encoded.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

/**
 * Deletes one of the user's achievements.
 */
public class DeleteAchievement extends AbsAction<Void> {
    public DeleteAchievement() {
        super("DELETE", "achievements");
    }

    public void setAchievementUuid(String achievementUuid) {
        path = "achievements/" + achievementUuid;
    }
}
