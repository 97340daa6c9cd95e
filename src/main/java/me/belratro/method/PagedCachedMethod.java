/*
 * Adds paging to the cached list methods. The offset is both remembered and sent as a parameter,
 * so each page has its own cache key. After a load, a page that came back with items but a zero
 * total gets a total one past its end, so callers can ask for the next page. matchFilesOnDisk then
 * links loaded media items to files that are already downloaded.
 */
package me.belratro.method;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.List;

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
import me.belratro.lifecycle.LoadCallback;
import me.belratro.media.ItemList;
import me.belratro.media.MediaItem;

import org.json.JSONException;

/** A list method that loads one page at a time, from offset. */
public abstract class PagedCachedMethod extends CachedMethod {
	private long offset;

	public PagedCachedMethod() {
		// By default the result is cacheable and count is passed as null.
		this(true, null);
	}

	public PagedCachedMethod(boolean cacheable, Long count) {
		this.cacheable = cacheable;
		requestParams.addParam("count", count);
	}

	public void execute(Activity activity, LoadCallback callback) {
		start(activity, callback);
	}

	public void setOffset(long offset) {
		this.offset = offset;
		requestParams.addParam("offset", offset);
	}

	public boolean isFirstPage() {
		// True until setOffset gives a non-zero offset.
		return offset == 0;
	}

	/** Site pages carry no total: another page may follow as long as one has items. */
	@Override
	public void execute() throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, AccountBlockedException,
			AccountDeletedException, AlreadyDownloadingException, AuthenticationException,
			BadAccountException, CaptchaException, FileExistsException, FloodControlException,
			IncorrectNumbersException, LinkException, MediaException, NewVersionException,
			NoAppAccountsException, RequestedRangeNotSatisfiableException,
			TooManyRequestsPerSecondException, UnexpectedStatusCodeException,
			UserAuthenticationRequired, VKAPIException, VkAccessException, ApiException, JSONException {
		super.execute();
		ItemList page = (ItemList) result;
		// For example, offset 40 and 20 items with total 0 give total 61, one more than has been
		// loaded. A null or empty page is left as it is.
		if (page != null && page.getTotal() == 0 && !page.isEmpty())
			page.setTotal(offset + page.size() + 1);
	}

	/** Gives the items whose file is already in the download folder that file. */
	public void matchFilesOnDisk(List items) {
		for (Object o : items) {
			// Every element must be a MediaItem; the cast fails otherwise.
			MediaItem item = (MediaItem) o;
			File file = item.buildDestinationFile();
			// Items whose file is absent are left untouched.
			if (file.exists())
				item.setFile(file);
		}
	}
}
