/*
 * Streams one entry out of the app's main expansion zip for Glide. Glide calls the callback form
 * of loadData, which delegates to the overload that opens the shared ZipResourceFile on first use
 * and returns the entry's stream. The main .obb is located under external storage from the
 * expansion version the application reports. cleanup later closes that stream. The zip handle is
 * static, so every fetcher reuses it until destroy clears it.
 */
package com.raltalin.lamusica.network.glide;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.model.images.OBBFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class OBBDataFetcher implements DataFetcher<InputStream> {
    private static final String EXPANSION_DIRECTORY_PATH = "/Android/obb/";

    /**
     * Opened lazily by the first load and reused by all instances; after destroy the next load
     * opens the file again.
     */
    private static ZipResourceFile mZipResourceFile;
    private final Context context;
    private final int mainVersion;
    private final int patchVersion;
    private final String path;
    /**
     * Kept only so cleanup can close the stream that was handed to Glide.
     */
    private InputStream obbFileStream;

    public OBBDataFetcher(Context context, OBBFile model) {
        this(context, model.getMainVersion(), model.getPatchVersion(), model.getPath());
    }

    public OBBDataFetcher(Context context, int mainVersion, int patchVersion, String path) {
        this.context = context;
        this.mainVersion = mainVersion;
        this.patchVersion = patchVersion;
        this.path = path;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        try {
            // Any exception, including one thrown while opening the zip, is passed to onLoadFailed
            // instead of leaving this method.
            callback.onDataReady(loadData(priority));
        } catch (Exception e) {
            callback.onLoadFailed(e);
        }
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    public InputStream loadData(Priority priority) throws Exception {
        if (mZipResourceFile == null)
            mZipResourceFile = new ZipResourceFile(getDefaultImagePath(context, EXPANSION_DIRECTORY_PATH));
        // The stream is remembered before it is returned, so cleanup can close it.
        return obbFileStream = mZipResourceFile.getInputStream(path);
    }

    /**
     * Giving the file path it checks if the file is a valid file and return the absolute path to it,
     * if something went wrong the returned string is null.
     *
     * @param context            ApplicationContext is required to get the external storage folder.
     * @param expansionDirectory The path to access the obb, outside of Environment.getExternalStorageDirectory()
     * @return Absolute path to the obb file or null if doesn't exist a valid main file.
     */
    private static String getDefaultImagePath(Context context, String expansionDirectory) {
        String packageName = context.getPackageName();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File root = Environment.getExternalStorageDirectory();
            File expPath = new File(root.toString() + expansionDirectory + packageName);
            // A version of zero or less skips the lookup and gives null.
            int version = ((LaMusicaApplication) context.getApplicationContext()).getLastExpansionUpdateVersion();
            if (expPath.exists() && version > 0) {
                // For example, version 5 and package p give <external
                // root>/Android/obb/p/main.5.p.obb.
                String strMainPath = expPath + File.separator + "main." + version + "." + packageName + ".obb";
                File main = new File(strMainPath);
                if (main.isFile()) return strMainPath;
            }
        }
        return null;
    }

    @Override
    public void cleanup() {
        try {
            if (obbFileStream != null) obbFileStream.close();
        } catch (IOException e) {
            Log.w("OBBDataFetcher", "Cannot close input stream", e);
        }
    }

    public String getId() {
        return context.getPackageName() + "@" + mainVersion + "." + patchVersion + ".obb/" + path;
    }

    @Override
    public void cancel() {
        //Nothing
    }

    /**
     * Dropping the handle makes the next loadData reopen the expansion file.
     */
    public static void destroy() {
        mZipResourceFile = null;
    }
}
