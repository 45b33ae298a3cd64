/*
 * Downloads media attachments over HTTP into a file store under names built from an MD5 of the
 * URL, and tracks one DownloadStatus per media URL in a Hashtable. download and scheduleDownload
 * create a DownloadTask and queue it on a TaskExecutor. The task calls back into configureRequest,
 * setAcceptHeader, resumeFrom and handleResponse, which either streams the body into an
 * underscore-prefixed temp file or interprets a JSON error body. Retries, redirects and protocol
 * errors all re-enter through scheduleDownload. saveStatuses writes the statuses whose state is
 * listed in keptStatuses, and the constructor reloads them.
 */
package com.ralnerex.j2me.xms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

import app.account.HttpConnectionWrapper;
import app.account.ParsedRestfulResult;
import app.account.ProgressInputStream;
import app.account.ServerErrorException;
import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import app.util.EncodingUtil;
import app.util.Logger;
import app.util.SecurityUtils;
import app.util.TaskExecutor;
import chat.MediaChatMessage;
import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.ProtocolException;
import logging.AnalyticsLogger;
import org.json.JSONException;
import persistence.PersistenceHelperFactory;
import ui.list.Image2;

public class MediaDownloader {
    static final String TAG;

    /**
     * These states survive saveStatuses; with { 5 } every entry in any other state is dropped both
     * from memory and from the saved snapshot.
     */
    private int[] keptStatuses;
    private final TaskExecutor queue;
    /**
     * When this is false, scheduleDownload runs tasks inline and retryDelay returns 0; the shown
     * code never sets it to false.
     */
    private boolean async;
    private ReservedHolder connectionFactory;
    private EpnsListener fileStore;
    private EpnsListener eventSink;
    EpnsListener errorSink;
    StateListeners listeners;
    /**
     * Maps a media URL to its DownloadStatus; a redirect rewrites the message's URL, so later
     * lookups land on a different entry.
     */
    private Hashtable statuses;

    public MediaDownloader() {
        this(new ReservedHolder(), new FileHolder(), AnalyticsLogger.getInstance(), new Localizer());
    }

    private MediaDownloader(ReservedHolder connectionFactory, EpnsListener fileStore, EpnsListener eventSink, EpnsListener errorSink) {
        this.keptStatuses = new int[] { 5 };
        this.queue = new TaskExecutor();
        this.async = true;
        this.listeners = new StateListeners();
        this.connectionFactory = connectionFactory;
        this.fileStore = fileStore;
        this.eventSink = eventSink;
        this.errorSink = errorSink;
        // loadStatuses returns null when nothing is stored or the stored bytes fail to parse,
        // hence the empty fallback.
        this.statuses = loadStatuses();
        if (this.statuses == null) {
            this.statuses = new Hashtable();
        }
    }

    public final void download(final MediaChatMessage request, final EpnsListener listener) {
        this.scheduleDownload(request, listener, true, 1);
    }

    /**
     * This is the entry point for first attempts and every retry. State 6 is set before the task
     * is queued so getStatus reports it while the task waits, and DownloadTask overwrites it when
     * it starts.
     */
    protected final void scheduleDownload(final MediaChatMessage request, final EpnsListener listener, final boolean resumable, final int retryCount) {
        if (request == null) {
            return;
        }
        final Runnable task = new DownloadTask(this, request, listener, resumable, retryCount);
        this.getOrCreateStatus(request).setState(6);
        if (this.async) {
            this.queue.submit(task);
        }
        else {
            task.run();
        }
    }

    /**
     * Returns a multiplier that callers turn into milliseconds with × 8000. Count 1 gives 1 and
     * count 2 gives 4. Count 3 gives 16, because the loop shifts once, and each further count
     * multiplies by another 4.
     */
    int retryDelay(final int retryCount) {
        if (!this.async) {
            return 0;
        }
        int nSeconds = 1;
        if (retryCount == 1) {
            nSeconds = 1;
        }
        else {
            nSeconds = 4;
            for (int i = 1; i < retryCount - 1; ++i) {
                nSeconds <<= 2;
            }
        }
        return nSeconds;
    }

    /**
     * Only an existing entry is marked 4. The copy loop in writeStreamToFile sees the change and
     * stops, but a cancel made before the task sets state 1 is overwritten when the task starts.
     */
    public final void cancel(final MediaChatMessage request) {
        final DownloadStatus status = (DownloadStatus)this.statuses.get(request.getMediaUrl());
        if (status != null) {
            status.setState(4);
        }
    }

    /**
     * An unknown URL gets a new entry, seeded with 3 when the final file already exists and 0
     * otherwise, so later calls read the table instead of the file store.
     */
    public final int getStatus(final MediaChatMessage request) {
        final String url = request.getMediaUrl();
        final DownloadStatus status = (DownloadStatus)this.statuses.get(url);
        int state;
        if (status == null) {
            final DownloadStatus status2 = new DownloadStatus();
            state = (this.isMediaAvailable(url, request.getMediaType()) ? 3 : 0);
            status2.setState(state);
            this.statuses.put(url, status2);
        }
        else {
            state = status.getState();
        }
        return state;
    }

    /**
     * The input stream is closed before the connection is stopped; a null connection is ignored,
     * so cleanup can run even when openConnection failed.
     */
    protected static void cancel(final HttpConnectionWrapper connection) throws IOException {
        if (connection != null) {
            final InputStream is = connection.getInput();
            if (is != null) {
                is.close();
            }
            connection.stop();
        }
    }

    /**
     * The resume offset is whatever the file store's getTimestamp returns for the temp name, and
     * writeStreamToFile uses the same value as its output starting position.
     */
    protected final long getPartialSize(final String url, final int mediaType) {
        final String fileName = buildFileName(url, mediaType);
        final String tmpFile = '_' + fileName;
        return this.fileStore.getTimestamp(tmpFile);
    }

    protected static void configureRequest(final HttpConnectionWrapper connection) throws IOException {
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Pragma", "no-cache");
        connection.setRequestProperty("Cache-Control", "no-cache, no-transform");
    }

    /**
     * For example, skipped 4096 sends Range: bytes=4096-, asking for the rest of the file, and
     * writeStreamToFile opens the temp file at that same offset.
     */
    protected static void resumeFrom(final long skipped, final HttpConnectionWrapper connection) throws IOException {
        if (skipped > 0L) {
            Logger.logDebug(MediaDownloader.TAG, "RESUMABLE-DOWNLOAD...skipping:" + skipped + " bytes");
            connection.setRequestProperty("Range", "bytes=" + skipped + '-');
        }
    }

    /**
     * Only media types 1 and 3 get an Accept header. Both include application/json because the
     * server may answer with a JSON error body, which handleResponse detects by Content-Type.
     */
    protected static void setAcceptHeader(final MediaChatMessage request, final HttpConnectionWrapper connection) throws IOException {
        String accept = null;
        switch (request.getMediaType()) {
            case 1: {
                accept = "image/png,image/jpeg,image/gif,application/json;";
                break;
            }
            case 3: {
                accept = "video/mp4,application/json;";
                break;
            }
        }
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
    }

    /**
     * Only the final name is checked, so a partial temp file does not count as available.
     */
    public final boolean isMediaAvailable(final String url, final int mediaType) {
        final String fileName = buildFileName(url, mediaType);
        return this.fileStore.hasEntry(fileName);
    }

    /**
     * Always builds the type 1 name, so a media URL stored as type 3 is not found here.
     */
    public final Image2 getMediaFile(final String url) {
        final String fileName = buildFileName(url, 1);
        return this.fileStore.loadRecord(fileName);
    }

    /**
     * Dispatches on the HTTP status. Codes 200 and 206 stream into the file writer or the JSON
     * handler. Codes 301, 302 and 303 restart through download with the Location URL, which resets
     * the retry count to 1 and turns resume on. Any other code throws ServerErrorException into
     * DownloadTask's retry logic.
     */
    protected final void handleResponse(final MediaChatMessage request, final DownloadStatus status, final EpnsListener listener, final long skipped, final HttpConnectionWrapper conn, final int retryCount) throws JSONException, IOException {
        final String session = Action.newCallbackId();
        final int responseCode = conn.getResponseCode();
        final String value = conn.getResponseMessage();
        final int contentLength = conn.getContentLength();
        Logger.logDebug(MediaDownloader.TAG, "Download content-length:" + contentLength);
        switch (responseCode) {
            case HttpConnection.HTTP_OK:
            case HttpConnection.HTTP_PARTIAL: {
                Logger.logDebug(MediaDownloader.TAG, "HttpConnection.HTTP_OK");
                InputStream stream = conn.getInput();
                if (listener != null) {
                    // The stream is wrapped only when a listener exists, reporting progress
                    // through listeners against the content length.
                    stream = new ProgressInputStream(request.getMessageId(), stream, this.listeners, contentLength);
                    listener.onLabel(request.getMessageId());
                }
                final String responseContentType = conn.getHeaderField("Content-Type");
                Logger.logDebug(MediaDownloader.TAG, "responseContentType: " + responseContentType);
                if (responseContentType != null && responseContentType.indexOf("application/json") != -1) {
                    this.handleJsonResponse(request, status, listener, session, stream, conn, retryCount);
                    return;
                }
                Logger.logDebug(MediaDownloader.TAG, "Downloading from url: " + conn.getUrl());
                this.writeStreamToFile(request, status, stream, responseContentType, listener, skipped, contentLength);
                return;
            }
            case HttpConnection.HTTP_MOVED_PERM:
            case HttpConnection.HTTP_MOVED_TEMP:
            case HttpConnection.HTTP_SEE_OTHER: {
                final String redirectedurl = conn.getHeaderField("location");
                cancel(conn);
                final String oldUrl = request.getMediaUrl();
                // A redirect to the same URL breaks out with no reschedule and no state change,
                // leaving the status at 1.
                if (!oldUrl.equals(redirectedurl)) {
                    request.setMediaUrl(redirectedurl);
                    this.download(request, listener);
                    return;
                }
                break;
            }
            default: {
                Logger.logDebug(MediaDownloader.TAG, "Error on downloadMedia().responseCode: " + responseCode + ", message: " + conn.getResponseMessage() + ", url: " + request.getMediaUrl());
                throw new ServerErrorException(responseCode, value);
            }
        }
    }

    /**
     * The name is the lower-cased MD5 hex of the URL plus .jpg for type 1 or .3gp for type 3;
     * other types get no extension, and a null hash gives a null name.
     */
    private static String buildFileName(final String url, final int mediaType) {
        String fileName = SecurityUtils.md5Hex(url);
        if (fileName != null) {
            fileName = fileName.toLowerCase();
            switch (mediaType) {
                case 1: {
                    fileName += ".jpg";
                    break;
                }
                case 3: {
                    fileName += ".3gp";
                    break;
                }
            }
        }
        return fileName;
    }

    private void writeStreamToFile(final MediaChatMessage request, final DownloadStatus status, final InputStream is, final String responseContentType, final EpnsListener listener, final long skipped, final int contentLength) {
        final String fileName = buildFileName(request.getMediaUrl(), request.getMediaType());
        final String tmpFile = '_' + fileName;
        Logger.logDebug(MediaDownloader.TAG, "tempFileName: " + tmpFile);
        int readen = 0;
        FileConnection fc = null;
        OutputStream os = null;
        try {
            fc = this.fileStore.openFile(tmpFile);
            // Writing starts at offset skipped, so bytes kept from an earlier attempt stay in
            // front of the new data.
            os = fc.openOutputStream(skipped);
            final byte[] data = new byte[1024];
            int len = 0;
            // The loop stops at end of stream or as soon as the state leaves 1, for example after
            // cancel sets 4.
            while ((len = is.read(data, 0, data.length)) > 0 && status.getState() == 1) {
                Logger.logDebug(MediaDownloader.TAG, "Here " + len);
                os.write(data, 0, len);
            }
            os.flush();
            // This is the whole temp file size, resumed bytes included, which the completion check
            // below compares.
            readen = (int)fc.fileSize();
        }
        catch (IOException e) {
            Logger.logDebug(MediaDownloader.TAG, "Exception write to file " + tmpFile + " " + e);
            status.setState(5);
            this.errorSink.resolveValue("pictureReceivingFailed", "Picture receiving failed");
            status.touch();
            if (listener != null) {
                listener.onFailure(request.getMessageId(), e);
            }
        }
        finally {
            try {
                if (os != null) {
                    os.close();
                }
            }
            catch (IOException ex) {}
            try {
                if (fc != null) {
                    fc.close();
                }
            }
            catch (IOException ex2) {}
        }
        // with no content length, a stream read to its end without error or cancel is the whole file
        if (contentLength < 0 ? status.getState() == 1 : contentLength + skipped == readen) {
            // For example, resuming at 4096 with a 206 content length of 6144 completes when the
            // temp file holds 10240 bytes. The temp and final names are then passed to
            // onNamedValue and the state becomes 3.
            Logger.logDebug(MediaDownloader.TAG, "FILE COMPLETELY DOWNLOADED" + readen);
            this.fileStore.onNamedValue(tmpFile, fileName);
            status.setState(3);
            if (listener != null) {
                listener.onToken(request.getMessageId());
            }
            final Hashtable prop = new Hashtable(1);
            prop.put("Media content type", responseContentType);
            this.eventSink.onRecord("MEDIA_DOWNLOADED", prop);
        }
        else if (readen > 0) {
            Logger.logDebug(MediaDownloader.TAG, "FILE PARTIALLY DOWNLOADED: " + readen + " bytes");
            status.setState(2);
            if (listener != null) {
                listener.onToken(request.getMessageId());
            }
        }
    }

    /**
     * Reads the whole body as a JSON result, and a body without errorCode changes nothing. A 406
     * waits for the server's retryPeriod and a Range-related 412 drops resume, and both
     * reschedule. Every other error code goes through the counted retry.
     */
    private void handleJsonResponse(final MediaChatMessage request, final DownloadStatus status, final EpnsListener listener, final String sessionid, final InputStream inputStream, final HttpConnectionWrapper conn, final int retryCount) throws JSONException, IOException {
        boolean needToRetry = false;
        boolean shouldRetryResumable = true;
        final String output = EncodingUtil.bytesToString(EpnsCommunicator.readFully(inputStream));
        Logger.logDebug(MediaDownloader.TAG, "JSON Result: " + output);
        final ParsedRestfulResult result = new ParsedRestfulResult(conn.getUrl(), sessionid, output);
        if (result.hasValue("errorCode")) {
            final ProtocolException ex = EpnsCommunicator.errorFromResult(result);
            Logger.logException(MediaDownloader.TAG, "Error on restful call - " + conn.getUrl() + ": " + ex.getMessage(), ex);
            switch (ex.getErrorId()) {
                case 406: {
                    needToRetry = true;
                    long nSeconds = -1L;
                    try {
                        // A missing or non-numeric retryPeriod falls back to 30 seconds;
                        // Long.parseLong also throws NumberFormatException for null.
                        nSeconds = Long.parseLong(ex.getParameter("errorParameters:retryPeriod"));
                    }
                    catch (NumberFormatException e) {
                        nSeconds = 30L;
                    }
                    if (nSeconds > 0L) {
                        final long timeout = System.currentTimeMillis() + nSeconds * 1000L;
                        long currentTime;
                        // The loop repeats because sleep can end early on interrupt, and the extra
                        // 10 ms puts the wake-up past the deadline.
                        while ((currentTime = System.currentTimeMillis()) < timeout) {
                            try {
                                Thread.sleep(timeout - currentTime + 10L);
                            }
                            catch (InterruptedException ex2) {}
                        }
                    }
                    break;
                }
                case 412: {
                    // Only a complaint about Range is retried, and without resume so the next
                    // request carries no Range header; any other 412 falls to the counted retry
                    // below.
                    if ("Range".equalsIgnoreCase(ex.getParameter("errorParameters:paramName"))) {
                        Logger.logDebug(MediaDownloader.TAG, "Problems trying to perform a resumable download...retrying!");
                        needToRetry = true;
                        shouldRetryResumable = false;
                        break;
                    }
                    break;
                }
            }
            // Errors already marked for retry are rescheduled below without counting attempts
            if (!needToRetry) {
                // Protocol errors get one counted retry: attempt 1 sleeps 8 s and tries again as
                // attempt 2, and attempt 2 gives up with state 5.
                if (retryCount <= 1) {
                    cancel(conn);
                    Logger.logDebug(MediaDownloader.TAG, "Protocol error.. retrying!");
                    final int delaySecs = this.retryDelay(retryCount);
                    try {
                        Thread.sleep(delaySecs * 8000);
                    }
                    catch (InterruptedException ex3) {}
                    Logger.logDebug(MediaDownloader.TAG, "RETRY ATTEMPT: " + retryCount + " INTERVAL: " + (delaySecs << 3) + " Seconds");
                    this.scheduleDownload(request, listener, true, retryCount + 1);
                }
                else {
                    Logger.logDebug(MediaDownloader.TAG, "Giving up retrying on protocol error");
                    status.setState(5);
                    this.errorSink.resolveValue("pictureReceivingFailed", "Picture receiving failed");
                    status.touch();
                    if (listener != null) {
                        listener.onFailure(request.getMessageId(), ex);
                    }
                }
            }
        }
        if (needToRetry) {
            cancel(conn);
            Logger.logDebug(MediaDownloader.TAG, "Performing a retry without resumable-download in case of parameter not valid");
            // Because the count restarts at 1 here, repeated 406 answers never reach the give-up
            // branch.
            this.scheduleDownload(request, listener, shouldRetryResumable, 1);
        }
    }

    public final int getDownloadState(final MediaChatMessage request) {
        // Progress state comes from StateListeners by message id, separate from the URL-keyed
        // statuses table.
        return this.listeners.getState(request.getMessageId());
    }

    public final void addListener(final EpnsListener listener) {
        this.listeners.onRequest(listener);
    }

    public final void removeListener(final EpnsListener listener) {
        this.listeners.removeListener(listener);
    }

    /**
     * The live table is pruned as well: entries whose state is not in keptStatuses are removed
     * from memory, not just skipped when writing.
     */
    public final void saveStatuses() {
        final Enumeration enumeration = this.statuses.keys();
        while (enumeration.hasMoreElements()) {
            final String url = (String)enumeration.nextElement();
            final DownloadStatus status = (DownloadStatus)this.statuses.get(url);
            final int state = status.getState();
            boolean remove = true;
            for (int i = 0; i < this.keptStatuses.length; ++i) {
                if (this.keptStatuses[i] == state) {
                    remove = false;
                    break;
                }
            }
            if (remove) {
                this.statuses.remove(url);
            }
        }
        // The format is an int count, then a UTF URL and an int state for each entry, which
        // loadStatuses reads back in the same order. With no entries left nothing is written, so
        // an earlier saved snapshot stays in storage.
        if (this.statuses.size() > 0) {
            byte[] bytes = null;
            try {
                final ByteArrayOutputStream bio = new ByteArrayOutputStream();
                final DataOutputStream dos = new DataOutputStream(bio);
                dos.writeInt(this.statuses.size());
                final Enumeration enumeration2 = this.statuses.keys();
                while (enumeration2.hasMoreElements()) {
                    final String url2 = (String)enumeration2.nextElement();
                    final DownloadStatus status2 = (DownloadStatus)this.statuses.get(url2);
                    final int state2 = status2.getState();
                    dos.writeUTF(url2);
                    dos.writeInt(state2);
                }
                bytes = bio.toByteArray();
            }
            catch (IOException ex) {
                Logger.logError(MediaDownloader.TAG, "Error serializing download status");
            }
            if (bytes != null && bytes.length > 0) {
                PersistenceHelperFactory.getPersistenceHelper().writeBytes("mediaDownloadStatus", bytes);
            }
        }
    }

    private static Hashtable loadStatuses() {
        Hashtable tempStatuses = null;
        final byte[] bytes = PersistenceHelperFactory.getPersistenceHelper().readBytes("mediaDownloadStatus");
        if (bytes != null) {
            try {
                final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
                final int length = dis.readInt();
                final Hashtable loaded = new Hashtable();
                // A read error at any point discards every entry parsed so far and returns null.
                for (int i = 0; i < length; ++i) {
                    final String url = dis.readUTF();
                    final int state = dis.readInt();
                    final DownloadStatus status = new DownloadStatus();
                    status.setState(state);
                    loaded.put(url, status);
                }
                tempStatuses = loaded;
            }
            catch (IOException ex) {
                Logger.logError(MediaDownloader.TAG, "Error deserializing download status");
            }
        }
        return tempStatuses;
    }

    /**
     * The entry is created on demand under the message's current URL, so DownloadTask and
     * scheduleDownload share one status object per URL.
     */
    DownloadStatus getOrCreateStatus(final MediaChatMessage request) {
        DownloadStatus status = (DownloadStatus)this.statuses.get(request.getMediaUrl());
        if (status == null) {
            status = new DownloadStatus();
            this.statuses.put(request.getMediaUrl(), status);
        }
        return status;
    }

    static {
        TAG = MediaDownloader.class.getName();
    }
}
