/*
 * Builds query strings from a map in the map's own iteration order, url-encoding every key and
 * value as UTF-8; form() in GeetestRequest reuses it and drops the leading '?'.
 */
package com.geetest.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Query string of a caller's extra parameters, appended to the API1 address: "?k=v&k2=v2", or ""
 * when there are none.
 */
public class ParamEncoder {
    public static String encode(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // {a="x y"} gives "?a=x+y", since URLEncoder writes a space as '+'.
            sb.append(sb.length() == 0 ? '?' : '&').append(urlEncode(entry.getKey())).append('=')
                    .append(urlEncode(entry.getValue()));
        }
        return sb.toString();
    }

    static String urlEncode(String value) {
        try {
            // A null key or value becomes an empty string; every Java platform supports UTF-8, so
            // the catch is not reached in practice.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
