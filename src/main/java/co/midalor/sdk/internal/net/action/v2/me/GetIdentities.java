package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

/**
 * The user's identities, in all applications or in this one.
 */
public class GetIdentities extends AbsAction<Void> {
    public GetIdentities(boolean forApplication) {
        super("GET", forApplication ? "identities/app" : "identities");
    }
}
