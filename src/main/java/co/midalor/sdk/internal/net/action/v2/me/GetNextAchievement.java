package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

/**
 * The achievement the user can reach next.
 */
public class GetNextAchievement extends AbsAction<Void> {
    public GetNextAchievement() {
        super("GET", "achievements/next");
    }
}
