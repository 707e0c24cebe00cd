/*
 * A GET action on contacts/facebook, with no body. Its path never changes after construction.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

/**
 * The user's Facebook contacts.
 */
public class GetFacebookContacts extends AbsAction<Void> {
    public GetFacebookContacts() {
        super("GET", "contacts/facebook");
    }
}
