package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

/**
 * The gifts the user received.
 */
public class GetGifts extends AbsAction<Void> {
    public GetGifts() {
        super("GET", "gifts");
    }
}
