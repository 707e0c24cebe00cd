package co.midalor.sdk.internal.net.action;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.internal.net.action.v2.IAction;

import org.json.JSONObject;

/**
 * Sends the API controllers' actions.
 */
public interface IActionController {
    int NO_SCHEDULED_ACTION_ID = -1;

    interface ActionListener {
        /**
         * Either response or exception is non-null.
         */
        void onActionComplete(int actionId, JSONObject response, RaveException exception);
    }

    /**
     * Sends the action under the path segment and returns its id: the scheduled id when it is not
     * NO_SCHEDULED_ACTION_ID, else a fresh one. The listener gets the answer under that id.
     */
    int initAction(String pathSegment, IAction<?> action, int scheduledActionId, ActionListener listener);
}
