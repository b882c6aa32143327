/*
 * Fills in a track's stream URL in place, picking either a direct content URL or a signed
 * catalogue request. Tracks whose id is exactly 24 characters get the fixed content base, then the
 * id, then ".m4a". Other tracks get the catalogue URL with an OAuth 1.0 query signed with
 * HMAC-SHA1, unless their id is "-1" or they already have a stream URL. genStreamingUrlForTracks
 * applies the same rule to each track of a list, one after another.
 */
package com.raltalin.lamusica.util;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.raltalin.lamusica.model.player.Track;

import java.io.UnsupportedEncodingException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import uk.co.braratra.android.sdk.util.SDIOauthHelper;
import uk.co.braratra.android.sdk.util.SDIServerUtil;

public class BraraTraHelper {

    private static final String URL = "http://stream.svc.7digital.net/stream/catalogue";
    private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    private static final String SECRET = "YOUR_CONSUMER_SECRET";
    private static final String CUSTOMURL = "http://audio.streaming.example/content/";

    /**
     * A null track does nothing, because both branches test for it. The 24-character branch
     * overwrites any URL already set, while the signed branch keeps an existing non-empty one. If
     * signing or encoding throws, the URL is left unchanged and only a debug log line is written.
     */
    public static void genStreamingUrl(Track track) {

        //CUSTOMER URL
        if(track != null && track.getBraraTraTrackingId().length() == 24){
            track.setStreamUrl(CUSTOMURL + track.getBraraTraTrackingId() + ".m4a");
        }else {
            if (track != null && !track.getBraraTraTrackingId().equals("-1") && TextUtils.isEmpty(track.getStreamUrl())) {
                try {
                    final List<Pair<String, String>> parametersList = new ArrayList<>();

                    final Pair<String, String> country = new Pair<>("country", "US");
                    final Pair<String, String> formatId = new Pair<>("formatId", "56");
                    final Pair<String, String> consumerKey = new Pair<>("oauth_consumer_key", CONSUMER_KEY);
                    // A fresh random nonce and the current time make each signed URL different,
                    // even for the same track.
                    final Pair<String, String> oauthNonce = new Pair<>("oauth_nonce", UUID.randomUUID().toString());
                    final Pair<String, String> oauthMethod = new Pair<>("oauth_signature_method", "HMAC-SHA1");
                    // The timestamp is in whole seconds: milliseconds divided by 1000 with
                    // truncation, so 5999 ms becomes "5".
                    final Pair<String, String> oauthTimeStamp = new Pair<>("oauth_timestamp", Long.toString(new Date().getTime() / 1000));
                    final Pair<String, String> oauthVersion = new Pair<>("oauth_version", "1.0");
                    final Pair<String, String> trackId = new Pair<>("trackId", String.valueOf(track.getBraraTraTrackingId()));

                    parametersList.add(country);
                    parametersList.add(formatId);
                    parametersList.add(consumerKey);
                    parametersList.add(oauthNonce);
                    parametersList.add(oauthMethod);
                    parametersList.add(oauthTimeStamp);
                    parametersList.add(oauthVersion);
                    parametersList.add(trackId);

                    // The signature is computed before oauth_signature is added, so it covers the
                    // eight parameters above but not itself. Adding it first would change what is
                    // signed.
                    String signature = SDIOauthHelper.generateGetOauthSignature(URL, parametersList, SECRET);

                    final Pair<String, String> oauthSignature = new Pair<>("oauth_signature", signature);
                    parametersList.add(oauthSignature);

                    // The signature pair goes last, after signing, and the whole list becomes the
                    // query string appended after "?".
                    String query = SDIServerUtil.buildUrlParameterString(parametersList);
                    track.setStreamUrl(URL + "?" + query);
                } catch (SignatureException | UnsupportedEncodingException e) {
                    Log.d(BraraTraHelper.class.getSimpleName(), "Fail when try to generate the streaming url for track with seven digital id = " + track.getBraraTraTrackingId());

                }
            }
        }
    }

    /**
     * A null list is ignored, and a null element is skipped by genStreamingUrl itself.
     */
    public static void genStreamingUrlForTracks(List<Track> tracks) {

        if (tracks != null) {
            for (Track track : tracks) {
                genStreamingUrl(track);
            }
        }
    }

}
