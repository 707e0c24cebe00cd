package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.User;

/**
 * The body of a contact's deletion: the contact as a user.
 */
public class DeleteContactRequestEntity {
    private User user;

    public void setUser(User user) {
        this.user = user;
    }
}
