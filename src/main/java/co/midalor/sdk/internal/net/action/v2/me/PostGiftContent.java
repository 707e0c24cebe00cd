package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

import java.util.Map;

/**
 * Attaches a gift type to external ids under a key.
 */
public class PostGiftContent extends AbsAction<Map<String, Object>> {
    public PostGiftContent(String externalIds, int oldIndex, String giftType, String key) {
        super("POST", "gifts/content");
        initEntity(() -> entityOf("external_ids", externalIds, "old_index", oldIndex, "gift_type", giftType, "key", key));
    }
}
