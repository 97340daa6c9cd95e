/*
 * Holds query parameters as strings in a HashMap and renders them as a URL-encoded query string in
 * a settable charset, UTF-8 by default.
 */
package me.belratro.method;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class EncodedParams extends HashMap {
    private static final long serialVersionUID = 1L;
    private String charset;

    public EncodedParams() {
        this("UTF-8");
    }

    public EncodedParams(String charset) {
        super();
        this.charset = charset;
    }

    /**
     * A null value is not stored, so any existing entry for that key stays, and null is returned.
     */
    private String putString(String key, Object value) {
        if (value != null) {
            return (String) super.put(key, value.toString());
        } else {
            return null;
        }
    }

    public String addParam(String key, Object value) {
        return putString(key, value);
    }

    public String addParam(String key, String value) {
        return putString(key, value);
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    @Override
    public Object put(Object key, Object value) {
        // Keys and values given to put must be Strings, or the casts throw ClassCastException.
        return addParam((String) key, (String) value);
    }

    @Override
    public String toString() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (Object key : this.keySet()) {
            params.add(new BasicNameValuePair((String) key, (String) get(key)));
        }
        return URLEncodedUtils.format(params, charset);
    }
}
