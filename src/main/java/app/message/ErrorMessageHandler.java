/*
 * Reacts to error push messages by numeric type code. Some codes are only logged, while others
 * mark a chat message failed, requeue an update, reload contacts or start a reconnect. Others
 * dispatch authentication or group-creation failure events. Several branches also turn the message
 * into a protocol exception and pass it to the client's event listener through forwardToListener.
 */
package app.message;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import app.util.Logger;

import event.AuthenticationEvent;

import ping.PingClient;
import ping.PingCode;
import ping.contact.PingContactControl;

import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.ProtocolException;
import com.ralnerex.sdk.PushMessage;
import com.ralnerex.sdk.ReconnectThread;

public final class ErrorMessageHandler implements EpnsListener
{

    public ErrorMessageHandler(Client sdk)
    {
        super();
        this.sdk = sdk;
    }

    public void onAccountChanged(PushMessage message)
    {
        int rqId = message.type;
        // Codes 500 to 502 are only logged; code 503 is logged and also forwarded.
        if (rqId == PingCode.CODE_500.getCode())
            Logger
                    .logDebug("ErrorMessageHandler", "Unhandled message: " + message);
        else
        if (rqId == PingCode.CODE_501.getCode())
            Logger
                    .logDebug("ErrorMessageHandler", "Unhandled message: " + message);
        else
        if (rqId == PingCode.CODE_502.getCode())
            Logger
                    .logDebug("ErrorMessageHandler", "Unhandled message: " + message);
        else
        if (rqId == PingCode.CODE_503.getCode())
        {
            Logger
                    .logDebug("ErrorMessageHandler", "Unhandled message: " + message);
            forwardToListener(message);
        } else
        if (rqId == PingCode.CODE_504.getCode())
        {
            // When "msgid" is absent, the id is recovered from the action stored under the
            // message's cid. Status 3 is set and the error forwarded only if an id is found;
            // otherwise nothing further happens.
            String msgId = message.getParameter("msgid");
            if (msgId == null)
            {
                String cid = message.getCid();
                Action action = sdk.getAttribute(cid);
                if (action != null)
                    msgId = action.onStatus("e_msgid");
            }
            if (msgId != null)
            {
                sdk.chatControl.setStatus(msgId, 3);
                forwardToListener(message);
            }
        } else
        if (rqId == PingCode.CODE_505.getCode())
        {
            PingClient client = (PingClient)sdk;
            client.enqueueUpdate(false, message.parameters);
        } else
        if (rqId == PingCode.CODE_506.getCode())
        {
            PingContactControl contactControl = (PingContactControl)sdk.contactControl;
            // Code 506 reloads the contact list through the contact control, with flag true.
            contactControl.retrieveContacts(true);
        } else
        if (rqId == PingCode.CODE_507.getCode())
        {
            Logger.logDebug("ErrorMessageHandler", "Handling msg: " + message.type);
            // The reconnect thread starts before the phone-number-purged authentication event is
            // dispatched.
            ReconnectThread t = new ReconnectThread(sdk);
            t.start();
            AuthenticationEvent event = new AuthenticationEvent(PushFbStatus.ERROR_PHONE_NUMBER_PURGED, message.parameters);
            sdk.accountControl.dispatchEvent(event);
        } else
        if (rqId == PingCode.CODE_511.getCode())
            forwardToListener(message);
        else
        if (rqId == PingCode.CODE_512.getCode())
        {
            forwardToListener(message);
        } else
        {
            if (rqId == PingCode.CODE_513.getCode())
            {
                // For code 513, a group creation failure is fired on the chat control with the
                // message's cid as the group id, then forwarded. The return ends handling there.
                sdk.chatControl.fireEvent(new GroupChatEvent(ChatEventType.GROUP_CREATION_FAIL, EpnsCommunicator.errorFromMessage(message), message.getCid(), null));
                forwardToListener(message);
                return;
            }
            if (rqId == PingCode.CODE_514.getCode() || rqId == PingCode.CODE_515.getCode())
            {
                // Codes 514 and 515 share one token-request error event, followed by forwarding.
                AuthenticationEvent event = new AuthenticationEvent(PushFbStatus.ERROR_FB_TOKEN_REQUEST_ERROR);
                sdk.accountControl.dispatchEvent(event);
                forwardToListener(message);
            } else
            {
                // Any other code is logged and ignored.
                Logger
                        .logDebug("ErrorMessageHandler", "Unhandled message: " + message);
                return;
            }
        }
    }

    /**
     * Does nothing when no event listener is set; the exception is built only when there is a
     * listener to receive it.
     */
    private void forwardToListener(PushMessage message)
    {
        if (sdk.eventListener != null)
        {
            ProtocolException error = EpnsCommunicator.errorFromMessage(message);
            sdk.eventListener.onException(error);
        }
    }

    private final Client sdk;
}
