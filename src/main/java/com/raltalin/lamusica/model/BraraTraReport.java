/*
 * Builds a play report for one track. The constructor fills every field: track, play time, end
 * reason and user come from the caller; format, release and the app part of the user agent are
 * fixed values; the SDK level comes from the device; and the play time stamp is the current time.
 */
package com.raltalin.lamusica.model;

import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class BraraTraReport {

    /**
     * Values meant for endReason; the constructor accepts any string and does not check it.
     */
    public static final String END_REASON_NATURAL_END = "naturalEnd";
    public static final String END_REASON_USER_SKIPPED = "userSkipped";
    public static final String END_REASON_OTHER = "other";
    private static final String USER_AGENT = "Device version %s, App version %s";
    /**
     * Shared by all instances; the static block below switches it to UTC once, at class load.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public String trackId;
    public int formatId;
    public int totalTimePlayed;
    public String endReason;
    public String userAgent;
    public String dateTimePlayed;
    public int releaseId;
    public int userId;

    public BraraTraReport(String trackId, int totalTimePlayed, String endReason, int userId) {
        this.formatId = 50;
        this.releaseId = 123456;
        this.trackId = trackId;
        this.totalTimePlayed = totalTimePlayed;
        this.endReason = endReason;
        this.userId = userId;
        this.userAgent = String.format(USER_AGENT, Build.VERSION.SDK_INT, 513);
        // The time of creation, formatted in UTC with a literal Z.
        this.dateTimePlayed = DATE_FORMAT.format(new Date());
    }
}
