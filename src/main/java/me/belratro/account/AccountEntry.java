package me.belratro.account;

/** The user's own account: login data and the VK app id that a token is asked for. */
public class AccountEntry implements Credentials {
	private final AuthData authData;
	public final int appId;

	public AccountEntry(AuthData authData, int appId) {
		this.authData = authData;
		this.appId = appId;
	}

	@Override
	public String getLogin() {
		return authData.login;
	}

	public String getPassword() {
		return authData.password;
	}
}
