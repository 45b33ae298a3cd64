/*
 * Receives the push subscription response and only writes it to the debug log, under the
 * AccountControl tag.
 */
package app.chat;

import app.util.Logger;

import app.common.EpnsListener;

import com.ralnerex.sdk.ServiceResponse;

public final class PushRegistrationListener implements EpnsListener
{
    public final void onSubscribe(ServiceResponse response)
    {
        Logger.logDebug("AccountControl", (new StringBuffer()).append(
            "Push registration result: ").append(response).toString());
    }
}
