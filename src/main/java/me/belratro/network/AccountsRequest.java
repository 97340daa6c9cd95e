/*
 * Fetches a list of accounts and a list of app ids from the API server and returns them together
 * as an AccountsResult. acquire runs the inherited request, which sends the common params set up
 * by ApiRequest in the query string. It parses the JSON body only on HTTP 200 and throws
 * NoAppAccountsException on any other status. call is overridden to return acquire(), so the
 * background task that invokes call receives the parsed result rather than the raw result field.
 */
package me.belratro.network;

import com.dexprotector.annotations.StringEncryption;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import me.belratro.account.Account;
import me.belratro.account.AccountsResult;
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
import me.belratro.method.ApiException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountsRequest extends ApiRequest {
    @StringEncryption
    public AccountsRequest() {
        super("");
    }

    public AccountsResult acquire() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, AccountBlockedException, AccountDeletedException, AlreadyDownloadingException, AuthenticationException, BadAccountException, CaptchaException, FileExistsException, FloodControlException, IncorrectNumbersException, LinkException, MediaException, NewVersionException, NoAppAccountsException, RequestedRangeNotSatisfiableException, TooManyRequestsPerSecondException, UnexpectedStatusCodeException, UserAuthenticationRequired, VKAPIException, VkAccessException, ApiException, JSONException {
        // super.call() is required here rather than call(): this class overrides call to invoke
        // acquire, so calling it would recurse without end. BaseRequest.call runs send, which
        // fills responseCode and, on 200, responseBody.
        super.call();
        
        if (isOk()) {
            List<Account> accounts = new ArrayList<Account>();
            JSONObject jAccounts = new JSONObject(this.responseBody);
            // If the body has no accounts array, or an entry lacks name, password or code, the
            // getters throw JSONException, which escapes acquire. An empty array yields an empty
            // list.
            JSONArray accountsList = jAccounts.getJSONArray("accounts");
            
            for (int i = 0; i < accountsList.length(); i++) {
                JSONObject jObj = accountsList.getJSONObject(i);
                String username = jObj.getString("name");
                String password = jObj.getString("password");
                String code = jObj.getString("code");
                // Account takes its values in the order code, password, name, which differs from
                // the order they are read in.
                accounts.add(new Account(code, password, username));
            }
            
            JSONArray appsList = jAccounts.getJSONArray("apps");
            List<Integer> apps = new ArrayList<Integer>();
            for (int i = 0; i < appsList.length(); i++) {
                // getInt throws JSONException for an element that cannot be read as an int.
                apps.add(appsList.getInt(i));
            }
            
            return new AccountsResult(accounts, apps);
        } else {
            throw new NoAppAccountsException();
        }
    }

	@Override
	public Object call() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, AccountBlockedException, AccountDeletedException, AlreadyDownloadingException, AuthenticationException, BadAccountException, CaptchaException, FileExistsException, FloodControlException, IncorrectNumbersException, LinkException, MediaException, NewVersionException, NoAppAccountsException, RequestedRangeNotSatisfiableException, TooManyRequestsPerSecondException, UnexpectedStatusCodeException, UserAuthenticationRequired, VKAPIException, VkAccessException, ApiException, JSONException {
		return acquire();
	}

}
