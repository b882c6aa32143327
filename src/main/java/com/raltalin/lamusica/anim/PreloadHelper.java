/*
 * Wraps Glide's preload for brand images. The static preload starts one request tied to the
 * fragment's activity and reports it through a PreloadListener. The instance preload fans out
 * several such requests and folds their answers into one call to the caller's listener. The
 * per-image listeners share their counters through one-element arrays, which the anonymous classes
 * are able to change.
 */
package com.raltalin.lamusica.anim;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raltalin.lamusica.model.BrandImage;

import java.util.List;

/**
 * Loads brand images into Glide's cache before an animation shows them.
 */
public class PreloadHelper {

    /**
     * Told once all the images asked for are in the cache, or once one of them failed.
     */
    public interface PreloadListener {
        void onImagePreload();

        void onPreloadFailed();
    }

    private final Fragment mFragment;

    public PreloadHelper(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * Preloads count images from position from on, going round the list.
     */
    public void preload(List<? extends BrandImage> images, int from, int count, final PreloadListener listener) {
        // At most as many images as the list holds, so no image is requested twice in one call.
        final int total = Math.min(count, images.size());
        // A zero count or an empty list reports success right away; a negative count starts
        // nothing and reports nothing.
        if (total == 0) {
            if (listener != null) listener.onImagePreload();
            return;
        }
        final int[] done = {0};
        final boolean[] failed = {false};
        for (int i = 0; i < total; i++) {
            // Indices wrap round the list: with 5 images, from 3 and count 4 the images at 3, 4, 0
            // and 1 are loaded.
            preload(mFragment, images.get((from + i) % images.size()), new PreloadListener() {
                @Override
                public void onImagePreload() {
                    // Success is reported only once every image has loaded and none failed first;
                    // after a failure, later successes are ignored.
                    if (!failed[0] && ++done[0] == total && listener != null) listener.onImagePreload();
                }

                @Override
                public void onPreloadFailed() {
                    // Only the first failure reaches the caller; any later ones are dropped.
                    if (!failed[0]) {
                        failed[0] = true;
                        if (listener != null) listener.onPreloadFailed();
                    }
                }
            });
        }
    }

    /**
     * Preloads one image; a fragment no longer in an activity loads nothing.
     */
    public static void preload(Fragment fragment, final BrandImage image, @Nullable final PreloadListener listener) {
        // Nothing is loaded and no callback is made in this case, so a combined listener waiting
        // on this image hears nothing.
        if (fragment == null || fragment.getActivity() == null) return;
        Glide.with(fragment.getActivity())
                .load(image.getImageUrl(fragment.getResources()))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (listener != null) listener.onPreloadFailed();
                        // Returning false leaves Glide to carry on with its own handling, here and
                        // on success.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Set only on success; a failed load leaves the flag as it was.
                        image.preloaded = true;
                        if (listener != null) listener.onImagePreload();
                        return false;
                    }
                })
                .preload();
    }
}
