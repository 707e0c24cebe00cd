/*
 * Describes a POST to facebook/token under the controller's path. The nested builder puts the
 * token into the body as facebook_token and returns itself, so setters can be chained.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

import java.util.Map;

/**
 * Hands the server the user's Facebook access token.
 */
public class PostFacebookToken extends AbsAction<Map<String, Object>> {
    public PostFacebookToken() {
        super("POST", "facebook/token");
    }

    public static class PostFacebookTokenRequestEntityBuilder extends MapEntityBuilder {
        public PostFacebookTokenRequestEntityBuilder setFacebookToken(String facebookToken) {
            entity.put("facebook_token", facebookToken);
            return this;
        }
    }
}
