package me.belratro.account;

import java.util.List;

/** The app server's answer: app accounts and app ids. */
public class AccountsResult {
	public final List<Account> accounts;
	public final List<Integer> apps;

	public AccountsResult(List<Account> accounts, List<Integer> apps) {
		this.accounts = accounts;
		this.apps = apps;
	}
}
