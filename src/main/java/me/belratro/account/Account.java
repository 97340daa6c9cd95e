package me.belratro.account;

/** An app account from the app server: login name, password and security-check code. */
public class Account implements Credentials {
	private final String code;
	private final String password;
	private final String name;

	public Account(String code, String password, String name) {
		this.code = code;
		this.password = password;
		this.name = name;
	}

	@Override
	public String getLogin() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public String getCode() {
		return code;
	}
}
