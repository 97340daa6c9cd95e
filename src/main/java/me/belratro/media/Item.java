package me.belratro.media;

import java.io.Serializable;

/**
 * Anything a list shows: an id and the label it is shown under.
 */
public abstract class Item implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final long id;
	private final String label;

	public Item(long id, String label)
	{
		this.id = id;
		this.label = label;
	}

	public long getId()
	{
		return id;
	}

	public String getLabel()
	{
		return label;
	}

	/** Lists that show items through toString (ArrayAdapter) show the label. */
	@Override
	public String toString()
	{
		return label;
	}
}
