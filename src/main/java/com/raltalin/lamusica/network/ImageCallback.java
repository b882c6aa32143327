package com.raltalin.lamusica.network;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Interface for callback of a ImageRequest.
 *
 * Return a list of urls with the corresponding images in high resolution
 */
public interface ImageCallback {

    /**
     * Error codes passed to failure; ErrorType limits it to these three values at compile time.
     */
    int ERR_IMAGE_NOT_FOUND = 100;
    int ERR_REQUEST_FAIL = 101;
    int ERR_CONTEXT_IS_NULL = 102;

    @IntDef({ERR_IMAGE_NOT_FOUND, ERR_REQUEST_FAIL, ERR_CONTEXT_IS_NULL})
    @Retention(RetentionPolicy.SOURCE)
    @interface ErrorType
    {
    }

    /**
     * Called only with a non-empty list.
     */
    void success(List<String> urls);

    void failure(@ErrorType int error);
}
