/*
 * Runnable that fetches a media message's size from its URL and stores it as the message's
 * duration. It then rebinds the holder so the new value is shown. It only tries when the message
 * has a URL and no positive duration. A failed or non-positive lookup records the current time on
 * the holder, which throttles retries.
 */
package app.chat.view;

import app.chat.MediaControl;
import app.util.Logger;
import chat.MediaChatMessage;
import com.ralnerex.sdk.ProtocolException;
import java.io.IOException;
import ping.PingClient;

final class MediaSizeFetcher implements Runnable {
    private final MediaChatMessage message;
    private final String accept;
    private final PingClient client;
    private final MediaMessageHolder holder;

    MediaSizeFetcher(MediaMessageHolder holder, MediaChatMessage message, String accept, PingClient client) {
        this.holder = holder;
        this.message = message;
        this.accept = accept;
        this.client = client;
    }

    public final void run() {
        try {
            // After a failed lookup the next attempt waits at least a minute.
            if (this.message.getMediaUrl() != null && this.message.getDuration() <= 0L && System.currentTimeMillis() - MediaMessageHolder.getFailedLookupTime(this.holder) > 30000L * 2L) {
                // Any IOException or ProtocolException raised from here on is logged and counted
                // as a failed lookup.
                this.client.connectSynchronously();
                int len;
                if ((len = MediaControl.fetchMediaSize(this.message.getMediaUrl(), this.accept)) > 0) {
                    this.message.setDuration(len);
                    this.holder.bindItem(this.message);
                } else {
                    // A size of zero or less is treated the same as an error.
                    MediaMessageHolder.setFailedLookupTime(this.holder, System.currentTimeMillis());
                }
            }
        } catch (IOException e) {
            Logger.logException("MediaMessageHolder", "Media encoded file size could not be retrieved", e);
            MediaMessageHolder.setFailedLookupTime(this.holder, System.currentTimeMillis());
        } catch (ProtocolException e) {
            Logger.logException("MediaMessageHolder", "Media encoded file size could not be retrieved", e);
            MediaMessageHolder.setFailedLookupTime(this.holder, System.currentTimeMillis());
        }

    }
}
