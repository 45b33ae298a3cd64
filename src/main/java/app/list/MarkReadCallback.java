package app.list;

import com.ralnerex.sdk.ServiceResponse;

import app.common.EpnsListener;
import chat.MediaChatMessage;

/** Callback of the read-messages action sent for a media message
 *  whose thumbnail was downloaded.
 */
final class MarkReadCallback implements EpnsListener {
    private final MediaChatMessage message;
    private final MessageListModel owner;

    MarkReadCallback(MessageListModel owner, MediaChatMessage message) {
        this.owner = owner;
        this.message = message;
    }

    public final void onSubscribe(ServiceResponse response) {
        // On a failed response nothing changes, and the status 1 set when the request was sent
        // remains.
        if (response.isOk()) {
            this.message.setStatus(4);
            MessageListModel.setMessageStatus(this.message,
                    4);
        }
    }
}
