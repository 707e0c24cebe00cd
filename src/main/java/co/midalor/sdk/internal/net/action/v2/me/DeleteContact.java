/*
 * A DELETE action on contacts whose body is a DeleteContactRequestEntity, set through initEntity.
 * Its path never changes.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.DeleteContactRequestEntity;

/**
 * Removes a contact from the user's.
 */
public class DeleteContact extends AbsAction<DeleteContactRequestEntity> {
    public DeleteContact() {
        super("DELETE", "contacts");
    }
}
