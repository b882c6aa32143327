/*
 * Plugs OBBFile models into Glide. Each request gets a new OBBDataFetcher, keyed by that fetcher's
 * id, so cached results differ by package, versions and entry path. The Factory builds loaders,
 * and its teardown clears the zip handle that all fetchers share.
 */
package com.raltalin.lamusica.network.glide;

import android.content.Context;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.raltalin.lamusica.model.images.OBBFile;

import java.io.InputStream;

public class OBBStreamLoader implements ModelLoader<OBBFile, InputStream> {
    private final Context context;

    public OBBStreamLoader(Context context) {
        // Only the application context is stored, not the context passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public LoadData<InputStream> buildLoadData(OBBFile model, int width, int height, Options options) {
        OBBDataFetcher fetcher = new OBBDataFetcher(context, model);
        // Width, height and options are ignored; every request reads the whole entry.
        return new LoadData<>(new ObjectKey(fetcher.getId()), fetcher);
    }

    @Override
    public boolean handles(OBBFile model) {
        // Every OBBFile is accepted.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<OBBFile, InputStream> {
        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader<OBBFile, InputStream> build(MultiModelLoaderFactory factories) {
            return new OBBStreamLoader(context);
        }

        @Override
        public void teardown() {
            OBBDataFetcher.destroy();
        }
    }
}
