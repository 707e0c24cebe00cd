/*
 * Sends the same three entries as RequestGift (gift_type_key, message and recipients), but posts
 * them to gifts instead of gifts/requests.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

import java.util.List;
import java.util.Map;

/**
 * Sends a gift to the given users.
 */
public class SendGift extends AbsAction<Map<String, Object>> {
    public SendGift(String giftKey, String message, List<String> recipientUuids) {
        super("POST", "gifts");
        initEntity(() -> entityOf("gift_type_key", giftKey, "message", message, "recipients", recipientUuids));
    }
}
