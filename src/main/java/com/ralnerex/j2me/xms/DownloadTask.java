/*
 * Runs one download attempt for a media message on whichever thread executes it. It marks the
 * shared DownloadStatus and returns early when the final file already exists. Otherwise it opens
 * an HTTP GET through the service factory and lets MediaDownloader set headers and process the
 * response. On any exception it either gives up or sleeps and schedules a new task with the retry
 * count raised by one. The finally block closes the connection and unregisters the listener on
 * every path, including success.
 */
package com.ralnerex.j2me.xms;

import java.io.IOException;

import app.account.HttpConnectionWrapper;
import app.account.ServiceFactory;
import app.common.EpnsListener;
import app.util.Logger;
import chat.MediaChatMessage;
import logging.AnalyticsLogger;

final class DownloadTask implements Runnable {
    private final MediaChatMessage request;
    private final EpnsListener listener;
    private final boolean resumable;
    /**
     * This is a 1-based attempt number, and any value above 2 makes the next exception final, so
     * an IO failure gets three attempts in all.
     */
    private final int retryCount;
    private final MediaDownloader owner;

    DownloadTask(final MediaDownloader owner, final MediaChatMessage request, final EpnsListener listener, final boolean resumable, final int retryCount) {
        this.owner = owner;
        this.request = request;
        this.listener = listener;
        this.resumable = resumable;
        this.retryCount = retryCount;
    }

    public final void run() {
        final MediaDownloader mediaDownloader = this.owner;
        final String url = this.request.getMediaUrl();
        final int mediaType = this.request.getMediaType();
        final DownloadStatus status = mediaDownloader.getOrCreateStatus(this.request);
        status.setState(-1);
        // An already completed file reports the media URL, not the message id, to onToken.
        if (mediaDownloader.isMediaAvailable(url, mediaType)) {
            Logger.logDebug(MediaDownloader.TAG, "Media Available " + url);
            if (this.listener != null) {
                this.listener.onToken(url);
            }
            status.setState(3);
            return;
        }
        long skipped = 0L;
        if (this.resumable) {
            // The resume offset comes from the temp file; zero means a full download and no Range
            // header.
            skipped = mediaDownloader.getPartialSize(url, mediaType);
        }
        HttpConnectionWrapper conn = null;
        try {
            try {
                if (this.listener != null) {
                    // The listener is registered before the request so progress from
                    // ProgressInputStream reaches it; the finally block removes it again.
                    this.owner.listeners.onRequest(this.listener);
                }
                // State 1 must be set before handleResponse, because writeStreamToFile only keeps
                // copying while the state stays 1.
                status.setState(1);
                conn = ServiceFactory.getInstance().openConnection(url);
                MediaDownloader.configureRequest(conn);
                MediaDownloader.setAcceptHeader(this.request, conn);
                MediaDownloader.resumeFrom(skipped, conn);
                // Redirects and JSON error bodies are rescheduled inside handleResponse without
                // throwing, while other status codes throw ServerErrorException into the catch
                // below.
                mediaDownloader.handleResponse(this.request, status, this.listener, skipped, conn, this.retryCount);
            }
            catch (Exception e) {
                if (this.retryCount > 2) {
                    Logger.logDebug(MediaDownloader.TAG, "Giving up retrying on HTTP IO Error");
                    status.setState(5);
                    mediaDownloader.errorSink.resolveValue("pictureReceivingFailed", "Picture receiving failed");
                    status.touch();
                    AnalyticsLogger.getInstance().onRoute("Error on downloadMedia(" + url + ")", String.valueOf(e.getMessage()), MediaDownloader.TAG);
                    Logger.logException(MediaDownloader.TAG, "Error on downloadMedia(" + url + ")", e);
                    if (this.listener != null) {
                        this.listener.onFailure(this.request.getMessageId(), e);
                    }
                }
                else {
                    try {
                        MediaDownloader.cancel(conn);
                    }
                    catch (IOException ex) {}
                    Logger.logDebug(MediaDownloader.TAG, "HTTP IO Error.. retrying!");
                    // With async on, attempt 1 waits 1 × 8000 ms = 8 s and attempt 2 waits 4 ×
                    // 8000 ms = 32 s on the current thread before the next task is scheduled.
                    final int delaySecs = mediaDownloader.retryDelay(this.retryCount);
                    try {
                        Thread.sleep(delaySecs * 8000);
                    }
                    catch (InterruptedException ex2) {}
                    Logger.logDebug(MediaDownloader.TAG, "RETRY ATTEMPT: " + this.retryCount + " INTERVAL: " + (delaySecs << 3) + " Seconds");
                    mediaDownloader.scheduleDownload(this.request, this.listener, this.resumable, this.retryCount + 1);
                }
            }
        }
        finally {
            try {
                MediaDownloader.cancel(conn);
            }
            catch (IOException ex3) {}
            if (this.listener != null) {
                mediaDownloader.listeners.removeListener(this.listener);
            }
        }
    }
}
