package me.belratro.media;

import java.util.Date;

/**
 * A VK profile. status holds "deleted" or "banned" for deactivated accounts and "" otherwise.
 */
public class User extends Item
{
	private static final long serialVersionUID = 1L;

	private final int sex;
	private final Date birthday;
	public final String status;

	public User(long id, String firstName, String lastName, int sex, Date birthday, String status)
	{
		super(id, firstName + " " + lastName);
		this.sex = sex;
		this.birthday = birthday;
		this.status = status;
	}

	/** @return 0 unknown, 1 female, 2 male. */
	public int getGender()
	{
		return sex;
	}

	public Date getBirthday()
	{
		return birthday;
	}
}
