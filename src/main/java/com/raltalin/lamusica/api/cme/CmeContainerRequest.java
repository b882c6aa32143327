/*
 * Loads station, bucket, image and genre lists from a content web service over blocking OkHttp
 * calls, and keeps each result in an instance field that acts as a cache. getBrandPages fetches
 * stations and pairs each one by position with a bundled raw stations resource for its default
 * images. It then attaches the one shared bucket list through getBuckets and copies the result
 * into the static defaultBrands. Every fetch helper turns an I/O or JSON error into a logged stack
 * trace and an empty or partial list.
 */
package com.raltalin.lamusica.api.cme;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.AppConfig;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.BrandImage;
import com.raltalin.lamusica.model.Bucket;
import com.raltalin.lamusica.model.DefaultBrandImage;
import com.raltalin.lamusica.model.Genre;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmeContainerRequest {

    /**
     * Static, so it is shared by every instance; getBrandPages replaces its contents each time it
     * fetches stations.
     */
    public static ArrayList<Brand> defaultBrands = new ArrayList<>();

    OkHttpClient client = new OkHttpClient();
    /**
     * Each cache field counts as filled only when non-empty, so an empty result makes the next
     * call fetch again.
     */
    ArrayList<Bucket> mBuckets = new ArrayList<>();
    ArrayList<BrandImage> mImages = new ArrayList<>();
    ArrayList<Genre> mGenres = new ArrayList<>();
    ArrayList<Brand> mBrands = new ArrayList<>();

    public AppConfig getAppConfig() {
        return null;
    }

    /**
     * Sends a blocking GET and returns the whole body as a string; network failures surface as
     * IOException, which every caller catches and logs.
     */
    String run(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    private ArrayList<Bucket> getBucketsRequets() {
        ArrayList<Bucket> bucketsArray = new ArrayList<>();
        try {
            String response = run("https://api.audio-content.example/audio/content/buckets?page_size=100");
            try {
                // getJSONArray throws JSONException when "data" is missing or not an array, which
                // the inner catch block handles.
                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array element is re-serialized to a string and mapped by Gson onto the
                    // model class; if parsing stops partway, the buckets already added are still
                    // returned.
                    Bucket bucket = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Bucket.class);
                    bucketsArray.add(bucket);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bucketsArray;
    }

    private ArrayList<BrandImage> getBucketsImagesRequets() {
        ArrayList<BrandImage> imagesArray = new ArrayList<>();
        try {
            String response = run("https://api.audio-content.example/audio/content/bucket-images?page_size=150");
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    BrandImage image = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), BrandImage.class);
                    imagesArray.add(image);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return imagesArray;
    }

    private ArrayList<Genre> getGenresRequets() {
        ArrayList<Genre> genresArray = new ArrayList<>();
        try {
            String response = run("https://api.audio-content.example/audio/content/genres?page_size=100");
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Copies the nested _id.$oid value to a top-level "$id" key before Gson reads
                    // the object, e.g. {"_id":{"$oid":"a1"}} gains "$id":"a1"; a missing _id
                    // throws JSONException and ends the loop with the genres read so far.
                    jsonArray.getJSONObject(i).put("$id", jsonArray.getJSONObject(i).getJSONObject("_id").get("$oid").toString());
                    Genre genre = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Genre.class);
                    genresArray.add(genre);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return genresArray;
    }

    private ArrayList<Brand> getBrandsRequets(Context context) {
        ArrayList<Brand> brandsArray = new ArrayList<>();
        try {
            // The bundled stations list is read only for its default images, and it is matched to
            // the network stations by index, not by id.
            InputStream is = context.getResources().openRawResource(R.raw.stations);
            List<Brand> brands = new Gson().fromJson(new InputStreamReader(is), new TypeToken<List<Brand>>() {
            }.getType());

            // If this request fails, the IOException skips the loop and an empty list is returned
            // even though the bundled file was read.
            String response = run("https://api.audio-content.example/audio/content/stations?page_size=100");
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Stations beyond the end of the bundled list get an empty default image
                    // list.
                    ArrayList<DefaultBrandImage> defaultBrandImages = i < brands.size()
                            ? brands.get(i).defaultBrandImages : new ArrayList<DefaultBrandImage>();
                    jsonArray.getJSONObject(i).put("$id", jsonArray.getJSONObject(i).getJSONObject("_id").get("$oid").toString());
                    Brand brand = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Brand.class);
                    // Applied after parsing, so this value replaces anything Gson set for the
                    // brand's default images.
                    brand.setDefaultBrandImages(defaultBrandImages);
                    brandsArray.add(brand);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return brandsArray;
    }

    public List<Brand> getBrandPages(Context context) {
        List<Brand> brandList;
        if (mBrands != null && !mBrands.isEmpty()) {
            brandList = mBrands;
        } else {

            brandList = getBrandsRequets(context);
            if (brandList != null && !brandList.isEmpty()) {
                for (Brand brand : brandList) {
                    // The first brand triggers the bucket fetch; every later brand receives the
                    // same cached list object, so all brands share one bucket list.
                    getBuckets(brand);
                }
            }

            if (brandList != null) {
                // Clear-then-add keeps the static list object the same while replacing its
                // contents with the new stations.
                defaultBrands.clear();
                defaultBrands.addAll(brandList);
            }
            // Storing an empty result leaves the cache empty, so a failed fetch is retried on the
            // next call.
            mBrands = (ArrayList<Brand>) brandList;

            brandList = brandList == null ? new ArrayList<>() : brandList;

        }
        return brandList;
    }

    public Brand getBuckets(Brand brand) {
        if (mBuckets != null && !mBuckets.isEmpty()) {
            brand.setBuckets(mBuckets);
        } else {
            ArrayList<Bucket> bucketsList = getBucketsRequets();
            bucketsList = bucketsList == null ? new ArrayList<>() : bucketsList;

            ArrayList<Bucket> brandBuckets = bucketsList;
            brand.setBuckets(brandBuckets);
            // The brand and the cache hold the same list object, so changes made through one show
            // in the other.
            mBuckets = bucketsList;
        }
        return brand;
    }

    public Brand getBrandImages(Brand brand) {
        // A cache hit sets images even when the brand's foreground image count is zero; only the
        // fetch path checks that count.
        if (mImages != null && !mImages.isEmpty()) {
            brand.getCurrentBucket().setForegroundImages(mImages);
        } else {
            //Only get them if the brand needs images
            if (brand.getForegroundImageCount() > 0) {
                ArrayList<BrandImage> imageList = getBucketsImagesRequets();
                imageList = imageList == null ? new ArrayList<>() : imageList;
                brand.getCurrentBucket().setForegroundImages(imageList);
                // A brand with a zero count skips the fetch and leaves the cache untouched, so the
                // next brand that needs images triggers it.
                mImages = imageList;
            }

        }
        return brand;
    }

    public List<Genre> getGenres() {
        List<Genre> genreList;
        if (mGenres != null && !mGenres.isEmpty()) {
            genreList = mGenres;
        } else {
            genreList = getGenresRequets();
            // Cached before sorting, but it is the same list object, so the cache ends up in
            // sorted order too.
            mGenres = (ArrayList<Genre>) genreList;
            if (genreList != null && !genreList.isEmpty()) {
                // Order comes from Genre's own compareTo.
                Collections.sort(genreList, new Comparator<Genre>() {
                    @Override
                    public int compare(Genre lhs, Genre rhs) {
                        return lhs.compareTo(rhs);
                    }
                });
            }
            genreList = genreList == null ? new ArrayList<>() : genreList;
        }
        return genreList;
    }

}
