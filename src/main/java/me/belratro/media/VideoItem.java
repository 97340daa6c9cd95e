package me.belratro.media;

import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;
import java.util.TreeSet;

public class VideoItem extends MediaItem implements Serializable
{
    private static final long serialVersionUID = 1L;

	private String streamUrl, pageUrl;

    /**
     * Creates a video item.
     *
     * @param videoId     id of the video.
     * @param streamUrl       url pointing to the item's stream.
     * @param duration        duration of the video in seconds.
     */
    public VideoItem(long videoId,
		long timeUploaded,
		String title,
		int duration,
		String streamUrl,
		String pageUrl)
    {
		// metadataTitle is null here, so getTitle, and therefore isDownloaded, stays null or false
		// until setTitle is called.
		super(title, null, duration, videoId, timeUploaded);
        this.streamUrl = streamUrl;
		this.pageUrl = pageUrl;

	}

	/**
	 * set is not used. pageUrl starts empty until setPageUrl is called.
	 */
	public VideoItem(String title, String streamUrl, TreeSet set, int duration, long videoId, long timeUploaded)
	{
		this(videoId, timeUploaded, title, duration, streamUrl, "");
	}

	public void setPageUrl(String url)
	{
		pageUrl = url;
	}

	/**
	 * Creates an {@link Intent} for playing this {@link VideoItem}.
	 *
	 * @return An intent for playing this {@link VideoItem}.
	 */
	public Intent createPlayIntent()
	{
		// The Uri is the downloaded file if there is one, otherwise the parsed title.
		final Intent playFileIntent = new Intent(Intent.ACTION_VIEW);
		playFileIntent.setDataAndType(toUri(), "video/*");

		return playFileIntent;
	}

	/** Checks whether this item has a {@link #getTitle() title} set.
	 *
	 * @return True if the title is not null.
	 */
	public boolean isDownloaded()
	{
		return getTitle() != null;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public String getPageUrl()
	{
		return pageUrl;
	}

	public boolean isFromVk()
	{
		// This is a substring match on the second-to-last host label.
		return getSiteName().contains("vk");
	}

	public String getSiteName()
	{
		// Returns the second-to-last host label, e.g. "m.vk.com" gives "vk". pageUrl must have a
		// host with at least two labels.
		Uri uri = Uri.parse(pageUrl);
		String host = uri.getHost();
		String[] components = host.split("\\.");
		return components[components.length - 2];
	}
}
