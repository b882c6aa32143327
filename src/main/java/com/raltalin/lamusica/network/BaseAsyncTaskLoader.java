package com.raltalin.lamusica.network;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Generic parent class to implement common methods.
 *
 * @param <D> expected result
 */
public abstract class BaseAsyncTaskLoader<D> extends AsyncTaskLoader<D> {

    /**
     * Set once a background load begins and cleared on stop or cancel, so a restart without
     * changed content does not reload.
     */
    private boolean startedLoading;

    public BaseAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // Load again only if the content changed or no load is running yet
        if (takeContentChanged()) {
            forceLoad();
        } else if (!startedLoading) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        startedLoading = false;
    }

    @Override
    public boolean cancelLoad() {
        startedLoading = false;
        return super.cancelLoad();
    }

    /**
     * Subclasses should call this so the started flag is set; by itself it yields null.
     */
    @Override
    public D loadInBackground() {
        startedLoading = true;
        return null;
    }
}
