/*
 * Describes a POST to gifts/external. The gift identifier is sent as gift_type_key, together with
 * the list of external contacts and the list of gift content uuids, each sent as given.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

import java.util.List;
import java.util.Map;

/**
 * Sends a gift to contacts outside Rave.
 */
public class SendGiftExternal extends AbsAction<Map<String, Object>> {
    public SendGiftExternal(String giftIdentifier, List<String> externalContacts, List<String> giftContentUuids) {
        super("POST", "gifts/external");
        initEntity(() -> entityOf("gift_type_key", giftIdentifier, "external_contacts", externalContacts,
                "gift_content_uuids", giftContentUuids));
    }
}
