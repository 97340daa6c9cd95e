/*
 * Holds a title and an untyped tag map through plain setters and getters, storing whatever is
 * passed, null included.
 */
package me.belratro.media;

import java.util.HashMap;

public class Metadata
{
	private HashMap tags;
	private String title;

	public HashMap getTags()
	{
		// Returns the stored map itself, so changes a caller makes to it also change this object's
		// tags.
		return tags;
	}

	public void setTitle(String title) { this.title = title; }

	public void setTags(HashMap tags)
	{
		this.tags = tags;
	}

	public String getTitle()
	{
		return title;
	}
}
