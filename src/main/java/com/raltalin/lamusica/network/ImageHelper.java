/*
 * Fetches artist image URLs from the app's API and reports them through an ImageCallback. The
 * artist lookup sends the id together with the device width and height, then keeps the first image
 * of each returned group. The track lookup first resolves the track to an artist id, then runs the
 * artist lookup with that id. The Fragment overload only checks the fragment and its activity
 * before it delegates to the Context version. Each path ends in one success or one failure call.
 */
package com.raltalin.lamusica.network;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.api.LaMusicaApi;
import com.raltalin.lamusica.model.images.Image;
import com.raltalin.lamusica.model.tracktoartist.TrackToArtist;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ImageHelper {
    /**
     * Gets an image based on artist MusicBrainz id
     *
     * @param context         the app's context
     * @param musicBrainzId   MusicBrainz id
     * @param imageCallback   to handle the result
     */
    @MainThread
    public static void getImageWithArtistMusicBrainzId(final Context context, final String musicBrainzId,
                                                       @Nullable final ImageCallback imageCallback) {
        // A null context fails at once with ERR_CONTEXT_IS_NULL, and no request is made.
        if (context == null) {
            imageCallback.failure(ImageCallback.ERR_CONTEXT_IS_NULL);
        } else {
            // The API comes from the application object, so the context's application must be a
            // LaMusicaApplication or this cast throws.
            LaMusicaApi laMusicaApi = ((LaMusicaApplication) context.getApplicationContext()).getLaMusicaApi();
            laMusicaApi.getImages(musicBrainzId, LaMusicaApplication.sDeviceWidth, LaMusicaApplication.sDeviceHeight, new Callback<List<List<Image>>>() {
                @Override
                public void success(List<List<Image>> lists, Response response) {
                    List<String> imageUrls = new ArrayList<>();
                    // Each inner list is one group of images. Only the first image of a group is
                    // taken and empty groups are skipped, so the groups [a, b] and [] give [a].
                    for (List<Image> image : lists) {
                        if (image.size() > 0) {
                            imageUrls.add(image.get(0).url);
                        }
                    }

                    // A response with no groups, or with only empty ones, counts as image not
                    // found rather than as a success with an empty list.
                    if (imageUrls.size() == 0) {
                        imageCallback.failure(ImageCallback.ERR_IMAGE_NOT_FOUND);
                    } else {
                        imageCallback.success(imageUrls);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Any RetrofitError maps to ERR_REQUEST_FAIL, and the error's details are
                    // dropped.
                    imageCallback.failure(ImageCallback.ERR_REQUEST_FAIL);
                }
            });
        }
    }

    /**
     * Gets an image based on artist MusicBrainz id
     *
     * @param fragment        the fragment's context
     * @param musicBrainzId   MusicBrainz id
     * @param imageCallback   to handle the result
     */
    @MainThread
    public static void getImageWithArtistMusicBrainzId(final Fragment fragment, final String musicBrainzId,
                                                       @Nullable final ImageCallback imageCallback) {
        // A fragment with no activity is treated like a null context.
        if (fragment == null || fragment.getActivity() == null) {
            imageCallback.failure(ImageCallback.ERR_CONTEXT_IS_NULL);
        } else {
            getImageWithArtistMusicBrainzId(fragment.getActivity(), musicBrainzId, imageCallback);
        }
    }

    /**
     * Gets an image based on track MusicBrainz id
     *
     * @param context             the app's context
     * @param trackMusicBrainzId  track MusicBrainz id
     * @param imageCallback       to handle the result
     */
    @MainThread
    public static void getImageWithTrackMusicBrainzId(final Context context, final String trackMusicBrainzId,
                                                       @Nullable final ImageCallback imageCallback) {
        if (context == null) {
            imageCallback.failure(ImageCallback.ERR_CONTEXT_IS_NULL);
        } else {
            LaMusicaApi laMusicaApi = ((LaMusicaApplication) context.getApplicationContext()).getLaMusicaApi();
            laMusicaApi.getArtistIdFromTrackId(trackMusicBrainzId, new Callback<TrackToArtist>() {
                @Override
                public void success(TrackToArtist trackToArtist, Response response) {
                    // A null body counts as image not found. Otherwise the artist id is passed to
                    // the artist lookup with the same context and callback, and that lookup
                    // reports the final result.
                    if (trackToArtist == null) {
                        imageCallback.failure(ImageCallback.ERR_IMAGE_NOT_FOUND);
                    } else {
                        getImageWithArtistMusicBrainzId(context, trackToArtist.artist_musicbrainz_id, imageCallback);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    imageCallback.failure(ImageCallback.ERR_REQUEST_FAIL);
                }
            });
        }
    }
}
