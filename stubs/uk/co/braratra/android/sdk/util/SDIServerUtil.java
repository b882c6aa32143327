// Stands in for the catalogue SDK's server helper (the SDK is not served): the query string of a
// request, its parameters sorted by name (then value) and percent-encoded as OAuth asks
// (RFC 3986: only letters, digits and -._~ stay as they are).
package uk.co.braratra.android.sdk.util;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SDIServerUtil {

    public static String buildUrlParameterString(List<Pair<String, String>> parameters)
            throws UnsupportedEncodingException {
        List<String[]> encoded = new ArrayList<>();
        for (Pair<String, String> parameter : parameters)
            encoded.add(new String[]{encode(parameter.first), encode(parameter.second)});
        Collections.sort(encoded, (a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
        StringBuilder query = new StringBuilder();
        for (String[] pair : encoded) {
            if (query.length() > 0) query.append('&');
            query.append(pair[0]).append('=').append(pair[1]);
        }
        return query.toString();
    }

    static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8")
                .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
