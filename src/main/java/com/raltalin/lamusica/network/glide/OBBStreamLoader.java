package com.raltalin.lamusica.network.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.raltalin.lamusica.model.images.OBBFile;

import java.io.InputStream;

/**
 * Glide model loader that maps an OBBFile to an OBBDataFetcher.
 */
public class OBBStreamLoader implements StreamModelLoader<OBBFile> {
    private final Context context;

    public OBBStreamLoader(Context context) {
        // Holds the application context so that no Activity is kept alive by the loader.
        this.context = context.getApplicationContext();
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(OBBFile model, int width, int height) {
        return new OBBDataFetcher(context, model);
    }

    public static class Factory implements ModelLoaderFactory<OBBFile, InputStream> {

        @Override
        public ModelLoader<OBBFile, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new OBBStreamLoader(context);
        }

        @Override
        public void teardown() {
            // When Glide unregisters this factory, the shared zip index is released.
            OBBDataFetcher.destroy();
        }
    }
}
