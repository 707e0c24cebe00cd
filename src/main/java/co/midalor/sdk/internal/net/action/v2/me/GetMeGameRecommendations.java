/*
 * A GET action on games/recommendations. The class itself adds no query parameters, leaving those
 * to the inherited prepareAction.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

/**
 * Games recommended to the user.
 */
public class GetMeGameRecommendations extends AbsAction<Void> {
    public GetMeGameRecommendations() {
        super("GET", "games/recommendations");
    }
}
