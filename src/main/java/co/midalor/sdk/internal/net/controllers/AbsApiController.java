package co.midalor.sdk.internal.net.controllers;

import android.os.Handler;

import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.IAction;

/**
 * Hands an API's actions to the action controller under the API's path segment; the answers reach
 * the response processor P on the handler's thread.
 */
public abstract class AbsApiController<P extends IActionController.ActionListener> {
    private final Handler handler;
    private final IActionController actionController;
    private final String pathSegment;
    private volatile P responseProcessor;

    protected AbsApiController(Handler handler, IActionController actionController, String pathSegment) {
        this.handler = handler;
        this.actionController = actionController;
        this.pathSegment = pathSegment;
    }

    public void setResponseProcessor(P responseProcessor) {
        this.responseProcessor = responseProcessor;
    }

    /**
     * The fixed id of a recurring action, or IActionController.NO_SCHEDULED_ACTION_ID.
     */
    public abstract int getScheduledActionId(IAction<?> action);

    /**
     * @return the action's id, under which its answer reaches the processor
     */
    protected int initAction(IAction<?> action) {
        return actionController.initAction(pathSegment, action, getScheduledActionId(action),
                (actionId, response, exception) -> handler.post(() -> {
                    P processor = responseProcessor;
                    if (processor != null) {
                        processor.onActionComplete(actionId, response, exception);
                    }
                }));
    }
}
