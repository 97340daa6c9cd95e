package me.belratro.media;

/**
 * An album: its id and title.
 */
public class VideoRef extends Item
{
	private static final long serialVersionUID = 1L;

	public VideoRef(int id, String title)
	{
		super(id, title);
	}
}
