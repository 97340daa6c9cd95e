package me.belratro.account;

/** An account that the requests run as. */
public interface Credentials {
	String getLogin();
}
