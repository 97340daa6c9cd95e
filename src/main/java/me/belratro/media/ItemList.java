package me.belratro.media;

import java.util.ArrayList;

/**
 * One loaded batch of items, together with the total count the source reported for the whole list.
 */
public class ItemList extends ArrayList
{
	private static final long serialVersionUID = 1L;

	private long total;

	public long getTotal()
	{
		return total;
	}

	public void setTotal(long total)
	{
		this.total = total;
	}
}
