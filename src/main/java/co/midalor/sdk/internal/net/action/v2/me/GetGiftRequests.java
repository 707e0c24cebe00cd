package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

/**
 * The gift requests the user received.
 */
public class GetGiftRequests extends AbsAction<Void> {
    public GetGiftRequests() {
        super("GET", "gifts/requests");
    }
}
