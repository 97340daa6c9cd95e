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
		long ownerId,
		String title,
		int duration,
		String streamUrl,
		String pageUrl)
    {
		super(title, title, duration, videoId, ownerId);
        this.streamUrl = streamUrl;
		this.pageUrl = pageUrl;

	}

	/**
	 * set is not used. pageUrl is the video's VK page.
	 */
	public VideoItem(String title, String streamUrl, TreeSet set, int duration, long videoId, long ownerId)
	{
		this(videoId, ownerId, title, duration, streamUrl, "https://vk.com/video" + ownerId + "_" + videoId);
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
		// The Uri is the downloaded file if there is one, otherwise the stream URL.
		return new Intent(Intent.ACTION_VIEW).setDataAndType(toUri(), "video/*");
	}

	/** Checks whether this item plays here: from its file, or from its resolved stream on VK.
	 *
	 * @return True if the item has a file or its page is on VK.
	 */
	public boolean isPlayable()
	{
		return hasFile() || isFromVk();
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public void setStreamUrl(String url)
	{
		streamUrl = url;
	}

	@Override
	public String getUrl()
	{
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
