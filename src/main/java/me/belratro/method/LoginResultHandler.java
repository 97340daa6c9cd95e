/*
 * Passes an activity result to VKSdk together with a LoginCallback built on this handler, which
 * holds the LoginTask for that callback.
 */
package me.belratro.method;

import android.content.Intent;

import com.vk.sdk.VKSdk;

/** Hands the VK login activity's result (through Main.onActivityResult) to its LoginTask. */
public class LoginResultHandler {
	final LoginTask task;

	LoginResultHandler(LoginTask task) {
		this.task = task;
	}

	/** True when the result was the VK login's. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return VKSdk.onActivityResult(requestCode, resultCode, data, new LoginCallback(this));
	}
}
