package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

/**
 * The contacts that reached the user's next achievement.
 */
public class GetAchievementNextContacts extends AbsAction<Void> {
    public GetAchievementNextContacts() {
        super("GET", "achievements/next/contacts");
    }
}
