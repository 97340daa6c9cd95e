package me.belratro.method;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.api.VKError;

/**
 * Success passes the token with a null error. Failure passes a null token with
 * LoginFailedException. onResult casts its argument, so a non-token result throws
 * ClassCastException.
 */
class LoginCallback implements VKCallback {
    final LoginResultHandler outer;

    LoginCallback(LoginResultHandler outer) {
        this.outer = outer;
    }

    public void onToken(VKAccessToken vkAccessToken) {
        outer.task.onTokenResult(vkAccessToken.accessToken, null);
    }

    @Override
    public void onError(VKError vkError) {
        outer.task.onTokenResult(null, new LoginFailedException());
    }

    @Override
    public void onResult(Object t) {
        onToken((VKAccessToken) t);
    }
}
