package app.chat.view;

import app.chat.MediaControl;
import app.util.Logger;
import chat.MediaChatMessage;
import com.ralnerex.sdk.ProtocolException;
import java.io.IOException;
import ping.PingClient;

final class MediaSizeFetcher implements Runnable {
    private final MediaChatMessage message;
    private final String fileName;
    private final PingClient listener;
    private final MediaMessageHolder chatList;

    MediaSizeFetcher(MediaMessageHolder chatList, MediaChatMessage message, String fileName, PingClient listener) {
        this.chatList = chatList;
        this.message = message;
        this.fileName = fileName;
        this.listener = listener;
    }

    public final void run() {
        try {
            // After a failed lookup the next attempt waits at least a minute.
            if (this.message.getMediaUrl() != null && this.message.getDuration() <= 0L && System.currentTimeMillis() - MediaMessageHolder.getFileSize(this.chatList) > 30000L * 2L) {
                this.listener.connectSynchronously2();
                int len;
                if ((len = MediaControl.fetchMediaSize(this.message.getMediaUrl(), this.fileName)) > 0) {
                    this.message.setDuration((long) len);
                    this.chatList.bindItem(this.message);
                } else {
                    MediaMessageHolder.setFileSize(this.chatList, System.currentTimeMillis());
                }
            }
        } catch (IOException e) {
            Logger.logException("MediaMessageHolder", "Media encoded file size could not be retrieved", e);
            MediaMessageHolder.setFileSize(this.chatList, System.currentTimeMillis());
        } catch (ProtocolException e) {
            Logger.logException("MediaMessageHolder", "Media encoded file size could not be retrieved", e);
            MediaMessageHolder.setFileSize(this.chatList, System.currentTimeMillis());
        }

    }
}
