package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

/**
 * The number of gifts the user received.
 */
public class GetGiftsCount extends AbsAction<Void> {
    public GetGiftsCount() {
        super("GET", "gifts/count");
    }
}
