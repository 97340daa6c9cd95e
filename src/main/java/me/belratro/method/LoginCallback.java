/*
 * Passes a VK SDK login result to the task of the given LoginResultHandler. A token result hands
 * over its access token, and an error hands over a LoginFailedException with no token.
 */
package me.belratro.method;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.api.VKError;

class LoginCallback implements VKCallback {
    final LoginResultHandler handler;

    LoginCallback(LoginResultHandler handler) {
        this.handler = handler;
    }

    public void onToken(VKAccessToken vkAccessToken) {
        handler.task.onTokenResult(vkAccessToken.accessToken, null);
    }

    @Override
    public void onError(VKError vkError) {
        handler.task.onTokenResult(null, new LoginFailedException());
    }

    @Override
    public void onResult(Object t) {
        onToken((VKAccessToken) t);
    }
}
