package me.belratro.media;

public class Friend extends Item
{
	private static final long serialVersionUID = 1L;

	public Friend(long id, String firstName, String lastName)
	{
		super(id, firstName + " " + lastName);
	}
}
