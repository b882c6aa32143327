/*
 * Abstract base holding shared constants for endpoint method names and response-parsing keys, plus
 * its own OkHttp client.
 */
package com.raltalin.lamusica.api.cme;

import okhttp3.OkHttpClient;

public abstract class CmeRequest<T> {
    public static final boolean IS_RELEASE_BUILD = "release".equals("release");

    /* Endpoint configuration */
    public static final String GET = "GET";

    /* Response Parsing */
    protected static final String DATA = "data";
    protected static final String ID = "id";

    private OkHttpClient mOkHttpClient = new OkHttpClient();
}
