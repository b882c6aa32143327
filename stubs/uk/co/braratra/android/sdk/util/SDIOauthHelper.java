// Stands in for the catalogue SDK's OAuth helper (the SDK is not served): it signs a GET request
// with OAuth 1.0a HMAC-SHA1 (RFC 5849): the method, the URL and the sorted, encoded parameters,
// keyed with the consumer secret.
package uk.co.braratra.android.sdk.util;

import android.util.Base64;
import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.security.SignatureException;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SDIOauthHelper {

    public static String generateGetOauthSignature(String url, List<Pair<String, String>> parameters, String secret)
            throws SignatureException, UnsupportedEncodingException {
        String base = "GET&" + SDIServerUtil.encode(url) + "&"
                + SDIServerUtil.encode(SDIServerUtil.buildUrlParameterString(parameters));
        String key = SDIServerUtil.encode(secret) + "&";
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (java.security.GeneralSecurityException e) {
            throw new SignatureException(e);
        }
    }
}
