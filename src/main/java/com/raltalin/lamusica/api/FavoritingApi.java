package com.raltalin.lamusica.api;

/**
 * The older version's favoriting API (Retrofit 1). Its helpers keep it, but they make their calls
 * with OkHttp, so it declares no endpoint.
 */
public interface FavoritingApi {
}
