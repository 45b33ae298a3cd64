package chat;

import app.common.EpnsCommunicator;

/**
 * Specialization of chat messages capable for presenting non-textual (media)
 * content
 */
public final class MediaChatMessage extends ChatMessage
{

    private String mediaUrl;

    private final String mediaId;

    private String thumbUrl;

    private final int mediaType;

    /**
     * Zero until set. It is not given in the constructor.
     */
    private long duration = 0;

    private long fileSize = 0;

    public MediaChatMessage(String content, long timestamp, String msgId,
                            String from, String to, int type, String mediaUrl, String mediaId, int status)
    {

        super(content, timestamp, msgId, from, to, status);
        // Checked after super(), so errors from ChatMessage validation are raised first. Only
        // types 1, 2 and 3 are accepted.
        if (type != 1 && type != 2 && type != 3)
        {
            throw new IllegalArgumentException("Invalid MEDIA_TYPE");
        }
        this.mediaType = type;

        // Goes through the setter, so thumbUrl is derived from the start.
        setMediaUrl(mediaUrl);

        this.mediaId = mediaId;
    }

    public final void setMediaUrl(String mediaUrl)
    {
        this.mediaUrl = mediaUrl;
        // thumbUrl always follows mediaUrl. It is null when mediaUrl is null, and otherwise
        // mediaUrl with "/download" replaced by "/thumb" via replaceFirst.
        this.thumbUrl = (this.mediaUrl == null) ? null
                        : EpnsCommunicator.replaceFirst(this.mediaUrl, "/download", "/thumb");
    }

    /**
     * Getter for the media(sound, video, image ) Url
     * 
     * @return the mediaUrl
     */
    public final String getMediaUrl()
    {
        return mediaUrl;
    }

    /**
     * @return the thumbUrl
     */
    public final String getThumbUrl()
    {
        return thumbUrl;
    }

    /**
     * @return the mediaId
     */
    public final String getMediaId()
    {
        return mediaId;
    }

    /**
     * Returns the type of the media: 1, 2 or 3
     * 
     * @return the type of the media
     */
    public final int getMediaType()
    {
        return mediaType;
    }

    /**
     * @param duration
     *            the duration to set
     */
    public final void setDuration(long duration)
    {
        this.duration = duration;
    }

    /**
     * @return the duration
     */
    public final long getDuration()
    {
        return duration;
    }

    /**
     * @return the fileSize
     */
    public final long getFileSize()
    {
        return fileSize;
    }

    /**
     * @param fileSize the fileSize to set
     */
    public final void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }
    
    /**
     * Shows only the media type, not the fields inherited from ChatMessage.
     */
    public final String toString()
    {
        return new StringBuffer("MediaChatMessage: ").append(mediaType).toString();
    }

}
