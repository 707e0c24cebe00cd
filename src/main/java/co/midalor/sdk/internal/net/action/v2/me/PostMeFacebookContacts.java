package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

import java.util.Map;

/**
 * Adds the user's Facebook friends to the contacts, by a Facebook access token.
 */
public class PostMeFacebookContacts extends AbsAction<Map<String, Object>> {
    public PostMeFacebookContacts() {
        super("POST", "contacts/facebook");
    }
}
