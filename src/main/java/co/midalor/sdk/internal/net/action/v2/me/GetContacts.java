/*
 * A GET action on the contacts path, with no body or query parameters.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

/**
 * The user's contacts.
 */
public class GetContacts extends AbsAction<Void> {
    public GetContacts() {
        super("GET", "contacts");
    }
}
