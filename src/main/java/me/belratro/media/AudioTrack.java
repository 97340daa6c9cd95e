package me.belratro.media;

/**
 * A track, shown and saved as "artist - title".
 */
public class AudioTrack extends MediaItem
{
	private static final long serialVersionUID = 1L;

	private final String url;
	private final long albumId;

	/** A track from a listing, which gives its album. */
	public AudioTrack(String artist, String title, String url, int duration, long id, long ownerId, long albumId)
	{
		this(id, ownerId, artist, title, duration, url, albumId);
	}

	/** A track from a search page; ownerId may be null. */
	public AudioTrack(long id, Long ownerId, String artist, String title, int duration, String url, long albumId)
	{
		super(artist + " - " + title, artist + " - " + title, duration, id, ownerId);
		this.url = url;
		this.albumId = albumId;
	}

	@Override
	public String getUrl()
	{
		return url;
	}

	public long getAlbumId()
	{
		return albumId;
	}
}
