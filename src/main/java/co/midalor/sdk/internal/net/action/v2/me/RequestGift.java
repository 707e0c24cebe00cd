/*
 * Describes a POST to gifts/requests. entityOf builds the body from name-value pairs: the gift
 * type key, the message and the list of recipient uuids.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

import java.util.List;
import java.util.Map;

/**
 * Asks the given users for a gift.
 */
public class RequestGift extends AbsAction<Map<String, Object>> {
    public RequestGift(String giftKey, String message, List<String> recipientUuids) {
        super("POST", "gifts/requests");
        initEntity(() -> entityOf("gift_type_key", giftKey, "message", message, "recipients", recipientUuids));
    }
}
