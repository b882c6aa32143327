package com.raltalin.lamusica.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltalin.lamusica.R;

/**
 * Stores an A/B bucket number per brand and treats it as expired after a
 * configured number of days.
 */
public class BucketManager {
    /* Key suffix for the bucket */
    private static final String KEY_BUCKET_NUMBER = "-bucket";

    /* Key suffix for the date when the bucket was entered*/
    private static final String KEY_DATE = "-date";

    /* Shared preferences file*/
    private static final String PREFERENCES_NAME = "com.raltalin.lamusica.storage.brand.buckets";

    /* Enough time has passed to define a new bucket*/
    private final long LIMIT_NEW_BUCKET;

    /* Local instance of the Android SharedPreferences*/
    private SharedPreferences mPreferences;

    /**
     * Reads the expiry from resources once; later changes to the resource value need a new
     * instance.
     */
    public BucketManager(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        int bucketExpirationDays = context.getResources().getInteger(R.integer.bucket_expiration_days);
        // The 24L literal makes the product a long, so e.g. 30 days gives 2,592,000,000 ms without
        // int overflow.
        LIMIT_NEW_BUCKET = bucketExpirationDays * 24L * 60 * 60 * 1000; // days x hours x minutes x seconds x millis
    }

    private String getBucketNumberKey(String brandAbbrev) {
        return brandAbbrev + KEY_BUCKET_NUMBER;
    }

    private String getDateKey(String brandAbbrev) {
        return brandAbbrev + KEY_DATE;
    }

    private int getBucketNumber(String brandAbbrev) {
        return mPreferences.getInt(getBucketNumberKey(brandAbbrev), -1);
    }

    private long getDateMillis(String brandAbbrev) {
        // A brand that was never stored returns -1 here, so the expiry is counted from just before
        // the epoch and the bucket reads as expired.
        return mPreferences.getLong(getDateKey(brandAbbrev), -1);
    }

    private boolean useNewBucket(String brandAbbrev) {
        // Expired once the full window has passed; with 7 days a bucket set at time T is fresh
        // until T + 604,800,000 ms.
        return System.currentTimeMillis() >= (getDateMillis(brandAbbrev) + LIMIT_NEW_BUCKET);
    }

    public int getBucket(String brandAbbrev) {
        // Returns -1 for both "never set" and "expired", so callers treat both as needing a new
        // bucket.
        return (useNewBucket(brandAbbrev)) ? -1 : getBucketNumber(brandAbbrev);
    }

    public void setBucket(String brandAbbrev, int bucketNumber) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(getBucketNumberKey(brandAbbrev), bucketNumber);
        // Setting a bucket also restarts its expiry window.
        editor.putLong(getDateKey(brandAbbrev), System.currentTimeMillis());
        editor.apply();
    }
}
