package me.belratro.media;

import android.net.Uri;

import java.io.File;

import me.belratro.activity.Preferences;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The base class for all downloadable media items, whether video or audio.
 */
public abstract class MediaItem extends Item
{
	private static final long serialVersionUID = 1L;

    /** The {@link File} object associated with the file on disk this object was saved to.*/
    protected File file;

    /** The duration of this item, in seconds. */
    protected int duration;

	/** This item's title. */
	private String title;
	private Long ownerId;

	/**
	 * title is passed to Item, while metadataTitle becomes what getTitle returns. These can
	 * differ, and metadataTitle may be null.
	 */
	public MediaItem(String title, String metadataTitle, int duration, long id, Long ownerId)
	{
		super(id, title);

        this.duration = duration;
		this.title = metadataTitle;
		this.ownerId = ownerId;
	}

    /** A utility method for formatting the specified number of seconds in <i>[h:]m:ss</i> format
     * (minutes are zero-padded only when hours are shown).
     *
     * @param  duration     the duration (in seconds) to format.
     * @return A <i>[h:]m:ss</i> formatted version of the duration parameter.
     */
    private static String formatDuration(int duration)
    {
        // Examples: 3725 gives 1 h, 2 min, 5 s, so "1:02:05". 65 gives "1:05", with no hours and
        // no padding on the minutes.
        String time = new String();
        int seconds = duration % 60,
            minutes = (duration / 60) % 60,
            hours = duration / 3600;

        if (hours != 0)
        {
            time += hours + ":";
            if (minutes < 10) // Zero-pad for consistent output.
                time += 0;
        }

        time += minutes + ":";

        if (seconds < 10)
            time += 0;

        return time + seconds;
    }

    /** A utility method for converting a <i>mm:ss</i> or <i>hh:mm:ss</i> formatted string to an integer of seconds.
      *
      * @param time the duration formatted string to parse. Should consist of colon-separated digits.
      * @return     An integer of seconds represented by the specified string.
      */
    public static int parseDuration(String time)
    {
        int total = 0;
        // Example: "1:02:05" reversed is [05, 02, 1], so 5 + 2*60 + 1*3600 = 3725. Empty segments,
        // as in ":30", are skipped but still keep their place value. A non-numeric segment throws
        // NumberFormatException.
        String[] segments = time.split(":");

        // Reverse the segments, effectively turning hh:mm:ss into ss:mm:hh (and by extension, mm:ss into ss:mm).
        ArrayUtils.reverse(segments);

        for (int i = 0; i < segments.length; i++)
			if (!segments[i].equals(""))
            	total += Integer.parseInt(segments[i]) * Math.pow(60, i);
        return total;
    }

	public void setFile(File file)
	{
		this.file = file;
	}

	/**
	 * Sets the title of this object.
	 * @param title			The title to assign.
	 */
	public void setTitle(String title) { this.title = title; }

    /** Determines whether or not this object has an associated file on disk.
     *
     * @return True if a file on disk is found to correspond to this MediaItem object.
     */
    public boolean hasFile()
    {
        return file != null;
    }

	/**
	 * @return      This item's title.
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Converts this item's downloaded file, if any, or else its {@link #getUrl() URL} to a {@link Uri}.
	 *
	 * @return              a {@link Uri} object pointing to the downloaded file or parsed from the URL.
	 */
	public Uri toUri()
	{
		return hasFile() ? Uri.fromFile(file) : Uri.parse(getUrl());
	}

	/** @return the address this item is played from when it has no file. */
	public abstract String getUrl();

	/**
	 * Builds the destination file for downloading this item.
	 *
	 *
	 * @return  a {@link File} object with the downloads destination directory as a parent and an extension depending on the object's type as a suffix.
	 */
	public File buildDestinationFile()
	{
		String fileName = getLabel();		            // Default file name equals the object label (i.e. title).
		String fileExtension = null;			// Will be set to mp3 or mp4 as appropriate below.

		/* Strip characters that are unsafe in file names, as well as the control characters
		 * 0 to 31 and 127. */
		String invalidChars = "\"*/:<>?\\|+,.;=[]"; // Characters to strip from file names
		// Adds the control characters 0 to 31 to the set being stripped.
		for (int i = 0; i < 32; i++)	// Control characters 0 to 31.
			invalidChars += (char) i;
		invalidChars += (char) 127;				// DEL.

		 // For each character in the string specified, remove it from fileName.
		for (char c : invalidChars.toCharArray())
			fileName = fileName.replace("" + c, "");

		// Fall back to a timestamp when nothing is left of the name.
		fileName = fileName.trim();
		// If stripping leaves nothing, the current time in milliseconds becomes the name.
		if (fileName.equals(""))
			fileName += System.currentTimeMillis();

		File destinationDirectory = null;
		// The item's type decides both the destination folder and the extension.
		if (this instanceof VideoItem)
		{
			destinationDirectory = Preferences.getFolder("movies_folder");
			fileExtension = "mp4";
		} else if (this instanceof AudioTrack)
		{
			destinationDirectory = Preferences.getFolder("music_folder");
			fileExtension = "mp3";
		}

		// Truncate file name to the limit, buffered by the length of extension.
		int fullNameLength = (fileName + "." + fileExtension).length();
		final int fileNameLengthLimit = 128;
		if (fullNameLength > fileNameLengthLimit)
		{
			int charactersToCut = fullNameLength - fileNameLengthLimit;
			fileName = fileName.substring(0, fileName.length() - charactersToCut);
		}

		return new File(destinationDirectory, fileName + "." + fileExtension);
	}

	public int getDuration()
	{
		return duration;
	}
	public String getDurationText()
	{
		return formatDuration(duration);
	}
	public Long getOwnerId()
	{
		return ownerId;
	}
}
