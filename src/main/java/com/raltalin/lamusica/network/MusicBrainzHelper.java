package com.raltalin.lamusica.network;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.api.LaMusicaApi;
import com.raltalin.lamusica.model.LikeItem;
import com.raltalin.lamusica.model.Metadata;
import com.raltalin.lamusica.model.mbtrackid.Match;
import com.raltalin.lamusica.model.mbtrackid.Matcher;
import com.raltalin.lamusica.model.mbtrackid.MbTrackId;
import com.raltalin.lamusica.model.player.Track;
import com.raltalin.lamusica.network.stations.MusicGraphHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MusicBrainzHelper {
    /**
     * The tag uses the name of another helper class, so log lines carry that name.
     */
    private static final String TAG = MusicGraphHelper.class.getSimpleName();
    private static final String TRACK_CATEGORY = "tracks";

    /**
     * Get Track MusicBrainz Id By Metadata
     *
     * @param fragment     the fragment's context
     * @param track        the track to get the MusicBrainzId
     * @param mbIdCallback to handle the result
     */
    public static void getMbIdByMetadata(Fragment fragment, final Track track, final MbCallback<Track> mbIdCallback) {
        // A detached fragment or null track fails at once, without a request.
        if (fragment != null && fragment.isAdded() && track != null) {
            final Activity context = fragment.getActivity();
            LaMusicaApplication application = (LaMusicaApplication) context.getApplication();
            getMbIdByTrack(application, track, mbIdCallback);
        } else {
            mbIdCallback.onFail();
        }
    }

    /**
     * Get Track MusicBrainz Id By Track
     *
     * @param application  the app's context
     * @param track        the track to get the MusicBrainzId
     * @param mbIdCallback to handle the result
     */
    public static void getMbIdByTrack(LaMusicaApplication application, final Track track, final MbCallback<Track> mbIdCallback) {
        // Track id is read before the application null check, so a null track fails with an
        // exception here.
        if (TextUtils.isEmpty(track.getId()) || application == null) {
            Log.d(TAG, "Track doesn't have Id");
            mbIdCallback.onFail();
            return;
        }

        application.getLaMusicaApi().getMusicBrainzIdWithBraraTra(TRACK_CATEGORY, track.getId(), new Callback<Matcher>() {
            @Override
            public void success(Matcher matcher, Response response) {
                // Success only with a non-empty id; the track is updated in place before it is
                // handed back.
                if (!TextUtils.isEmpty(matcher.getMusicBrainzId())) {
                    track.setMusicBrainzId(matcher.getMusicBrainzId());
                    mbIdCallback.onSuccess(track);
                } else {
                    mbIdCallback.onFail();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mbIdCallback.onFail();
            }
        });
    }

    /**
     * Get Artist MusicBrainz Id By Artist name
     *
     * @param fragment     the fragment's context
     * @param artist       the artist to get the MusicBrainzId
     * @param mbIdCallback to handle the result, Returns an object with a MusicBrainzId
     */
    public static void getMbIdByArtist(Fragment fragment, String artist, final MbCallback<String> mbIdCallback) {
        // Empty names or detached fragments fail without a request.
        if (fragment != null && fragment.isAdded() && !TextUtils.isEmpty(artist)) {
            // Strip everything from " ft" / " feat." on, e.g. "Artist ft. Guest" becomes "Artist"
            artist = artist.replaceAll("(\\s[fF][eE]?[aA]?[tT][.]?\\s.{1,})", "");

            final Activity context = fragment.getActivity();
            LaMusicaApplication application = (LaMusicaApplication) context.getApplication();
            LaMusicaApi laMusicaApi = application.getLaMusicaApi();
            // A missing API also ends in onFail, so the caller is always answered.
            if (laMusicaApi == null) {
                mbIdCallback.onFail();
                return;
            }

            laMusicaApi.getArtistIds(artist, new Callback<Match>() {
                @Override
                public void success(Match match, Response response) {
                    if (match != null && !TextUtils.isEmpty(match.mbId)) {
                        mbIdCallback.onSuccess(match.mbId);
                    } else {
                        mbIdCallback.onFail();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    mbIdCallback.onFail();
                }
            });
        } else {
            mbIdCallback.onFail();
        }
    }

    /**
     * Get Track MusicBrainz Id By Metadata
     *
     * @param fragment     the fragment's context
     * @param metadata     the metadata to get the MusicBrainzId
     * @param mbIdCallback to handle the result
     */
    public static void getMbIdByMetadata(Fragment fragment, final Metadata metadata, final MbCallback<Metadata> mbIdCallback) {
        if (fragment != null && fragment.isAdded() && metadata != null) {
            final Activity context = fragment.getActivity();
            LaMusicaApplication application = (LaMusicaApplication) context.getApplication();
            getMbIdByMetadata(application, metadata, mbIdCallback);
        } else {
            mbIdCallback.onFail();
        }
    }

    /**
     * Get Track MusicBrainz Id By Metadata
     *
     * @param application  the app's context
     * @param metadata     the metadata to get the MusicBrainzId
     * @param mbIdCallback to handle the result
     */
    public static void getMbIdByMetadata(LaMusicaApplication application, final Metadata metadata, final MbCallback<Metadata> mbIdCallback) {
        // Ads and metadata lacking artist or track are never looked up; a null metadata throws
        // here.
        if (metadata.isAd() || metadata.hasArtist() == false || metadata.hasTrack() == false || application == null) {
            Log.d(TAG, "Metadata doesn't have artist or track or it is an Ad.");
            mbIdCallback.onFail();
            return;
        }

        // The second query value is sent as an empty string.
        application.getLaMusicaApi().getMbTrackId(metadata.getTrack(), "", metadata.getArtist(), new Callback<MbTrackId>() {
            @Override
            public void success(MbTrackId mbTrackId, Response response) {
                // A missing response or match, or an empty id, all count as failure.
                if (mbTrackId == null || mbTrackId.match == null) {
                    mbIdCallback.onFail();
                } else {
                    String musicBrainzId = mbTrackId.match.mbId;
                    if (!TextUtils.isEmpty(musicBrainzId)) {
                        metadata.setMusicBrainzId(musicBrainzId);
                        mbIdCallback.onSuccess(metadata);
                    } else {
                        mbIdCallback.onFail();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mbIdCallback.onFail();
            }
        });
    }

    /**
     * Gets the MusicBrainz id of a liked item, generating one when the lookup fails
     * @param application the app's context
     * @param likeItem the item to get the MusicBrainzId
     * @param mbIdCallback to handle the result
     */
    public static void getMbIdByLikeItem(LaMusicaApplication application, final LikeItem likeItem, final MbCallback<LikeItem> mbIdCallback) {
        // An item that already has an id is returned without a request.
        if (likeItem != null && !TextUtils.isEmpty(likeItem.getMusicBrainzId())) {
            mbIdCallback.onSuccess(likeItem);
        } else if (likeItem != null) {
            // Wraps the caller's callback so onFail becomes a success with a generated id.
            MbCallback callback = new MbCallback<LikeItem>() {
                @Override
                public void onSuccess(LikeItem item) {
                    mbIdCallback.onSuccess(item);
                }

                @Override
                public void onFail() {
                    likeItem.setMusicBrainzId(likeItem.genNewMusicBrainzId());
                    mbIdCallback.onSuccess(likeItem);
                }
            };

            if (likeItem instanceof Metadata) {
                getMbIdByMetadata(application, (Metadata) likeItem, callback);
            } else if (likeItem instanceof Track) {
                getMbIdByTrack(application, (Track) likeItem, callback);
            } else {
                // Items that are neither Metadata nor Track cannot be looked up and fail.
                mbIdCallback.onFail();
            }
        } else {
            mbIdCallback.onFail();
        }
    }
}
