/*
 * Logs in through the VK SDK and gets the result back via a LoginResultHandler registered on Main.
 * Once a token is saved, it starts loading the user and the audio and video lists. The last
 * started task is kept statically so another component can take it once.
 */
package me.belratro.method;

import android.app.Activity;

import com.dexprotector.annotations.StringEncryption;
import com.vk.sdk.VKSdk;

import me.belratro.Logger;
import me.belratro.R;
import me.belratro.account.AccountEntry;
import me.belratro.account.AuthData;
import me.belratro.activity.Main;
import me.belratro.lifecycle.LoadCallback;
import me.belratro.method.api.GetAudioAlbums;
import me.belratro.method.media.GetAudios;
import me.belratro.method.media.GetUser;
import me.belratro.method.media.GetVideoAlbums;
import me.belratro.method.media.GetVideos;

public class LoginTask extends AccessTokenFetcher {
	/**
	 * The login task started last. takeInstance hands it out at most once and clears the field on
	 * read.
	 */
	private static LoginTask instance;

	public static LoginTask takeInstance() {
		LoginTask ref = instance;
		instance = null;
		return ref;
	}

	public void startLogin(String login, String password, Activity activity,
			LoadCallback callback) {
		// Sets cp1251 as the parameter charset and records this task before start runs.
		currentAccount = new AccountEntry(new AuthData(login, password), APP_ID);
		params.setCharset("cp1251");
		instance = this;
		start(activity, callback);
	}

	public void attach(Main activity) {
		this.activity = activity;
		start();
	}

	/**
	 * After storing the token, the account is replaced by one with empty auth data and the SDK app
	 * id from resources, then five loaders start. activity must be set by this point.
	 */
	@StringEncryption
	@Override
	protected void saveToken(String token) {
		super.saveToken(token);
		setAccount(new AccountEntry(new AuthData(),
				activity.getResources().getInteger(R.integer.com_vk_sdk_AppId)));
		new GetUser().start();
		new GetAudios().start();
		new GetAudioAlbums().start();
		new GetVideos().start();
		new GetVideoAlbums().start();
	}

	@Override
	public void start() {
		prepare();
		Logger.log("task   " + getClass().getSimpleName());
		Main.setResultHandler(new LoginResultHandler(this));
		instance = this;
		VKSdk.login(activity, AccessTokenFetcher.SCOPES);
	}
}
