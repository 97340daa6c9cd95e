package me.belratro.media;

public class Group extends Item
{
	private static final long serialVersionUID = 1L;

	public Group(long id, String name)
	{
		super(id, name);
	}
}
