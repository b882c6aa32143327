/*
 * Likes and dislikes tracks for the signed-in user and keeps a pair of like and dislike buttons in
 * step with the rating. A request first resolves the item's MusicBrainz id through
 * MusicBrainzHelper. It then compares the requested action with the rating held in FollowHelper's
 * likes and dislikes sets, redraws the buttons at once, tells a TrackLikeListener, and posts the
 * new rating to a recommendation profile over a shared OkHttpClient. The instance form wraps a
 * fragment's two button layouts and checks login with a snackbar before delegating to the static
 * form. hasUserLikeOrDislikeTrack and refreshLikeDislikeViews read the same sets to report or draw
 * the current rating.
 */
package com.raltalin.lamusica.network.track;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.FavResponse;
import com.raltalin.lamusica.model.LikeItem;
import com.raltalin.lamusica.model.userdata.DislikedSong;
import com.raltalin.lamusica.model.userdata.LikedSong;
import com.raltalin.lamusica.network.MbCallback;
import com.raltalin.lamusica.network.MusicBrainzHelper;
import com.raltalin.lamusica.network.UserHelper;
import com.raltalin.lamusica.network.follow.FollowHelper;
import com.raltalin.lamusica.service.PlayerService;
import com.raltalin.lamusica.util.WindowUtil;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TrackLikeHelper {

    /**
     * Content type of the JSON body that registerFollow posts.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String TAG = TrackLikeHelper.class.getSimpleName();
    private static final String TRACK_CATEGORY = "tracks";
    /**
     * Action codes shared by callers and the button drawing; TRACK_NONE means the track has
     * neither rating.
     */
    public static final int TRACK_DISLIKE = 100;
    public static final int TRACK_LIKE = 101;
    public static final int TRACK_NONE = 102;
    /**
     * Lets lint check that int parameters marked TrackAction take only these three codes; the
     * annotation is dropped at compile time.
     */
    @IntDef({TRACK_DISLIKE, TRACK_LIKE, TRACK_NONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackAction {
    }
    private Context mContext;
    private LaMusicaApplication mApp;
    /**
     * Icon images inside the like and dislike layouts, drawn by the instance methods.
     */
    private ImageView mLikeView;
    private ImageView mDislikeView;
    private View mSnackbarLayoutContainer;

    /**
     * Builds a Retrofit callback for a favourite request. A successful FavResponse redraws the
     * buttons as newAction selected and hands the response to the listener. An unsuccessful
     * response or a network failure calls onFail with an empty message. A prevAction outside the
     * three codes skips both the redraw and the listener.
     */
    public static Callback<FavResponse<FavResponse<FavResponse.Id>>> getCallback(final LaMusicaApplication app, final String musicBrainzId,
                                                                                 @Nullable final ImageView likeButton, @Nullable final ImageView dislikeButton,
                                                                                 @TrackLikeHelper.TrackAction final int prevAction,
                                                                                 @TrackLikeHelper.TrackAction final int newAction,
                                                                                 final TrackLikeListener listener) {
        return new Callback<FavResponse<FavResponse<FavResponse.Id>>>() {
            @Override
            public void success(FavResponse<FavResponse<FavResponse.Id>> favResponse, Response response) {

                if(favResponse.isSuccess()) {
                    switch (prevAction) {
                        case TRACK_DISLIKE:
                        case TRACK_LIKE:
                        case TRACK_NONE:
                            TrackLikeHelper.toggleLikeDislikeButton(newAction, true, likeButton, dislikeButton);
                            listener.onSuccess(favResponse);
                            break;
                    }
                }
                else {
                    listener.onFail("");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                listener.onFail("");
            }
        };
    }

    /**
     * One client shared by every registerFollow call, so requests reuse its connection pool and
     * dispatcher threads.
     */
    static OkHttpClient client = new OkHttpClient();

    /**
     * Only an attached fragment fills the fields; otherwise all stay null. Each view passed must
     * be a RelativeLayout whose first child is the icon ImageView, or the casts throw
     * ClassCastException.
     */
    public TrackLikeHelper(Fragment fragment, final View likeView, final View dislikeView, final View snackbarLayoutContainer) {
        if(fragment.getActivity()!=null) {
            this.mContext = fragment.getActivity();
            this.mApp = ((LaMusicaApplication) fragment.getActivity().getApplication());
            mLikeView = (ImageView) ((RelativeLayout)likeView).getChildAt(0);
            mDislikeView = (ImageView) ((RelativeLayout) dislikeView).getChildAt(0);
            mSnackbarLayoutContainer = snackbarLayoutContainer;
        }
    }

    /**
     * Posts the like or dislike to the recommendation profile of the stored user id, then
     * refreshes the follow lists once any HTTP response arrives. A network failure runs onFailure on
     * the main thread, and a missing user_id is put into the URL as the text "null".
     */
    private static void registerFollow(final String action, final String id, final Runnable onFailure) throws IOException, JSONException {
            String rc_user_id = LaMusicaApplication.get().getApplicationContext().getSharedPreferences("user_account", Context.MODE_PRIVATE).getString("user_id", null);
            String url = "https://rec-engine.radio-app.example/api/v2/user/REC_ENGINE_APP_ID:"+rc_user_id+"/profile";
            // The body names the collection as radio_tracks, the action as like or dislike, and
            // the track id.
            JSONObject data = new JSONObject();
            data.put("collection", "radio_tracks");
            data.put("action", action);
            data.put("id", id);

            RequestBody body = RequestBody.create(JSON, data.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            // enqueue returns at once and both callbacks run on an OkHttp worker thread, which is
            // why onFailure, which redraws views, is posted to the main looper.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(onFailure);
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    try {
                        // updateFollows runs on that worker thread too, and a JSONException from
                        // it is only logged.
                        FollowHelper.updateFollows();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * Static core of a like or dislike. It returns without calling the listener when nobody is
     * logged in or likeItem is null, and does nothing either when the id cannot be resolved. A
     * request equal to the stored rating keeps that button filled, calls onFail with ERR_EMPTY and
     * posts nothing. Switching between like and dislike, or liking or disliking an unrated track,
     * redraws the buttons, calls onSuccess with the resolved id and posts the new rating. For
     * example, stored TRACK_NONE and request TRACK_DISLIKE fills the dislike icon, reports success
     * and posts "dislike".
     */
    public static void likeDislikeSong(final LaMusicaApplication app, final LikeItem likeItem,
                                       @Nullable final ImageView likeButton, @Nullable final ImageView dislikeButton,
                                       final TrackLikeListener listener,
                                       final @TrackLikeHelper.TrackAction int action) {
        if (!UserHelper.isLoggedIn() || likeItem == null) {
            return;
        }

        MusicBrainzHelper.getMbIdByLikeItem(app, likeItem, new MbCallback<LikeItem>() {
            @Override
            public void onSuccess(LikeItem item) {
                // True when the request repeats the stored rating; it stops the post below.
                boolean hasUserLikeAction = false;
                String musicBrainzId = item.getMusicBrainzId();
                // The stored rating comes from FollowHelper's in-memory sets, read before any
                // server reply.
                int trackAction = TrackLikeHelper.userLikeDislikeSong(app, musicBrainzId);
                // Text sent as the action field, set to "like" or "dislike" by the branches below.
                String like = "";

                switch (trackAction) {
                    case TRACK_DISLIKE:
                        if(action==TRACK_LIKE) {
                            like = "like";
                            // Switching from disliked to liked redraws the buttons and reports
                            // success here.
                            toggleLikeDislikeButton(TRACK_LIKE, true, likeButton, dislikeButton);
                            listener.onSuccess(musicBrainzId);
                        }
                        else if(action==TRACK_DISLIKE) {
                            hasUserLikeAction = true;
                            toggleLikeDislikeButton(TRACK_DISLIKE, true, likeButton, dislikeButton);
                            listener.onFail(TrackLikeListener.ERR_EMPTY);
                        }
                        break;

                    case TRACK_LIKE:
                        if(action == TRACK_LIKE) {
                            hasUserLikeAction = true;
                            toggleLikeDislikeButton(TRACK_LIKE, true, likeButton, dislikeButton);
                            listener.onFail(TrackLikeListener.ERR_EMPTY);
                        }
                        else if(action == TRACK_DISLIKE) {
                            PlayerService.paused = false;
                            like = "dislike";
                            // Switching from liked to disliked redraws the buttons and reports
                            // success.
                            toggleLikeDislikeButton(TRACK_DISLIKE, true, likeButton, dislikeButton);
                            listener.onSuccess(musicBrainzId);
                        }
                        break;

                    case TRACK_NONE:
                        if (action == TRACK_LIKE) {
                            like = "like";
                            toggleLikeDislikeButton(TRACK_LIKE, true, likeButton, dislikeButton);
                        }
                        else if(action == TRACK_DISLIKE){
                            like = "dislike";
                            toggleLikeDislikeButton(TRACK_DISLIKE, true, likeButton, dislikeButton);
                        }
                        // Reached for any requested action on an unrated track, including one that
                        // matched neither branch above.
                        listener.onSuccess(musicBrainzId);
                        break;
                }

                if(!hasUserLikeAction) {
                    try {
                        // Uses the id on the original likeItem rather than the resolved item's id;
                        // if resolution filled in the id on a copy, this value may differ.
                        // A post that fails puts the buttons back to the stored rating.
                        registerFollow(like,likeItem.getMusicBrainzId(), () -> {
                            // Runs on the main thread; the message follows the requested action,
                            // e.g. a failed like reports ERR_LIKE_SONG.
                            toggleLikeDislikeButton(trackAction, true, likeButton, dislikeButton);
                            listener.onFail(action == TRACK_LIKE ? TrackLikeListener.ERR_LIKE_SONG : TrackLikeListener.ERR_DISLIKE_SONG);
                        });
                    } catch (IOException e) {
                        // Exceptions while building the request are only logged; the buttons keep
                        // their new state and the listener has already been told.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            // A failed id lookup leaves the buttons as they are and never calls the listener.
            @Override
            public void onFail() {
            }
        });
    }

    /**
     * Bound to this instance's buttons; a failed login check returns without calling the listener.
     */
    public void likeDislikeSong(final LikeItem likeItem,
                                @NonNull final TrackLikeListener listener,
                                final @TrackLikeHelper.TrackAction int action) {
        if(!verifyIfUserIsLoggedIn()) {
            return;
        }

        likeDislikeSong(mApp, likeItem, mLikeView, mDislikeView, listener, action);
    }

    /**
     * Shows the sign-up snackbar when the utility reports no login, and passes only with login and
     * loaded user data. mContext is cast, so the fragment's activity must be an AppCompatActivity.
     */
    private boolean verifyIfUserIsLoggedIn() {
        final boolean isUserNotLoggedIn = WindowUtil.shouldShowLoginSnackBar((AppCompatActivity) mContext,
                mSnackbarLayoutContainer, R.string.sign_up_like_dislike_tracks_msg);

        return !isUserNotLoggedIn && mApp.getUserData() != null;

    }

    /**
     * A null item reports TRACK_NONE at once, a logged-out user gets no callback at all, and a
     * failed lookup reports TRACK_NONE. Likes are checked first, so an id in both sets counts as
     * liked.
     */
    public static void hasUserLikeOrDislikeTrack(final LaMusicaApplication app, final LikeItem likeItem, final LikedCallback likedCallback) {
        if (likeItem == null) {
            likedCallback.done(TRACK_NONE);
            return;
        } else if(!UserHelper.isLoggedIn()) {
            return;
        }

        MusicBrainzHelper.getMbIdByLikeItem(app, likeItem, new MbCallback<LikeItem>() {
            @Override
            public void onSuccess(LikeItem item) {
                if(FollowHelper.likes.contains(item.getMusicBrainzId())) {
                    likedCallback.done(TRACK_LIKE);
                }
                else if(FollowHelper.dislikes.contains(item.getMusicBrainzId())) {
                    likedCallback.done(TRACK_DISLIKE);
                }
                else {
                    likedCallback.done(TRACK_NONE);
                }
            }

            @Override
            public void onFail() {
                likedCallback.done(TRACK_NONE);
            }
        });
    }

    /**
     * Same order as above but synchronous: likes win over dislikes, and an id in neither set gives
     * TRACK_NONE.
     */
    private static int userLikeDislikeSong(final LaMusicaApplication app, final String musicBrainzId) {
        int trackAction = TRACK_NONE;
        if(FollowHelper.likes.contains(musicBrainzId))
            trackAction = TRACK_LIKE;
        else if(FollowHelper.dislikes.contains(musicBrainzId))
            trackAction = TRACK_DISLIKE;
        return trackAction;
    }

    public interface LikedCallback {
        public void done(@TrackAction int trackAction);
    }

    /**
     * Redraws from the id already on the item, without resolving it; a null item leaves the views
     * alone.
     */
    public void refreshLikeDislikeViews(LikeItem likeItem) {
        if(likeItem != null) {
            if(FollowHelper.likes.contains(likeItem.getMusicBrainzId()))
                updateLikeDislikeViews(TRACK_LIKE,true);
            else if(FollowHelper.dislikes.contains(likeItem.getMusicBrainzId()))
                updateLikeDislikeViews(TRACK_DISLIKE,true);
            else
                updateLikeDislikeViews(TRACK_NONE,false);
        }
    }

    /**
     * Mirrors a rating into the app's cached liked and disliked lists, relying on the equals of
     * LikedSong and DislikedSong for lookups and removals. An id already in the target list
     * changes nothing. Otherwise it is added there and removed from the other list, so liking a
     * disliked id moves it from dislikes to likes. Any other action leaves both lists unchanged.
     */
    private static void updateUserData(final LaMusicaApplication app, final String id, @TrackAction final int action) {
        if(app == null || app.getUserData() == null) {
            return;
        }

        LikedSong likedSong = new LikedSong(id);
        DislikedSong dislikedSong = new DislikedSong(id);

        List<LikedSong> arrayLikedSongs = app.getUserData().getLikedSongs();
        List<DislikedSong> arrayDislikedSongs = app.getUserData().getDislikedSongs();
        int position = -1;
        if(action == TRACK_LIKE) {
            position = arrayLikedSongs.indexOf(likedSong);
            if(position==-1) {
                arrayLikedSongs.add(likedSong);
                arrayDislikedSongs.remove(dislikedSong);
            }
        } else if(action == TRACK_DISLIKE) {
            position = arrayDislikedSongs.indexOf(dislikedSong);
            if(position==-1) {
                arrayDislikedSongs.add(dislikedSong);
                arrayLikedSongs.remove(likedSong);
            }
        }
    }

    public void updateLikeDislikeViews(@TrackAction int action, boolean selected) {
        toggleLikeDislikeButton(action, selected, mLikeView, mDislikeView);
    }

    /**
     * With either view null nothing is drawn. Selecting fills one icon and resets the other to
     * outline. Selected false draws both as outlines, and so does TRACK_NONE. An unknown action
     * leaves the icons unchanged.
     */
    public static void toggleLikeDislikeButton(@TrackAction final int action, final boolean selected,
                                               final ImageView likeView, final ImageView dislikeView) {
        final int likeIcon = R.drawable.ic_like;
        final int dislikeIcon = R.drawable.ic_dislike;
        if (likeView == null || dislikeView == null) {
            return;
        }

        switch (action) {
            case TRACK_LIKE:
                likeView.setImageResource(selected ? R.drawable.ic_like_fill : likeIcon);
                dislikeView.setImageResource(R.drawable.ic_dislike);
                break;
            case TRACK_DISLIKE:
                dislikeView.setImageResource(selected ? R.drawable.ic_dislike_fill : dislikeIcon);
                likeView.setImageResource(R.drawable.ic_like);
                break;
            case TRACK_NONE:
                likeView.setImageResource(R.drawable.ic_like);
                dislikeView.setImageResource(R.drawable.ic_dislike);
                break;
        }
    }
}
