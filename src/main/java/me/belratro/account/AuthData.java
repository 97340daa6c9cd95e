package me.belratro.account;

/** Login and password typed by the user; both null once a token replaces them. */
public class AuthData {
	final String login;
	final String password;

	public AuthData() {
		this(null, null);
	}

	public AuthData(String login, String password) {
		this.login = login;
		this.password = password;
	}
}
