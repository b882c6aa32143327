/*
 * Splits a URL into its scheme prefix and the rest.
 */
package com.raltalin.lamusica.util;

public class UrlUtil
{
    private static final String BASE_URL = "http:/";
    private static final String BASE_URL_SECURE = "https:/";

    // Returns the scheme prefix of the url, or the url itself when it has none
    public static final String getBaseUrlFromPath(String url)
    {
        if (url != null)
        {
            if (url.startsWith(BASE_URL))
            {
                return BASE_URL;
            }

            if (url.startsWith(BASE_URL_SECURE))
            {
                return BASE_URL_SECURE;
            }
        }

        return url;
    }

    public static final String getUrlFromPathWithoutBase(String url)
    {
        String base = getBaseUrlFromPath(url);

        if (base == BASE_URL || base == BASE_URL_SECURE)
        {
            return url.substring(base.length(), url.length());
        }

        return url;
    }
}
