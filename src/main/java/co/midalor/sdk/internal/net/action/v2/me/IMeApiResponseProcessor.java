package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.IActionController;

/**
 * Receives the answers of MeApiController's actions, under the ids its methods returned.
 */
public interface IMeApiResponseProcessor extends IActionController.ActionListener {
}
