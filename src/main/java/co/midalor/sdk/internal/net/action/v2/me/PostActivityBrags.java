/*
 * A POST action to activities/brags. Its body is built by PostActivityBragEntityBuilder as a map
 * with message_type and recipients keys.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

import java.util.List;
import java.util.Map;

/**
 * Brags about an activity to the given users.
 */
public class PostActivityBrags extends AbsAction<Map<String, Object>> {
    public PostActivityBrags() {
        super("POST", "activities/brags");
    }

    public static class PostActivityBragEntityBuilder extends MapEntityBuilder {
        public PostActivityBragEntityBuilder setMessageType(String messageType) {
            entity.put("message_type", messageType);
            return this;
        }

        public PostActivityBragEntityBuilder setRecipientsList(List<String> recipients) {
            // The list is stored as given, not copied, so any change to it before sending shows up
            // in the body.
            entity.put("recipients", recipients);
            return this;
        }
    }
}
