/*
 * Describes a POST to twitter/messages. The nested builder fills the body with the message text
 * and the token key and secret; each setter puts one entry and returns the builder for chaining.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

import java.util.Map;

/**
 * Posts a message to Twitter with the user's token.
 */
public class PostTwitterMessage extends AbsAction<Map<String, Object>> {
    public PostTwitterMessage() {
        super("POST", "twitter/messages");
    }

    /**
     * Also the base of the media post's builder, which adds nothing of its own.
     */
    public static class PostTwitterMessageEntityBuilder extends MapEntityBuilder {
        public PostTwitterMessageEntityBuilder setTwitterMessage(String message) {
            entity.put("message", message);
            return this;
        }

        public PostTwitterMessageEntityBuilder setTokenKey(String tokenKey) {
            entity.put("token_key", tokenKey);
            return this;
        }

        public PostTwitterMessageEntityBuilder setTokenSecret(String tokenSecret) {
            entity.put("token_secret", tokenSecret);
            return this;
        }
    }
}
