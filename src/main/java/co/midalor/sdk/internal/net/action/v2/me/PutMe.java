/*
 * Describes a PUT to the controller's own path, because the segment is empty. The body is the
 * given User object, which the builder returns unchanged.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.v2.AbsAction;

/**
 * Updates the user's profile with the given user's fields.
 */
public class PutMe extends AbsAction<User> {
    public PutMe() {
        super("PUT", "");
    }

    public static class PutMeRequestEntityBuilder implements RequestEntityBuilder<User> {
        private final User user;

        public PutMeRequestEntityBuilder(User user) {
            this.user = user;
        }

        @Override
        public User initRequestEntityBuilder() {
            return user;
        }
    }
}
