/*
 * Handles push-control messages by type code; other codes are ignored. A disabled push destination
 * is logged with its reason and reported as an authentication event. Code 303 resumes pending
 * scans on the account control, and code 314 dispatches a page-access event that carries the
 * message parameters.
 */
package app.message;

import app.common.EpnsListener;
import app.util.EventLogger;

import event.AuthenticationEvent;
import event.AuthenticationResult;

import ping.PingCode;
import ping.contact.PingAccountControl;

import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.PushMessage;

public final class PushControlHandler implements EpnsListener
{

    public PushControlHandler(Client client)
    {
        super();
        this.client = client;
    }

    public void onAccountChanged(PushMessage message)
    {
        int rqId = message.type;
        if (rqId == PingCode.CODE_302.getCode())
        {
            String cid = message.getParameter("pushdestination");
            String errorCode = message.getParameter("reason");
            // Destination and reason may be null, which string concatenation prints as "null".
            EventLogger.logError(String.valueOf(message.type), "Push destination disabled: " + cid + " " + errorCode, "PushControl");
            AuthenticationEvent event = new AuthenticationEvent(AuthenticationResult.pushDestinationDisabled);
            client.accountControl.dispatchEvent(event);
        } else
        if (rqId == PingCode.CODE_303.getCode())
        {
            // The cast throws ClassCastException if the account control is not a
            // PingAccountControl.
            PingAccountControl accountControl = (PingAccountControl)client.accountControl;
            accountControl.resumePendingScans();
        }
        else if(rqId == PingCode.CODE_314.getCode())
        {
            AuthenticationEvent event = new AuthenticationEvent(PushFbStatus.PUSH_FB_PAGE_ACCESS, message.parameters);
            client.accountControl.dispatchEvent(event);
        }
    }

    private final Client client;
}
