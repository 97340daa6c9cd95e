/*
 * Builds a video.delete request for one video and sends it only once a user is known. The video id
 * and owner id are set at construction, and the user id from GetUser's cache is added as target_id
 * just before the request runs. call() routes through deleteVideo(), so both entry points take the
 * same path.
 */
package me.belratro.method.media;

import android.app.Activity;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import me.belratro.exception.AccountBlockedException;
import me.belratro.exception.AccountDeletedException;
import me.belratro.exception.AlreadyDownloadingException;
import me.belratro.exception.AuthenticationException;
import me.belratro.exception.BadAccountException;
import me.belratro.exception.CaptchaException;
import me.belratro.exception.FileExistsException;
import me.belratro.exception.FloodControlException;
import me.belratro.exception.IncorrectNumbersException;
import me.belratro.exception.LinkException;
import me.belratro.exception.MediaException;
import me.belratro.exception.NewVersionException;
import me.belratro.exception.NoAppAccountsException;
import me.belratro.exception.RequestedRangeNotSatisfiableException;
import me.belratro.exception.TooManyRequestsPerSecondException;
import me.belratro.exception.UnexpectedStatusCodeException;
import me.belratro.exception.UserAuthenticationRequired;
import me.belratro.exception.VKAPIException;
import me.belratro.exception.VkAccessException;
import me.belratro.lifecycle.ServiceListener;
import me.belratro.method.ActivityMethod;
import me.belratro.method.ApiException;
import me.belratro.media.User;
import me.belratro.media.VideoItem;

import org.json.JSONException;

public class DeleteVideo extends ActivityMethod {
	private static final String TARGET_ID = "target_id";

	public DeleteVideo(VideoItem item, Activity activity, ServiceListener lifecycle) {
		super(activity, lifecycle);

		methodName = "video.delete";

		// The video is identified by its id and owner id, both taken from the item here. target_id
		// is left out until the call, since it needs the cached user.
		requestParams.addParam("video_id", item.getId());
		requestParams.addParam("owner_id", item.getOwnerId());
	}

	public Void deleteVideo() throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, AccountBlockedException,
			AccountDeletedException, AlreadyDownloadingException, AuthenticationException,
			BadAccountException, CaptchaException, FileExistsException, FloodControlException,
			IncorrectNumbersException, LinkException, MediaException, NewVersionException,
			NoAppAccountsException, RequestedRangeNotSatisfiableException,
			TooManyRequestsPerSecondException, UnexpectedStatusCodeException,
			UserAuthenticationRequired, VKAPIException, VkAccessException, ApiException, JSONException {
		Void result = null;
		// getCachedUser() returns the in-memory user or loads it from the saved file, and yields
		// null when neither exists or reading fails.
		User user = GetUser.getCachedUser();
				
		if (user != null) {
			// target_id is added only on this branch, so no request is sent without it.
			requestParams.addParam(TARGET_ID, user.getId());
			result = (Void) super.call();
		} else {
			// With no cached user, no request is sent and null is returned; a new GetUser is
			// attached to this method instead.
			new GetUser().attach(this);
		}

		return result;
	}

	/**
	 * Any caller running this method goes through the cached-user check in deleteVideo() rather
	 * than straight to the parent request.
	 */
	@Override
	public Object call() throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, AccountBlockedException,
			AccountDeletedException, AlreadyDownloadingException, AuthenticationException,
			BadAccountException, CaptchaException, FileExistsException, FloodControlException,
			IncorrectNumbersException, LinkException, MediaException, NewVersionException,
			NoAppAccountsException, RequestedRangeNotSatisfiableException,
			TooManyRequestsPerSecondException, UnexpectedStatusCodeException,
			UserAuthenticationRequired, VKAPIException, VkAccessException, ApiException, JSONException {
		return deleteVideo();
	}
}
