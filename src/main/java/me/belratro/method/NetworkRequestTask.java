/*
 * Performs GET requests in an HttpSession, recording the requested URL, the URL reached after
 * redirects and the body. checkResponse then tests that record for captcha, security check,
 * logout, foreign host and unexpected redirect, each reported with its own exception. A fetch must
 * come before checkResponse, because every check reads the fields that executeGet and fetch set.
 * Extra parameters, once set, are merged into the next fetchWithParams URL only.
 */
package me.belratro.method;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.List;

import me.belratro.App;
import me.belratro.account.Credentials;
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
import me.belratro.exception.ValidationRequiredException;
import me.belratro.exception.VkAccessException;
import me.belratro.media.User;
import me.belratro.method.media.GetUser;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

abstract class NetworkRequestTask extends HttpSession {
    public static final String VKCOM = "vk.com";
    public static final String DESKTOP_URL = "https://" + VKCOM + "/?_fm=1";
    public static final String MOBILE_HOST = "m." + VKCOM;
    protected static final String HTTPS = "https://";
    protected static final String SITE_URL = HTTPS + VKCOM + "/";
    /**
     * While this is true, checkRedirect skips its /audio and /video host-and-path comparison.
     */
    protected static boolean skipPathCheck = true;
    protected static Context appContext = App.getContext();
    private String lastFinalUrl;
    private String lastRequestUrl;
    private String lastBody;
    private HttpContext httpContext = new BasicHttpContext();
    /**
     * Merged into one URL by fetchWithParams, then cleared.
     */
    private HashMap extraParams;

    private String withExtraParams(String url) {
        URI uri = URI.create(url.replace("&=&", "&"));
        List<NameValuePair> pairs = URLEncodedUtils.parse(uri, "utf-8");
        EncodedParams params = new EncodedParams();
        for (NameValuePair p : pairs)
            params.addParam(p.getName(), p.getValue());
        params.putAll(extraParams);
        Uri.Builder builder = Uri.parse(uri.toString()).buildUpon();
        String encodedQuery = params.toString();
        builder.encodedQuery(encodedQuery);
        url = builder.build().toString();
        return url;
    }

    /**
     * An act=blocked final URL means a blocked account. Otherwise, if the request and final URLs
     * differ, checkBlocked first looks for a deleted or banned status. If none is found,
     * BadAccountException is thrown with both URLs prepended to the body as an HTML comment.
     */
    private void checkRedirect() throws IOException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException,
            AccountBlockedException, AccountDeletedException,
            AlreadyDownloadingException, AuthenticationException,
            BadAccountException, CaptchaException, FileExistsException,
            FloodControlException, IncorrectNumbersException, LinkException,
            MediaException, NewVersionException, NoAppAccountsException,
            RequestedRangeNotSatisfiableException,
            TooManyRequestsPerSecondException, UnexpectedStatusCodeException,
            UserAuthenticationRequired, VKAPIException, VkAccessException,
            ApiException, JSONException {
        Uri requestUri = Uri.parse(lastRequestUrl), finalUri = Uri.parse(lastFinalUrl);
        String username = AuthenticatedMethod.getAccount().getLogin();
        String act = finalUri.getQueryParameter("act");
        boolean blocked = act != null && act.equals("blocked");
        if (blocked)
            throw new AccountBlockedException(lastBody, username);
        if (!skipPathCheck
                && (requestUri.getPath().equals("/audio") || requestUri.getPath().equals(
                "/video"))) {
            requestUri = Uri.parse(lastRequestUrl);
            if (!(requestUri.getHost() + requestUri.getPath()).equals(finalUri.getHost()
                    + finalUri.getPath()))
                throw new BadAccountException(lastBody, username);
        }
        if (!lastRequestUrl.equals(lastFinalUrl)) {
            checkBlocked();
            throw new BadAccountException("<!--\n" + lastRequestUrl + "\n"
                    + lastFinalUrl + "\n-->" + lastBody, username);
        }
    }

    HttpResponse executeGet(HttpGet request) throws IOException {
        HttpResponse response = executeRequest(request, httpContext);
        // The URLs are recorded only after executeRequest returns. If it throws, the fields keep
        // the previous request's values.
        lastRequestUrl = request.getURI().toString();
        HttpHost finalHost = (HttpHost) httpContext
                .getAttribute("http.target_host");
        HttpUriRequest finalRequest = (HttpUriRequest) httpContext
                .getAttribute("http.request");
        String finalPath = finalHost.toURI();
        lastFinalUrl = finalPath + finalRequest.getURI();
        return response;
    }

    void setExtraParams(HashMap params) {
        extraParams = params;
    }

    /**
     * The extra parameters are cleared before fetch runs, so they are gone even if fetch throws.
     */
    String fetchWithParams(String url) throws IOException {
        if (extraParams != null) {
            url = withExtraParams(url);
            extraParams = null;
        }
        return fetch(url);
    }

    String fetch(String url) throws IOException {
        // The whole body is read as a string and kept in lastBody for the checks and for exception
        // messages.
        return lastBody = EntityUtils.toString(executeGet(new HttpGet(url))
                .getEntity());
    }

    void checkResponse() throws IOException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException,
            AccountBlockedException, AccountDeletedException,
            AlreadyDownloadingException, AuthenticationException,
            BadAccountException, CaptchaException, FileExistsException,
            FloodControlException, IncorrectNumbersException, LinkException,
            MediaException, NewVersionException, NoAppAccountsException,
            RequestedRangeNotSatisfiableException,
            TooManyRequestsPerSecondException, UnexpectedStatusCodeException,
            UserAuthenticationRequired, VKAPIException, VkAccessException,
            ApiException, JSONException {
        // Each check throws on its first match, so a captcha page is reported as a captcha before
        // the later redirect comparison can report it as a bad account.
        checkCaptcha();
        checkSecurity();
        checkAuthentication();
        checkAccess();
        checkRedirect();
    }

    void checkCaptcha() throws IOException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException,
            CaptchaException {
        Uri finalUri = Uri.parse(lastFinalUrl);
        if (finalUri.getQueryParameter("sid") != null
                && !finalUri.getPath().equals("/captcha.php")) {
            String sid = finalUri.getQueryParameter("sid");
            EncodedParams captchaParams = new EncodedParams();
            captchaParams.addParam("sid", sid);
            String url = SITE_URL + "captcha.php?" + captchaParams;
            throw new CaptchaException(sid, new CaptchaImageRequest(url).load());
        }
    }

    void checkSecurity() throws IncorrectNumbersException,
            ValidationRequiredException {
        Uri uri = Uri.parse(lastFinalUrl);
        if (uri.getQueryParameter("act") != null
                && uri.getQueryParameter("act").equals("security_check")) {
            throw ActivityMethod.createSecurityException(lastBody, lastFinalUrl);
        }
    }

    /**
     * Relies on the inherited isLoggedIn. The exception carries the body and the current account's
     * login.
     */
    void checkAuthentication() throws AuthenticationException {
        if (!isLoggedIn()) {
            Credentials credentials = AuthenticatedMethod.getAccount();
            throw new AuthenticationException(lastBody,
                    credentials.getLogin());
        }
    }

    void checkAccess() throws VkAccessException {
        Uri requestUri = Uri.parse(lastRequestUrl), finalUri = Uri.parse(lastFinalUrl);
        String requestHost = requestUri.getHost(), finalHost = finalUri.getHost();
        // Access fails only when the final host neither contains vk.com nor equals the request
        // host. A request to m.vk.com ending on example.org throws, while one ending on
        // login.vk.com passes.
        if (!(finalHost.contains(VKCOM) || requestHost.equals(finalHost))) {
            throw new VkAccessException(lastBody + "\n<!-- " + lastFinalUrl
                    + " -->");
        }
    }

    void checkBlocked() throws IOException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException,
            AccountBlockedException, AccountDeletedException,
            AlreadyDownloadingException, AuthenticationException,
            BadAccountException, CaptchaException, FileExistsException,
            FloodControlException, IncorrectNumbersException, LinkException,
            MediaException, NewVersionException, NoAppAccountsException,
            RequestedRangeNotSatisfiableException,
            TooManyRequestsPerSecondException, UnexpectedStatusCodeException,
            UserAuthenticationRequired, VKAPIException, VkAccessException,
            ApiException, JSONException {
        String username = AuthenticatedMethod.getAccount().getLogin();
        // Loads a user through GetUser, using the numeric value of cookie "l". An empty status, or
        // any status other than deleted or banned, returns normally.
        User user = (User) new GetUser(Long.parseLong(getCookie("l"))).load().get(0);
        if (!user.status.equals("")) {
            if (user.status.equals("deleted"))
                throw new AccountDeletedException(lastBody, username);
            if (user.status.equals("banned"))
                throw new AccountBlockedException(lastBody, username);
        }
    }

    String getLastFinalUrl() {
        return lastFinalUrl;
    }
}
