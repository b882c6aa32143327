/*
 * Runs the player screen, both the bottom mini bar and the full player, in two modes: simulcast
 * radio, active while a radio station is set, and non-simulcast playback of tracks from explore
 * items, algorithmic stations or music graph stations. Overridden player service callbacks drive
 * the titles, play/pause icons, like buttons and a progress loop. The setters for radio, explore,
 * music graph and algorithmic content each clear the other mode's state. Cover art follows a
 * numbered chain: the track cover first, then a MusicBrainz artist id, then artist images
 * preloaded into an animator, with a station fallback background as the last resort. Companion ads
 * load into a WebView, and the link to the current item is saved to preferences after content and
 * playback changes.
 */
package com.raltalin.lamusica.ui.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.anim.LaMusicaAnimator;
import com.raltalin.lamusica.anim.PreloadHelper;
import com.raltalin.lamusica.api.LaMusicaApi;
import com.raltalin.lamusica.event.AnimationEvent;
import com.raltalin.lamusica.event.FollowEvent;
import com.raltalin.lamusica.event.LoginLogoutEvent;
import com.raltalin.lamusica.model.BaseItem;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.BrandData;
import com.raltalin.lamusica.model.BrandImage;
import com.raltalin.lamusica.model.DJPage;
import com.raltalin.lamusica.model.ExploreBase;
import com.raltalin.lamusica.model.Followable;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.Metadata;
import com.raltalin.lamusica.model.MixStationItem;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.model.Playlist;
import com.raltalin.lamusica.model.StationExplore;
import com.raltalin.lamusica.model.ads.AdsManager;
import com.raltalin.lamusica.model.ads.AlgorithmicCompanionAds;
import com.raltalin.lamusica.model.ads.SingletonAdsManager;
import com.raltalin.lamusica.model.contest.Contest;
import com.raltalin.lamusica.model.contest.ContestData;
import com.raltalin.lamusica.model.images.Image;
import com.raltalin.lamusica.model.player.Radio;
import com.raltalin.lamusica.model.player.Track;
import com.raltalin.lamusica.model.senzari.ArtistData;
import com.raltalin.lamusica.model.senzari.TrackData;
import com.raltalin.lamusica.model.userdata.AlgorithmicStation;
import com.raltalin.lamusica.network.MbCallback;
import com.raltalin.lamusica.network.MusicBrainzHelper;
import com.raltalin.lamusica.network.UserHelper;
import com.raltalin.lamusica.network.follow.FollowCallback;
import com.raltalin.lamusica.network.follow.FollowHelper;
import com.raltalin.lamusica.network.stations.MusicGraphHelper;
import com.raltalin.lamusica.network.track.TrackLikeHelper;
import com.raltalin.lamusica.network.track.TrackLikeListener;
import com.raltalin.lamusica.service.PlayerService;
import com.raltalin.lamusica.ui.activity.MainActivity;
import com.raltalin.lamusica.ui.activity.MixStationActivity;
import com.raltalin.lamusica.ui.activity.PlaylistDetailActivity;
import com.raltalin.lamusica.ui.fragment.dialog.AlbumDialogFragment;
import com.raltalin.lamusica.ui.fragment.dialog.PlayerDialogFragment;
import com.raltalin.lamusica.ui.view.GestureDetectorRelativeLayout;
import com.raltalin.lamusica.ui.view.RateAppDialog;
import com.raltalin.lamusica.util.GlideCircleTransform;
import com.raltalin.lamusica.util.ImageUtils;
import com.raltalin.lamusica.util.MusicGraph;
import com.raltalin.lamusica.util.PreferencesUtil;
import com.raltalin.lamusica.util.ShareUtil;
import com.raltalin.lamusica.util.TrackSkipUtil;
import com.raltalin.lamusica.util.WindowUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the gesture, dialog, click and animator listeners itself; its Animator callbacks
 * serve only the slide of the bottom controls.
 */
public class PlayerFragment extends PlayerServiceListenerFragment
    implements GestureDetectorRelativeLayout.GestureListener, PlayerDialogFragment.PlayerDialogListener,
    View.OnClickListener, Animator.AnimatorListener {

  public static final String TAG = PlayerFragment.class.getSimpleName();

  public static final String ACTION_SHOW_PLAYER_FRAGMENT = "action.show_player_fragment";

  private View mMiniPlayerLayout;
  private TextView mMiniTrackTitle, mMiniArtistName;
  private View mMiniPlayPauseButton;
  private ImageView mMiniPlayPauseImage;
  private ImageView mMiniPlayerLogo;

  private TextView mTrackTitle;
  private TextView mArtistName;
  private TextView mStationName;
  private TextView mRadioStationName;

  private LaMusicaAnimator mStationAnimator;
  private ImageView mAnimationImage;
  private ImageView mAnimationImageAlternate;

  private GestureDetectorRelativeLayout mPlayerLayout;
  private View mPlayerDialogContainer;

  private ImageView mCircleAlbumCover2;
  private ImageView mFullPlayerBackground;
  private ImageView mPlayPauseButton;

  private ImageView mBigAlbumCover;

  private View mBottomButtons;
  private View mDetailActionsContainer;
  private View mPlayerCloseButton;
  private View mTrackInfoViewContainer;
  private View mContestIcon;
  private RelativeLayout mAnimationContainer;

  private ImageView mMixButton;
  private View mDetailsButton;
  private View mDisLikeButton;
  private View mLikeButton;
  private ImageView mScanButton;
  private View mOverflowMenu;

  private MaterialDialog mProgressDialog;

  /**
   * Survives setMusicGraphStation only when the mix state is empty or "player.detail.genre".
   * Share, follow and the last-play link fall back to it when no explore item is set.
   */
  private AlgorithmicStation mAlgorithmicStation;

  private SparseBooleanArray mImagesLoaded = new SparseBooleanArray();

  /**
   * Set only in non-simulcast mode, and setRadioStation clears it. Its concrete type picks the
   * station title, the follow target, the companion ad station id and the share target.
   */
  private ExploreBase mCurrentExplore;

  private PreloadHelper mPreloadHelper;

  /**
   * Holds one of the "player.*" strings. The artist and track detail states hide the follow button
   * in the overflow dialog and put the info icon on the mix button.
   */
  private String mCurrentMixState;
  /**
   * Holds the large cover URL last shown. fetchAlbumUrlStep1 compares against it, and onClick
   * passes it as the cover id to the overflow dialog in non-simulcast mode.
   */
  private String mCurrentAlbumCover;

  /**
   * Records whether the track info and bottom buttons sit in their shown position.
   * showHideFullControls flips it only when it actually starts a movement.
   */
  private boolean mIsShowingFullControls = true;

  private MusicGraphHelper mMusicGraphHelper;

  /**
   * Non Simulcast fields
   **/
  private ProgressBar mPlayerProgressBar;
  /**
   * End  Non Simulcast fields
   **/

  private TrackLikeHelper mTrackHelper;

  /**
   * Non-null exactly while in simulcast mode. isSimulcastPlayer reads it, and setExploreItem,
   * setMusicGraphStation and setAlgorithmicStation clear it.
   */
  private Radio mCurrentRadioStation;

  /**
   * Stays set while the dialog's slide-down animation runs, so a second dismiss request does not
   * start another animation or a second removal.
   */
  private boolean mIsDismissingPlayerDialog = false;

  /**
   * Set when updatePlaylistData finds no current track. While it is set, onServiceConnected and
   * onPlaying call updatePlaylistData again.
   */
  private boolean mShouldUpdatePlaylistWhenConnected = false;

  private LaMusicaApplication mApplication;

  /**
   * Runs the progress bar refresh loop on the thread that created the fragment.
   */
  private Handler mPlayerFragmentHandler = new Handler();

  private Button mMoreInfoButton;

  /**
   * Holds the link the More Info button opens. It comes either from the non-simulcast ad's banner
   * link or from the first anchor found in a simulcast ad page's HTML.
   */
  private String mTargetURL;

  private WebView mWebViewCompanionAds;
  private View mWebViewCompanionAdsContainer;

  /**
   * When true, onPageFinished pulls the loaded ad page's body HTML back through the JavaScript
   * bridge. onShowCompanionAd sets it and onShowNonSimulcastCompanionAds clears it.
   */
  private boolean mInspectHTML;

  /**
   * True from the start of the bottom controls' translation until its end or cancel, as reported
   * by this fragment's Animator callbacks.
   */
  private boolean mPlayerControlsIsAnimating;

  /**
   * Points at the preferences file named by R.string.last_activity_preferences. The editor is used
   * to store the last played link.
   */
  private SharedPreferences prefs;
  public SharedPreferences.Editor editor;


  /**
   * Registers with EventBus here and unregisters in onDestroy, so LoginLogoutEvent delivery covers
   * the whole fragment life and not just its view.
   */
  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }

  /**
   * Rebuilds the UI once the service is bound. It first retries a pending playlist update, then
   * sets the icons (0 shows pause, 1 shows play). If content is playing, it restores simulcast
   * state when stream metadata exists, or non-simulcast state through onContentChanged otherwise.
   * The listener is notified after this restore.
   */
  @Override protected void onServiceConnected(PlayerService service) {
    super.onServiceConnected(service);
    Log.d(TAG, "onServiceConnected");
    if (mShouldUpdatePlaylistWhenConnected) {
      Log.d(TAG, "ShouldUpdatePlaylistWhenConnected");
      updatePlaylistData();
    }

    boolean isPlaying = isPlayingContent();
    setPlayPauseIcons(isPlaying ? 0 : 1);

    if (isPlaying) {
      if (getCurrentMetadata() != null) {
        setRadioStation(getCurrentRadioStation());
        onPopulateStationMetadata(getCurrentMetadata());
      } else {
        onContentChanged();
      }
    }

    if (getPlayerListener() != null) {
      getPlayerListener().onPlayerServiceConnected(isPlaying);
    }
  }

  @Override protected void onServiceDisconnected() {
    super.onServiceDisconnected();
    Log.d(TAG, "onServiceDisconnected");
  }

  /**
   * Caches the application object. likeDislikeAction uses it for the first-like and first-dislike
   * checks, and fetchAlbumUrlStep1 uses it to get its API.
   */
  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    mApplication = (LaMusicaApplication) activity.getApplication();

    Log.d(TAG, "onAttach");
  }

  /**
   * Starts the 100 ms progress loop. onStop removes it again, so the bar is not refreshed while
   * the fragment is stopped.
   */
  @Override public void onStart() {
    super.onStart();
    Log.d(TAG, "onStart");
    startProgressUpdate();
  }

  @Override public void onStop() {
    super.onStop();
    stopProgressUpdate();
    Log.d(TAG, "onStop");
  }

  /**
   * Closes the loading dialog if it is still on screen when the fragment leaves its activity.
   */
  @Override public void onDetach() {
    super.onDetach();
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
    }

    Log.d(TAG, "onDetach");
  }

  /**
   * Binds every view, wires the click handlers and the companion ad WebView, builds the loading
   * dialog and the like helper, and returns with the player layout invisible.
   */
  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_player, container, false);
    /**
     * Bottom MiniPlayer bar
     * */
    mMiniPlayerLayout = view.findViewById(R.id.mini_player_layout);

    mMiniTrackTitle = (TextView) view.findViewById(R.id.mini_player_track_title);
    mMiniArtistName = (TextView) view.findViewById(R.id.mini_player_artist_name);

    mMiniPlayPauseButton = view.findViewById(R.id.mini_player_play_button);
    mMiniPlayPauseImage = (ImageView) view.findViewById(R.id.mini_player_play_image);

    mMiniPlayerLogo = (ImageView) view.findViewById(R.id.mini_player_logo_image);

    mDetailsButton = view.findViewById(R.id.player_details_button);
    mMixButton = (ImageView) view.findViewById(R.id.player_mix_button);

    mPlayerDialogContainer = view.findViewById(R.id.player_dialog_container);

    mTrackTitle = (TextView) view.findViewById(R.id.player_track_title);
    mArtistName = (TextView) view.findViewById(R.id.player_artist_name);

    mStationName = (TextView) view.findViewById(R.id.player_station_name);

    mRadioStationName = (TextView) view.findViewById(R.id.player_radio_station_name);

    mBottomButtons = view.findViewById(R.id.player_bottom_controls);

    mAnimationImage = (ImageView) view.findViewById(R.id.animation_image);
    mAnimationImageAlternate = (ImageView) view.findViewById(R.id.animation_image_alternate);

    mWebViewCompanionAds = (WebView) view.findViewById(R.id.web_view_ads);
    mWebViewCompanionAdsContainer = view.findViewById(R.id.web_view_ads_container);

    mMoreInfoButton = (Button) view.findViewById(R.id.more_info_button);

    mOverflowMenu = view.findViewById(R.id.player_fragment_overflow_menu);
    mLikeButton = view.findViewById(R.id.player_fragment_like_button);
    mDisLikeButton = view.findViewById(R.id.player_fragment_dislike_button);
    mScanButton = (ImageView) view.findViewById(R.id.player_fragment_scan_button);
    mPlayPauseButton = (ImageView) view.findViewById(R.id.player_fragment_play_pause_button);

    mCircleAlbumCover2 = (ImageView) view.findViewById(R.id.player_album_artwork);
    mFullPlayerBackground = (ImageView) view.findViewById(R.id.full_player_background);

    mBigAlbumCover = (ImageView) view.findViewById(R.id.cover_image);

    mDetailActionsContainer = view.findViewById(R.id.detail_actions_container);

    /**
     * Non Simulcast Fields
     */
    mPlayerProgressBar = (ProgressBar) view.findViewById(R.id.player_progress_bar);

    /**
     * Simulcast / Non Simulcast shared Views
     */
    mTrackInfoViewContainer = view.findViewById(R.id.player_fragment_song_info_container);
    mContestIcon = view.findViewById(R.id.player_contest_button);
    mAnimationContainer = (RelativeLayout) view.findViewById(R.id.animation_container);
    mPlayerCloseButton = view.findViewById(R.id.player_close_button);
    mPlayerLayout = (GestureDetectorRelativeLayout) view.findViewById(R.id.player_layout);

    // Both the preload helper and the JavaScript bridge are created per view. The bridge is
    // exposed to ad pages under the name HTMLOUT.
    mPreloadHelper = new PreloadHelper(this);
    CompanionJavaScriptInterface javaInterface = new CompanionJavaScriptInterface();

    prefs = getActivity().getSharedPreferences(getString(R.string.last_activity_preferences),
        Context.MODE_PRIVATE);
    editor = prefs.edit();

    // Opens the ad link with an ACTION_VIEW intent. The click does nothing until a link has been
    // found.
    mMoreInfoButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (mTargetURL != null) {
          Intent browse = new Intent(Intent.ACTION_VIEW);
          browse.setData(Uri.parse(mTargetURL));
          startActivity(browse);
        }
      }
    });

    // JavaScript must be on so the script injected in onPageFinished can run and call back into
    // HTMLOUT.
    mWebViewCompanionAds.getSettings().setJavaScriptEnabled(true);
    mWebViewCompanionAds.addJavascriptInterface(javaInterface, "HTMLOUT");

    mWebViewCompanionAds.setWebViewClient(new WebViewClient() {

      // Acts only for pages loaded by onShowCompanionAd. The injected function hands the whole
      // body HTML to inspectHTMLContent, which extracts the click target.
      @Override public void onPageFinished(WebView view, String url) {
        if (mInspectHTML) {
          view.loadUrl("javascript:( function () { "
              + "var resultSrc = document.body.innerHTML; "
              + "window.HTMLOUT.inspectHTMLContent(resultSrc); } ) ()");
        }
      }
    });

    // Returning true consumes every touch, so the ad page itself never reacts. Clicks go through
    // the More Info button instead.
    mWebViewCompanionAds.setOnTouchListener(new android.view.View.OnTouchListener() {
      @Override public boolean onTouch(View v, android.view.MotionEvent event) {
        return true;
      }
    });

    // State 1 means paused, so the listener first hears of a play press from the mini bar. The
    // play/pause toggle only happens here when the full player is not open. The brand pager's own
    // icon is flipped when the pager is showing its current page.
    mMiniPlayPauseButton.findViewById(R.id.mini_player_play_button).setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View view) {
            if (getPlayerState() == 1) {
              getPlayerListener().onMiniPlayerPlayButtonClicked();
            }
            if (!getPlayerListener().isFullPlayer()) {
              onPlayPauseClick();
            }
            BrandPagerFragment brandPagerFragment = (BrandPagerFragment) getActivity()
                .getSupportFragmentManager()
                .findFragmentByTag(BrandPagerFragment.TAG);
            if (brandPagerFragment != null) {
              boolean onCurrentPage = brandPagerFragment.onCurrentPage();
              if (onCurrentPage) {
                brandPagerFragment.togglePlayPauseIcons();
              }
            }
          }
        });

    // Puts the placeholder in the full-screen background until station or track art replaces it.
    Glide.with(getActivity())
        .load(R.drawable.placeholder)
        .into(mFullPlayerBackground);

    // Posts a resume animation event, slides away the overflow dialog if it is open, and then lets
    // the listener close the player.
    mPlayerCloseButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        EventBus.getDefault().post(new AnimationEvent("resume"));
        if (isPlayerDialogFragmentVisible()) {
          dismissPlayerDialogFragment();
        }
        getPlayerListener().onPlayerClose();
      }
    });

    mPlayerLayout.addGestureListener(this);
    mOverflowMenu.setOnClickListener(this);

    mDetailsButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        showPlayListDetailActivity();
      }
    });

    // The circular cover opens station details for radio and the enlarged album art for tracks.
    mCircleAlbumCover2.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (isSimulcastPlayer()) {
          showPlayListDetailActivity();
        } else {
          showAlbumDetail();
        }
      }
    });

    mLikeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        likeDislikeAction(true);
      }
    });

    mDisLikeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        likeDislikeAction(false);
      }
    });

    // Reports a play press while paused, as the mini bar does, then toggles playback
    // unconditionally.
    mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (getPlayerState() == 1) {
          getPlayerListener().onMiniPlayerPlayButtonClicked();
        }
        onPlayPauseClick();
      }
    });

    // The same button scans to another station in simulcast mode and skips to the next track
    // otherwise.
    mScanButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (isSimulcastPlayer()) {
          onScanButtonClick();
        } else {
          onNextButtonClick();
        }
      }
    });

    // Builds an indeterminate loading dialog. showHideProgressBar shows it, and onPlaying and
    // onPlayingNextTrack dismiss it.
    mProgressDialog = new MaterialDialog.Builder(getActivity()).content(R.string.loading_song)
        .progress(true, 0)
        .backgroundColorRes(android.R.color.black)
        .widgetColorRes(R.color.lamusica_red)
        .build();

    // The helper gets both like buttons and the player layout, so refreshLikeDislikeViews and
    // updateLikeDislikeViews can update them later.
    mTrackHelper = new TrackLikeHelper(this, mLikeButton, mDisLikeButton, mPlayerLayout);

    addStatusNavBarPadding(view, R.id.detail_actions_container, R.id.player_bottom_controls);
    resizeViewWithNavBarSize(mMiniPlayerLayout);

    // The player layout starts invisible, and showHideBackground is the only method here that
    // reveals it.
    showHideBackground(false);

    return view;
  }

  /**
   * Cancels and drops the image animator, so no animation keeps running after the fragment is
   * destroyed.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);

    if (mStationAnimator != null) {
      mStationAnimator.cancel();
      mStationAnimator = null;
    }

    Log.d(TAG, "onDestroy");
  }

  /**
   * Opens the overflow PlayerDialogFragment in the child container, passing the follow state, the
   * cover id and the current artist and track. The follow lookup only runs for a logged-in user
   * outside the artist and track mix states; in those two states the follow button is hidden
   * instead.
   */
  @Override public void onClick(View v) {
    boolean hideFollowButton = false;
    boolean isFollowed = false;
    //Mix state
    if (mCurrentMixState != null && (mCurrentMixState.equals("player.detail.artist")
        || mCurrentMixState.equals("player.detail.track"))) {
      hideFollowButton = true;
    } else if (UserHelper.isLoggedIn()) {
      // Follow status
      if (isSimulcastPlayer()) {
        // In simulcast mode the followed item is the brand that matches the station callsign.
        isFollowed = FollowHelper.isFollowed(this, BrandData.getInstance()
            .getBrand(mCurrentRadioStation.callsign));
      } else {
        // For a DJ page, the selected playlist counts if there is one, otherwise the page itself.
        // Other explore items count only when they are mood, genre or station explores; any other
        // type leaves isFollowed false.
        if (mCurrentExplore instanceof DJPage) {
          DJPage djPage = (DJPage) mCurrentExplore;
          if (djPage.getSelectedPlaylist() != null) {
            isFollowed = FollowHelper.isFollowed(this, djPage.getSelectedPlaylist());
          } else {
            isFollowed = FollowHelper.isFollowed(this, djPage);
          }
        } else {
          if ((mCurrentExplore instanceof MoodActivityStation) || (mCurrentExplore instanceof Genre)
              || (mCurrentExplore instanceof StationExplore)) {
            isFollowed = FollowHelper.isFollowed(this, (Followable) mCurrentExplore);
          }
        }
      }
    }

    String artist = null;
    String track = null;

    Metadata metadata = getCurrentMetadata();
    // Radio takes artist and track from the stream metadata. Track mode, or radio without
    // metadata, uses the current track, and both values stay null when there is no track either.
    if (isSimulcastPlayer() && metadata != null) {
      artist = metadata.getArtist();
      track = metadata.getTrack();
    } else {
      Track current = getCurrentTrack();
      if (current != null) {
        artist = current.getArtistName();
        track = current.getTrackName();
      }
    }

    String coverId;
    // Radio passes the station callsign as the cover id; track mode passes the last large cover
    // URL.
    if (isSimulcastPlayer()) {
      coverId = mCurrentRadioStation.callsign;
    } else {
      coverId = mCurrentAlbumCover;
    }

    // replace keeps at most one dialog in the container. Committing after the activity state is
    // saved throws IllegalStateException; it is caught, and then the dialog is not shown and the
    // views stay as they are.
    try {
      PlayerDialogFragment editNameDialog =
          PlayerDialogFragment.newInstance(hideFollowButton, coverId, artist, track, isFollowed,
              isSimulcastPlayer(), this);
      getChildFragmentManager().beginTransaction()
          .setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
          .replace(mPlayerDialogContainer.getId(), editNameDialog, PlayerDialogFragment.TAG)
          .commit();

      // Hides the full controls, the cover, the station city and the like buttons while the dialog
      // is up; dismissPlayerDialogFragment restores them.
      showHideViewsPlayerDialogShowing(false);
    } catch (IllegalStateException e) {
    }
  }

  /**
   * Reports true only if the tagged fragment exists, is added and is visible.
   */
  public boolean isPlayerDialogFragmentVisible() {
    Fragment editNameDialog =
        getChildFragmentManager().findFragmentByTag(PlayerDialogFragment.TAG);

    return editNameDialog != null &&
        editNameDialog.isAdded() &&
        editNameDialog.isVisible();
  }

  /**
   * Copies the service's play state onto the brand pager's icon, but only when that pager exists
   * and is showing its current page.
   */
  public void updatePlayPauseIcon() {
    BrandPagerFragment brandPagerFragment = (BrandPagerFragment) getActivity()
        .getSupportFragmentManager()
        .findFragmentByTag(BrandPagerFragment.TAG);
    if (brandPagerFragment != null) {
      boolean onCurrentPage = brandPagerFragment.onCurrentPage();
      if (onCurrentPage) {
        brandPagerFragment.updatePlayIcon(isPlayingContent());
      }
    }
  }

  /**
   * Slides the dialog container down and removes the dialog only when that animation ends. It then
   * restores the hidden views and clears the guard flag. A second call during the slide, or a call
   * with no dialog, does nothing.
   */
  public void dismissPlayerDialogFragment() {
    try {
      final Fragment fragmentByTag =
          getChildFragmentManager().findFragmentByTag(PlayerDialogFragment.TAG);

      if (!mIsDismissingPlayerDialog && fragmentByTag != null) {
        mIsDismissingPlayerDialog = true;

        Animation bottomDown = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down);
        bottomDown.setAnimationListener(new Animation.AnimationListener() {
          @Override public void onAnimationStart(Animation animation) {

          }

          @Override public void onAnimationEnd(Animation animation) {
            // commitAllowingStateLoss lets the removal go through even if the activity state was
            // saved while the animation ran.
            getChildFragmentManager().beginTransaction()
                .remove(fragmentByTag)
                .commitAllowingStateLoss();

            showHideViewsPlayerDialogShowing(true);
            mIsDismissingPlayerDialog = false;
          }

          @Override public void onAnimationRepeat(Animation animation) {

          }
        });

        mPlayerDialogContainer.startAnimation(bottomDown);
      }
    } catch (IllegalStateException e) {

    }
  }

  /**
   * Shows the large cover in a dialog only when the track has a large cover URL. The image
   * animator is hidden while the dialog is open and shown again when it is dismissed.
   */
  private void showAlbumDetail() {
    Track currentTrack = getCurrentTrack();
    if (currentTrack != null) {
      if (!TextUtils.isEmpty(currentTrack.getCoverUrlLarge())) {
        if (mStationAnimator != null) {
          mStationAnimator.hide();
        }
        AlbumDialogFragment albumDialogFragment = AlbumDialogFragment.newInstance(currentTrack.getCoverUrlLarge());
        albumDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override public void onDismiss(DialogInterface dialog) {
            if (mStationAnimator != null) {
              mStationAnimator.show();
            }
          }
        });
        albumDialogFragment.show(getFragmentManager(), AlbumDialogFragment.TAG);
      }
    }
  }

  /**
   * Clears the service's paused flag first. It then either fetches a non-simulcast companion ad,
   * whose handling advances to the next track when there is no ad media, or goes straight to the
   * next track.
   */
  private void onNextButtonClick() {
    PlayerService.paused = false;

    if (AdsManager.shouldShowNonSimulcastCompanionAds()) {
      fetchNonSimulcastCompanionAds(false);
    } else {
      getPlayerListener().onMediaPlayerNext();
    }
  }

  /**
   * Every view here is toggled together, so opening and closing the dialog always restore the same
   * set of views; the city line is touched only for radio.
   */
  private void showHideViewsPlayerDialogShowing(boolean visible) {
    showHideFullControls(visible);
    mCircleAlbumCover2.setVisibility(visible ? View.VISIBLE : View.GONE);
    if (isSimulcastPlayer()) {
      mRadioStationName.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    mLikeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    mDisLikeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Clears the paused flag so the scanned station plays, then passes the current station to the
   * listener.
   */
  private void onScanButtonClick() {
    PlayerService.paused = false;
    getPlayerListener().onMediaPlayerScan(mCurrentRadioStation);
  }

  /**
   * Shows the station city and loads the logo resource named by callsign + "_logo" into both the
   * circular cover and the mini player logo. Glide is only called while the fragment is added.
   */
  private void getRadioData() {
    int resId = ImageUtils.getResourceId(mCurrentRadioStation.callsign + "_logo", getActivity());

    mFullPlayerBackground.setVisibility(View.VISIBLE);

    mRadioStationName.setVisibility(View.VISIBLE);
    mCircleAlbumCover2.setVisibility(View.VISIBLE);

    mRadioStationName.setText(mCurrentRadioStation.city);

    if (isAdded()) {
      Glide.with(getActivity()).load(resId)
          .placeholder(R.drawable.ic_placeholder)
          .into(mCircleAlbumCover2);

      Glide.with(getActivity())
          .load(resId)
          .placeholder(R.drawable.ic_placeholder)
          .dontAnimate()
          .into(mMiniPlayerLogo);
    }
  }

  /**
   * Fills both title rows from the current track. The station line is cleared first and then named
   * from the explore item according to its type, or else from the algorithmic station title, or
   * else from the music graph station name. When there is no track nothing changes, but the
   * last-play link is still saved.
   */
  private void setNonSimulcastTrackDetails() {
    Track currentTrack = getCurrentTrack();

    if (currentTrack != null) {
      mMiniTrackTitle.setText(currentTrack.getTrackName());
      mMiniArtistName.setText(currentTrack.getArtistName());

      mTrackTitle.setText(currentTrack.getTrackName());
      mArtistName.setText(currentTrack.getArtistName());

      mStationName.setText("");

      if (mCurrentExplore != null) {
        if (mCurrentExplore instanceof MoodActivityStation) {
          MoodActivityStation moodActivityStation = (MoodActivityStation) mCurrentExplore;
          mStationName.setText(moodActivityStation.getTitle());
        } else if (mCurrentExplore instanceof Genre) {
          Genre genre = (Genre) mCurrentExplore;
          mStationName.setText(genre.getTitle());
        } else if (mCurrentExplore instanceof ArtistData) {
          ArtistData artistExplore = (ArtistData) mCurrentExplore;
          mStationName.setText(artistExplore.getTitle());
        } else if (mCurrentExplore instanceof TrackData) {
          TrackData trackExplore = (TrackData) mCurrentExplore;
          mStationName.setText(trackExplore.getTitle());
        } else if (mCurrentExplore instanceof DJPage) {
          DJPage djPage = (DJPage) mCurrentExplore;
          // A DJ page is named after its selected playlist rather than the page itself.
          mStationName.setText(djPage.getSelectedPlaylist().getTitle());
        }
      } else if (mAlgorithmicStation != null) {
        mStationName.setText(mAlgorithmicStation.getCreatedStationTitle());
      } else if (mMusicGraphHelper != null) {
        mStationName.setText(mMusicGraphHelper.getStation().name);
      }
    }
    GetAndSaveURLLastPlay();
  }

  /**
   * Switches to simulcast mode. It sets the radio station and clears the explore item and mix
   * state, shows the playing icon, drops the image animator and fades out the big cover. It then
   * loads the station's "_fallback" background, shows the scan icon, hides the companion ad and
   * refreshes the contest icon.
   */
  private void setRadioStation(Radio radioStation) {
    PlayerService.paused = false;
    enableNonAndSimulcastIcon(true);

    setPlayPauseIcons(0);

    mCurrentRadioStation = radioStation;
    mCurrentExplore = null;
    mCurrentMixState = null;

    getRadioData();

    // The animator is dropped here; getImagesWithMBArtistIdStep4 builds a new one for the next
    // artist.
    cancelAnimation();
    LaMusicaAnimator.fadeAnim(mBigAlbumCover, false);

    if (isAdded()) {
      int backgroundResId = ImageUtils.getResourceId(radioStation.callsign + "_fallback" ,
          getActivity());

      Glide.with(getActivity()).load(backgroundResId)
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .dontAnimate()
          .into(mFullPlayerBackground);
    }

    // For radio both the mix and the details buttons end up hidden, which overrides the
    // enableNonAndSimulcastIcon call above.
    mMixButton.setVisibility(View.GONE);
    mDetailsButton.setVisibility(View.GONE);

    mRadioStationName.setVisibility(View.VISIBLE);

    mScanButton.setImageResource(R.drawable.ic_scan);
    mScanButton.setEnabled(true);

    mStationName.setText(mCurrentRadioStation.title);

    mWebViewCompanionAdsContainer.setVisibility(View.GONE);

    refreshContestIcon();

    GetAndSaveURLLastPlay();
  }

  /**
   * Pause and resume keep the animator, while cancelAnimation discards it so that the next image
   * set builds a fresh one.
   */
  public void resumeAnimation() {
    if (mStationAnimator != null) {
      mStationAnimator.resume();
    }
  }

  public void pauseAnimation() {
    if (mStationAnimator != null) {
      mStationAnimator.pause();
    }
  }

  private void cancelAnimation() {
    if (mStationAnimator != null) {
      mStationAnimator.cancel();
      mStationAnimator = null;
    }
  }

  /**
   * Radio passes the brand for the playing callsign and skips the ad when no brand matches. Track
   * mode passes the explore item cast to AdsManager.AdsItem.
   */
  private void showSponsoredAdIfNeeded() {
    if (isSimulcastPlayer()) {
      String brandCallsign = getCurrentPLayingBrandCallSign();
      Brand brand = BrandData.getInstance().getBrand(brandCallsign);

      if (brand != null) {
        SingletonAdsManager.getInstance().showSponsoredAds(getActivity(), brand);
      }
    } else {
      AdsManager.AdsItem currentPLayingAdsItem = getCurrentPLayingAdsItem();
      SingletonAdsManager.getInstance().showSponsoredAds(getActivity(), currentPLayingAdsItem);
    }
  }

  /**
   * Switches to non-simulcast mode with the given explore item and mix state. It resets the
   * background, the icons and the contest icon, shows a sponsored ad, picks the mix button's icon
   * and visibility, wires the mix button, and refreshes the playlist data.
   */
  protected void setExploreItem(final String mixState, ExploreBase exploreItem) {

    cancelAnimation();

    if (isAdded()) {
      Glide.with(getActivity()).load(R.drawable.placeholder).into(mFullPlayerBackground);
    }

    setPlayPauseIcons(0);

    mCurrentRadioStation = null;
    mContestIcon.setVisibility(View.GONE);
    mCurrentExplore = exploreItem;
    mCurrentMixState = mixState;

    mFullPlayerBackground.setVisibility(View.VISIBLE);
    mWebViewCompanionAdsContainer.setVisibility(View.GONE);

    showSponsoredAdIfNeeded();

    // The artist and track detail states get the info icon; every other state gets the mix icon.
    if (mCurrentMixState != null && (mCurrentMixState.equals("player.detail.artist") ||
        mCurrentMixState.equals("player.detail.track"))) {
      mMixButton.setImageResource(R.drawable.ic_info);
    } else {
      mMixButton.setImageResource(R.drawable.ic_mix);
    }

    // The artist, track, genre detail and genre states show the mix button and hide details. Any
    // other state, including an empty one, does the reverse.
    if (!TextUtils.isEmpty(mixState)) {
      if (mixState.equals("player.detail.artist") ||
          mixState.equals("player.detail.track") ||
          mixState.equals("player.detail.genre") ||
          mixState.equals("player.genre")) {
        enableNonAndSimulcastIcon(false);
      } else {
        enableNonAndSimulcastIcon(true);
      }
    } else {
      enableNonAndSimulcastIcon(true);
    }

    // The listener captures the mixState argument, so later changes to mCurrentMixState do not
    // change what it launches; mCurrentExplore is read at click time. An empty state or "none"
    // does nothing, and "player.detail.genre" does nothing without an algorithmic station. Each
    // launch then shows the mix button.
    mMixButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (TextUtils.isEmpty(mixState) || mixState.equals("none")) {

        } else {
          if (mixState.equals("player.detail.artist")) {
            if (mCurrentExplore != null) {
              MixStationActivity.launch(getActivity(), MixStationItem.Type.Artist,
                  mCurrentExplore);
            } else {
              if (mMusicGraphHelper != null) {
                MixStationActivity.launch(getActivity(), mMusicGraphHelper);
              }
            }
            enableNonAndSimulcastIcon(false);
          } else if (mixState.equals("player.detail.track")) {
            if (mCurrentExplore != null) {
              MixStationActivity.launch(getActivity(), MixStationItem.Type.Track, mCurrentExplore);
            } else if (mMusicGraphHelper != null) {
              MixStationActivity.launch(getActivity(), mMusicGraphHelper);
            }
            enableNonAndSimulcastIcon(false);
          } else if (mixState.equals("player.detail.genre") &&
              mAlgorithmicStation != null) {
            MixStationActivity.launch(getActivity(), mAlgorithmicStation);
            enableNonAndSimulcastIcon(false);
          } else if (mixState.equals("player.genre")) {
            MixStationActivity.launch(getActivity(), MixStationItem.Type.Genre, mCurrentExplore);
            enableNonAndSimulcastIcon(false);
          }
        }
      }
    });

    updatePlaylistData();

    mRadioStationName.setVisibility(View.GONE);
  }

  /**
   * With a current track, it clears the pending flag, fills the text, starts the cover image
   * chain, refreshes the like state and sets the skip button from the playlist's skip allowance; a
   * playlist without an id is always skippable. Without a track, it marks the update as pending.
   * In both cases playback starts if nothing is playing, because onPlayPauseClick plays whenever
   * content is not playing.
   */
  private void updatePlaylistData() {
    if (getCurrentTrack() != null) {
      mShouldUpdatePlaylistWhenConnected = false;
      setNonSimulcastTrackDetails();
      fetchAlbumUrlStep1();

      mTrackHelper.refreshLikeDislikeViews(getCurrentTrack());

      if (playlistHasId()) {
        setNextButtonUI(TrackSkipUtil.canSkipTrack(getPlaylist().getId()));
      } else {
        setNextButtonUI(true);
      }
    } else {
      mShouldUpdatePlaylistWhenConnected = true;
    }
    if (!isPlayingContent()) {
      onPlayPauseClick();
    }
    GetAndSaveURLLastPlay();
  }

  /**
   * Asks ShareUtil for a share link for the current item, preferring the explore item, then the
   * algorithmic station, then the radio station. It then commits whatever ShareUtil.lastPlayURL
   * holds under "LastPlayListURL". Nothing is written when no item is set.
   */
  void GetAndSaveURLLastPlay() {
    if (mCurrentExplore != null) {
      ShareUtil.with(this).getShareLink(mCurrentExplore);
    } else if (mAlgorithmicStation != null) {
      ShareUtil.with(this).getShareLink(mAlgorithmicStation);
    } else if (mCurrentRadioStation != null) {
      ShareUtil.with(this).getShareLink(mCurrentRadioStation);
    }

    if (mCurrentExplore != null || mAlgorithmicStation != null
        || mCurrentRadioStation != null) {
      String linkLastPlay = ShareUtil.lastPlayURL;
      editor.putString("LastPlayListURL", linkLastPlay);
      editor.commit();
    }
  }

  /**
   * Brands match by callsign, and only in simulcast mode. Algorithmic stations and explore items
   * match by reference, so an equal but separate instance reports false. Any other item reports
   * false.
   */
  public boolean isPlaying(BaseItem item) {
    boolean isPlaying = true;
    if (isSimulcastPlayer() && item instanceof Brand) {
      isPlaying = mCurrentRadioStation.callsign.equals(((Brand) item).getCallSign());
    } else if (item instanceof AlgorithmicStation) {
      isPlaying = mAlgorithmicStation == item;
    } else if (item instanceof ExploreBase) {
      isPlaying = mCurrentExplore == item;
    } else {
      isPlaying = false;
    }
    return isPlaying;
  }

  /**
   * Returns the explore item cast as an ad item, which is null outside non-simulcast mode.
   */
  public AdsManager.AdsItem getCurrentPLayingAdsItem() {
    return (AdsManager.AdsItem) mCurrentExplore;
  }

  /**
   * Reads the radio station's callsign, so it needs simulcast mode.
   */
  public String getCurrentPLayingBrandCallSign() {
    return mCurrentRadioStation.callsign;
  }

  /**
   * Rebuilds non-simulcast state from the service. setAlgorithmicStation runs first and clears the
   * music graph helper. setMusicGraphStation then puts the service's helper back and decides, from
   * the mix state, whether the algorithmic station is kept.
   */
  @Override public void onContentChanged() {
    super.onContentChanged();

    if (getAlgorithmicStation() != null) {
      setAlgorithmicStation(getAlgorithmicStation());
    }

    setMusicGraphStation(getCurrentMixState(), getCurrentExploreItem(), getMusicGraphHelper());
  }

  @Override public void showRateDialog() {
    if (isAdded()) {
      RateAppDialog.with(getActivity()).show();
    }
  }

  /**
   * Finishes a switch to non-simulcast content by resolving the mix state and then calling
   * setExploreItem with it.
   */
  protected void setMusicGraphStation(String mixState,
      @Nullable ExploreBase exploreItem, MusicGraphHelper musicGraphHelper) {

    mWebViewCompanionAdsContainer.setVisibility(View.GONE);

    mMusicGraphHelper = musicGraphHelper;
    mCurrentRadioStation = null;

    // An empty mix state is derived: TrackData gives "player.detail.track", ArtistData gives
    // "player.detail.artist", and otherwise a kept algorithmic station gives
    // "player.detail.genre". A non-empty state other than "player.detail.genre" drops the
    // algorithmic station; for example "player.genre" clears it. An empty state with no item and
    // no algorithmic station stays empty.
    if (TextUtils.isEmpty(mixState)) {
      if (exploreItem instanceof TrackData) {
        mixState = "player.detail.track";
      } else if (exploreItem instanceof ArtistData) {
        mixState = "player.detail.artist";
      } else if (mAlgorithmicStation != null) {
        mixState = "player.detail.genre";
      }
    } else if (!mixState.equals("player.detail.genre")) {
      mAlgorithmicStation = null;
    }

    setExploreItem(mixState, exploreItem);
  }

  /**
   * Stores the algorithmic station and only touches the mix button and the ad container. The mix
   * button always launches this station. onContentChanged follows it with setMusicGraphStation,
   * which refreshes the rest.
   */
  protected void setAlgorithmicStation(final AlgorithmicStation algorithmicStation) {
    mAlgorithmicStation = algorithmicStation;
    mCurrentRadioStation = null;
    mCurrentMixState = "player.algorithmic";
    mMusicGraphHelper = null;

    mWebViewCompanionAdsContainer.setVisibility(View.GONE);

    mMixButton.setImageResource(R.drawable.ic_mix);
    mMixButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        MixStationActivity.launch(getActivity(), algorithmicStation);
        enableNonAndSimulcastIcon(false);
      }
    });
  }

  /**
   * Closes the overflow dialog first, then opens the bottom-sheet share, using the same item
   * priority as the last-play link.
   */
  @Override public void share() {
    dismissPlayerDialogFragment();
    if (isAdded()) {
      if (mCurrentExplore != null) {
        ShareUtil.with(this).bottomSheetShare(mCurrentExplore);
      } else if (mAlgorithmicStation != null) {
        ShareUtil.with(this).bottomSheetShare(mAlgorithmicStation);
      } else if (mCurrentRadioStation != null) {
        ShareUtil.with(this).bottomSheetShare(mCurrentRadioStation);
      }
    }
  }

  /**
   * Uses the same item priority as share, but leaves the dialog open.
   */
  @Override public void shareViaFacebook() {
    if (mCurrentExplore != null) {
      ShareUtil.with(this).viaFacebook(mCurrentExplore);
    } else if (mAlgorithmicStation != null) {
      ShareUtil.with(this).viaFacebook(mAlgorithmicStation);
    } else if (mCurrentRadioStation != null) {
      ShareUtil.with(this).viaFacebook(mCurrentRadioStation);
    }
  }

  /**
   * Same item priority as shareViaFacebook.
   */
  @Override public void shareViaTwitter() {
    if (mCurrentExplore != null) {
      ShareUtil.with(this).viaTwitter(mCurrentExplore);
    } else if (mAlgorithmicStation != null) {
      ShareUtil.with(this).viaTwitter(mAlgorithmicStation);
    } else if (mCurrentRadioStation != null) {
      ShareUtil.with(this).viaTwitter(mCurrentRadioStation);
    }
  }

  /**
   * Follows the current item and wraps the dialog's callback. When the status is 1003, the wrapper
   * posts a FollowEvent for the followed item; it always forwards the result. Radio first asks for
   * login through WindowUtil and then follows the station's brand. Other modes follow the DJ
   * playlist or page, then the explore item, then the algorithmic station, in that order.
   */
  @Override
  public void dialogFollow(TextView followText, final ImageView followImage,
      final FollowCallback followCallback) {
    FollowCallback localFollowCallback = new FollowCallback() {
      @Override public void onActionDone(Object data, int status) {
        if (status == 1003) {
          BaseItem baseItem = null;
          if (isSimulcastPlayer() && isAdded()) {
            baseItem = BrandData.getInstance().getBrand(mCurrentRadioStation.callsign);
          } else if (mCurrentExplore instanceof Followable) {
            baseItem = (BaseItem) mCurrentExplore;
          } else if (mAlgorithmicStation instanceof Followable) {
            baseItem = (BaseItem) mAlgorithmicStation;
          }
          if (baseItem != null) {
            EventBus.getDefault().post(new FollowEvent(baseItem));
          }
        }

        followCallback.onActionDone(data, status);
      }
    };

    if (isSimulcastPlayer()) {
      if (!WindowUtil.shouldShowLoginSnackBar(this, getView(), R.string.sign_up_follow_msg)) {
        if (getActivity() != null) {
          Brand brand = BrandData.getInstance().getBrand(mCurrentRadioStation.callsign);
          FollowHelper.init(this).follow(brand, followImage, localFollowCallback);
        }
      }
    } else {
      if (mCurrentExplore instanceof DJPage) {
        DJPage djPage = (DJPage) mCurrentExplore;
        if (djPage.getSelectedPlaylist() != null) {
          FollowHelper.init(this)
              .follow(djPage.getSelectedPlaylist(), followImage, localFollowCallback);
        } else {
          FollowHelper.init(this).follow(djPage, followImage, localFollowCallback);
        }
      } else if (mCurrentExplore instanceof Followable) {
        FollowHelper.init(this).follow((Followable) mCurrentExplore, followImage, localFollowCallback);
      } else if (mAlgorithmicStation instanceof Followable) {
        FollowHelper.init(this).follow(mAlgorithmicStation, followImage, localFollowCallback);
      }
    }
  }

  /**
   * Toggles from the service state rather than from the icon. Playing content is paused with state
   * 1, and anything else is played with state 0. The static paused flag records a user pause,
   * which onPopulateStationMetadata respects.
   */
  public void onPlayPauseClick() {
    if (isPlayingContent()) {//it will be paused
      PlayerService.paused = true;
      setPlayerState(1);
      getPlayerListener().onMediaPlayerPause(true);
    } else {
      PlayerService.paused = false;
      setPlayerState(0);
      getPlayerListener().onMediaPlayerPlay();
    }

    setPlayPauseIcons(getPlayerState());
  }

  /**
   * The mini player's alpha is the complement of the value; for example 0.25 gives alpha 0.75, and
   * 1 makes it fully transparent.
   */
  public void setSlidingValue(float value) {
    mMiniPlayerLayout.setAlpha(1 - value);
  }

  public void showHideMiniPlayer(boolean visible) {
    mMiniPlayerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Keeps the icons in step with every state change made through this fragment.
   */
  @Override public void setPlayerState(int playerState) {
    super.setPlayerState(playerState);
    setPlayPauseIcons(playerState);
  }

  /**
   * Returns 0 before the view exists or before it has been laid out.
   */
  public int getMiniPlayerHeight() {
    return mMiniPlayerLayout != null ? mMiniPlayerLayout.getHeight() : 0;
  }

  /**
   * Both static helpers only act when the fragment's host is MainActivity; otherwise the check
   * returns false and the toggle does nothing.
   */
  public static boolean isMiniPlayerVisible(Fragment currentFragment) {
    if (currentFragment != null &&
        currentFragment.getActivity() instanceof MainActivity) {
      return ((MainActivity) currentFragment.getActivity()).isMiniPlayerVisible();
    }

    return false;
  }

  public static void showHideMiniPlayer(Fragment currentFragment, boolean visible) {
    if (currentFragment != null &&
        currentFragment.getActivity() instanceof MainActivity) {
      ((MainActivity) currentFragment.getActivity()).showHideMiniPlayer(visible);
    }
  }

  /**
   * Radio passes the station and its brand; otherwise the explore item is passed, with a DJ page
   * also getting EXTRA_IS_DJ_DETAIL set to false. With neither, the activity starts without a
   * detail object.
   */
  private void showPlayListDetailActivity() {
    Intent playlistDetailActivity = new Intent(getActivity(), PlaylistDetailActivity.class);
    if (isSimulcastPlayer() && mCurrentRadioStation != null) {
      playlistDetailActivity.putExtra(PlaylistDetailActivity.EXTRA_DETAIL_OBJECT,
          mCurrentRadioStation);

      playlistDetailActivity.putExtra(PlaylistDetailActivity.EXTRA_BRAND,
          BrandData.getInstance().getBrand(mCurrentRadioStation.callsign));
    } else if (mCurrentExplore != null) {
      playlistDetailActivity.putExtra(PlaylistDetailActivity.EXTRA_DETAIL_OBJECT, mCurrentExplore);

      if (mCurrentExplore instanceof DJPage) {
        playlistDetailActivity.putExtra(PlaylistDetailActivity.EXTRA_IS_DJ_DETAIL, false);
      }
    }

    getActivity().startActivityForResult(playlistDetailActivity, 11);
  }

  /**
   * Fades the track info and moves the bottom buttons by
   * R.dimen.player_bottom_controls_down_height: down when hiding, up when showing. translationYBy
   * is relative, so a request made during a running move is dropped before the flag changes, which
   * keeps the offset at either zero or one height. For a height of 120 px, hiding moves the
   * buttons +120 and showing moves them −120 back.
   */
  private void showHideFullControls(boolean show) {
    if (isAdded()) {
      float controlsHeight =
          getResources().getDimension(R.dimen.player_bottom_controls_down_height);

      if (show != mIsShowingFullControls) {
        if (mPlayerControlsIsAnimating) {
          return;
        }

        mIsShowingFullControls = show;

        mTrackInfoViewContainer.animate().alpha(show ? 1 : 0);
        mBottomButtons.animate()
            .translationYBy(!show ? controlsHeight : -controlsHeight)
            .setListener(this);
      }
    }
  }

  /**
   * Sends a like or dislike for the current radio metadata or track. The success listener
   * refreshes the notification, shows a one-time hint for the first like or dislike, and stores a
   * preference so the hint is not shown again.
   */
  private void likeDislikeAction(final boolean like) {
    TrackLikeListener likeListener = new TrackLikeListener() {
      @Override public void onSuccess(Object data) {
        refreshNotificationValues();

        if (like) {
          if (!mApplication.userAlreadyDidFirstLike() && isAdded()) {
            WindowUtil.showToast(PlayerFragment.this,
                getString(R.string.player_like_song_simulcast));
            PreferencesUtil.setBooleanPreference("track.first_like", true);
          }
        } else {
          if (!mApplication.userAlreadyDidFirstDislike() && isAdded()) {
            WindowUtil.showToast(PlayerFragment.this,
                getString(R.string.player_dislike_song_simulcast));
            PreferencesUtil.setBooleanPreference("track.first_dislike", true);
          }

          // A disliked track in track mode is skipped; radio only records the dislike.
          if (!isSimulcastPlayer()) {
            onNextButtonClick();
          }
        }
      }

      @Override public void onFail(String error) {
        WindowUtil.showToast(PlayerFragment.this, error);
      }
    };

    // 101 = like, 100 = dislike
    if (isSimulcastPlayer()) {
      mTrackHelper.likeDislikeSong(getCurrentMetadata(), likeListener,
          like ? 101 : 100);
    } else if (mTrackHelper != null) {
      mTrackHelper.likeDislikeSong(getCurrentTrack(), likeListener,
          like ? 101 : 100);
    }
  }

  /**
   * State 0 means playing and shows the pause icons; 1 means paused and shows the play icons. Any
   * other value leaves the icons as they are.
   */
  private void setPlayPauseIcons(int playerState) {
    switch (playerState) {
      case 0:
        mMiniPlayPauseImage.setImageResource(R.drawable.ic_pause_small);
        mPlayPauseButton.setImageResource(R.drawable.ic_pause);
        break;
      case 1:
        mMiniPlayPauseImage.setImageResource(R.drawable.ic_play_small);
        mPlayPauseButton.setImageResource(R.drawable.ic_play);
        break;
    }
  }

  /**
   * True shows details and hides mix; false shows mix and hides details, so exactly one of the two
   * is visible after each call.
   */
  protected void enableNonAndSimulcastIcon(boolean enableNonSimulcast) {
    if (enableNonSimulcast) {
      mMixButton.setVisibility(View.GONE);
      mDetailsButton.setVisibility(View.VISIBLE);
    } else {
      mMixButton.setVisibility(View.VISIBLE);
      mDetailsButton.setVisibility(View.GONE);
    }
  }

  public void showHideBackground(boolean show) {
    mPlayerLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * A double tap toggles playback, the same as the play/pause button.
   */
  @Override public void onDoubleClickListener() {
    onPlayPauseClick();
  }

  /**
   * A single tap closes the overflow dialog if it is open, and otherwise toggles the full
   * controls.
   */
  @Override public void onClickListener() {
    if (isPlayerDialogFragmentVisible()) {
      dismissPlayerDialogFragment();
    } else {
      showHideFullControls(!mIsShowingFullControls);
    }
  }

  private boolean isMusicGraphStation() {
    return mMusicGraphHelper != null;
  }

  public boolean isSimulcastPlayer() {
    return mCurrentRadioStation != null;
  }

  /**
   * Always shows the next icon and only dims it to 40% alpha when skipping is not allowed; the
   * button stays enabled.
   */
  private void setNextButtonUI(boolean canSkip) {
    if (isAdded()) {
      Drawable drawable = getResources().getDrawable(R.drawable.ic_next);
      mScanButton.setImageDrawable(drawable);
      if (canSkip) {
        mScanButton.setAlpha(1f);
      } else {
        mScanButton.setAlpha(.4f);
      }
    }
  }

  /**
   * Swiping left skips only in track mode; radio ignores it.
   */
  @Override public void onLeftSwipeListener() {
    if (!isSimulcastPlayer()) {
      onNextButtonClick();
    }
  }

  @Override public void onLongPressListener() {

  }

  /**
   * hide keeps the dialog object for reuse, while onPlaying dismisses it.
   */
  @Override public void showHideProgressBar(boolean visible) {
    if (mProgressDialog != null) {
      if (visible) {
        mProgressDialog.show();
      } else {
        mProgressDialog.hide();
      }
    }
  }

  @Override public void onBuffering() {

  }

  /**
   * Reports state 2 to the application's tracker, then refreshes the music graph title, the like
   * state and the icons. It also retries a pending playlist update, closes the loading dialog and
   * saves the last-play link.
   */
  @Override public void onPlaying() {
    LaMusicaApplication.get().getComScore().setPlayerState(2);
    if (isMusicGraphStation()) {
      setNonSimulcastTrackDetails();
    }

    if (isSimulcastPlayer()) {
      mTrackHelper.refreshLikeDislikeViews(getCurrentMetadata());
    } else {
      mTrackHelper.refreshLikeDislikeViews(getCurrentTrack());
    }

    setPlayPauseIcons(0);
    if (mShouldUpdatePlaylistWhenConnected) {
      updatePlaylistData();
    }

    mProgressDialog.dismiss();
    GetAndSaveURLLastPlay();
  }

  /**
   * Reports state 3 to the tracker and shows the play icons.
   */
  @Override public void onPaused() {
    LaMusicaApplication.get().getComScore().setPlayerState(3);
    setPlayPauseIcons(1);
  }

  /**
   * Reports state 3, the same value as a pause, and lets the listener handle the radio stop.
   */
  @Override public void onStopped() {
    LaMusicaApplication.get().getComScore().setPlayerState(3);
    PlayerListener playerListener = getPlayerListener();
    if (playerListener != null) {
      playerListener.onRadioStop();
    }
  }

  /**
   * Stores the id returned for a like or dislike on the radio metadata or on the current track,
   * then updates the buttons. With neither present, nothing changes.
   */
  @Override public void onLikeDislikeTrack(String musicBrainzId, int likeDislike) {
    Track currentTrack = getCurrentTrack();
    Metadata metadata = getCurrentMetadata();

    if (isSimulcastPlayer() && metadata != null) {
      metadata.setMusicBrainzId(musicBrainzId);
      mTrackHelper.updateLikeDislikeViews(likeDislike, true);
    } else if (currentTrack != null) {
      currentTrack.setMusicBrainzId(musicBrainzId);
      mTrackHelper.updateLikeDislikeViews(likeDislike, true);
    }
  }

  /**
   * Refreshes the track data and marks the state as playing, then closes the loading dialog and
   * refreshes the like state for the current mode.
   */
  @Override public void onPlayingNextTrack() {
    updatePlaylistData();

    setPlayerState(0);

    if (mProgressDialog != null && mTrackHelper != null) {
      mProgressDialog.dismiss();
      mTrackHelper.refreshLikeDislikeViews(isSimulcastPlayer() ?
          getCurrentMetadata() :
          getCurrentTrack());
    }
    GetAndSaveURLLastPlay();
  }

  /**
   * Non-simulcast ads take their link from the banner data, so HTML inspection is turned off
   * first.
   */
  @Override public void onShowNonSimulcastCompanionAds() {
    mInspectHTML = false;

    fetchNonSimulcastCompanionAds(true);
  }

  @Override public void onHideNonSimulcastCompanionAds() {
    mWebViewCompanionAdsContainer.setVisibility(View.GONE);
  }

  @Override public void onAddNewTrackToPlaylist(Track track) {

  }

  /**
   * Switching to a station also shows that brand's sponsored ad.
   */
  @Override public void onSetRadio(Radio radioStation) {
    setRadioStation(radioStation);
    showSponsoredAdIfNeeded();
  }

  /**
   * Shows the ad only while MainActivity is in full player mode. The work is posted to the UI
   * thread, and the page is marked for link extraction once it has loaded.
   */
  @Override public void onShowCompanionAd(final String url) {
    if (isAdded()) {
      getActivity().runOnUiThread(new Runnable() {
        @Override public void run() {
          if (((MainActivity) getActivity()).isFullPlayer()) {
            mInspectHTML = true;
            mWebViewCompanionAdsContainer.setVisibility(View.VISIBLE);
            mWebViewCompanionAds.loadUrl(url);
          }
        }
      });
    }
  }

  /**
   * Loading about:blank unloads the previous ad page when the container is hidden.
   */
  @Override public void onHideCompanionAd() {
    if (isAdded()) {
      getActivity().runOnUiThread(new Runnable() {
        @Override public void run() {
          mWebViewCompanionAdsContainer.setVisibility(View.GONE);
          mWebViewCompanionAds.loadUrl("about:blank");
        }
      });
    }
  }

  /**
   * Applies radio stream metadata on the UI thread, and only in simulcast mode. Real track data
   * fills the titles and like state and starts the artist image chain; ad metadata clears the
   * titles.
   */
  @Override public void onPopulateStationMetadata(final Metadata metadata) {
    if (isSimulcastPlayer()) {
      Log.d(TAG, "******* player metadata *******");
      if (metadata != null) {
        Log.d(TAG, metadata.toString());
      } else {
        Log.d(TAG, "metadata was null");
      }
      Log.d(TAG, "******* player metadata *******");

      if (getActivity() != null) {
        getActivity().runOnUiThread(new Runnable() {
          @Override public void run() {
            if (metadata != null) {
              if (!metadata.isAd()) {
                mMiniArtistName.setText(metadata.getArtist());
                mArtistName.setText(metadata.getArtist());

                mMiniTrackTitle.setText(metadata.getTrack());
                mTrackTitle.setText(metadata.getTrack());

                mTrackHelper.refreshLikeDislikeViews(metadata);

                // A known artist id goes straight to image fetching. Otherwise both artist and
                // track must be present before an id is looked up by the artist name.
                if (metadata.isHasArtistId()) {
                  getImagesWithMBArtistIdStep4(metadata.getArtistId());
                } else {
                  if (metadata.hasArtist() && metadata.hasTrack()) {
                    fetchMusicBrainzIdStep3(metadata.getArtist(), "");
                  }
                }
              } else {
                clearPlayerData();
              }
            } else {
              // When metadata is null, content is not playing and the user did not pause, playback
              // restarts and MusicGraph is asked to play the station's brand again; its callbacks
              // only log. The titles are cleared either way.
              if (!isPlayingContent() && !PlayerService.paused) {
                setPlayerState(0);
                getPlayerListener().onMediaPlayerPlay();
                Log.i(TAG, "PlayerFragment onPopulateStationMetadata");
                if (getActivity() != null && mCurrentRadioStation != null) {
                  MusicGraph.with(getActivity())
                      .playStation(
                          BrandData.getInstance().getBrand(mCurrentRadioStation.callsign ),
                          new MusicGraph.Callback() {
                            @Override public void onSuccess(Object data) {
                              Log.d(TAG, "onPopulateStationMetadata: Force playing again = true");
                            }

                            @Override public void onFail() {
                              Log.d(TAG, "onPopulateStationMetadata: Force playing again = false");
                            }
                          });
                }
              } else {
                Log.d(TAG, "onPopulateStationMetadata: isPlayingContent() is true");
              }
              clearPlayerData();
            }
          }
        });
      }
    }
  }

  /**
   * Closing the notification finishes the host activity unless it is already finishing.
   */
  @Override public void onCloseNotification() {
    super.onCloseNotification();

    Activity activity = getActivity();
    if (activity != null && !activity.isFinishing()) {
      activity.finish();
    }
  }

  @Override public void onSkipTrackListener(boolean canSkipTrack) {
    setNextButtonUI(canSkipTrack);
  }

  /**
   * Empties both title rows in the mini bar and the full player.
   */
  private void clearPlayerData() {
    mMiniArtistName.setText("");
    mArtistName.setText("");

    mMiniTrackTitle.setText("");
    mTrackTitle.setText("");
  }

  /**
   * Takes the ad station id from a Playlist, MoodActivityStation or Genre explore item. With no
   * id, or when the fragment is not added, playback moves to the next track at once, with
   * forceNext passed on.
   */
  private void fetchNonSimulcastCompanionAds(final boolean forceNext) {
    if (isAdded()) {
      String companionStationId = null;
      if (mCurrentExplore instanceof Playlist) {
        Playlist playlist = (Playlist) mCurrentExplore;
        companionStationId = playlist.getCompanionAdStationId();
      } else if (mCurrentExplore instanceof MoodActivityStation) {
        MoodActivityStation mood = (MoodActivityStation) mCurrentExplore;
        companionStationId = mood.getCompanionAdStationId();
      } else if (mCurrentExplore instanceof Genre) {
        Genre genre = (Genre) mCurrentExplore;
        companionStationId = genre.getCompanionAdStationId();
      }

      if (companionStationId != null) {
        LaMusicaApplication application = (LaMusicaApplication) getActivity().getApplication();
        application.getAbacastGatewayApi()
            .getAlgorithmicCompanionAds(companionStationId, "json",
                application.getAbacasatGatewayApiUrl(),
                new Callback<AlgorithmicCompanionAds>() {
                  @Override public void success(AlgorithmicCompanionAds result, Response response) {
                    // A non-empty media URL counts as an ad. The shown counter in preferences is
                    // incremented (4 becomes 5), the banner is shown in full player mode when it
                    // has a link, and the media URL is handed to PlayerService. An empty media URL
                    // skips to the next track instead.
                    if (!TextUtils.isEmpty(result.gateway.mediaUrl)) {
                      MainActivity activity = (MainActivity) getActivity();

                      int showedCount =
                          PreferencesUtil.getIntPreference("non_simulcast_companion_ads_showed_count", 0) +
                              1;

                      PreferencesUtil.setIntPreference(
                          "non_simulcast_companion_ads_showed_count", showedCount);

                      if (activity != null && activity.isFullPlayer() && !TextUtils.isEmpty(result.gateway.bannerHref)) {
                        mWebViewCompanionAdsContainer.setVisibility(View.VISIBLE);
                        mTargetURL = result.gateway.bannerHref;

                        boolean hasBannerRef = !TextUtils.isEmpty(result.gateway.bannerHref);
                        boolean hasBannerAsset = !TextUtils.isEmpty(result.gateway.bannerAsset);

                        mMoreInfoButton.setVisibility(!hasBannerRef ? View.INVISIBLE : View.VISIBLE);
                        if (hasBannerAsset) {
                          // The banner asset is loaded as a URL into the same WebView used for
                          // simulcast ads.
                          mWebViewCompanionAds.loadUrl(result.gateway.bannerAsset);
                        }
                      } else {
                        mMoreInfoButton.setVisibility(View.INVISIBLE);
                      }

                      if (activity != null) {
                        Intent adsService =
                            PlayerService.getServiceIntent(activity, result.gateway.mediaUrl);
                        activity.startService(adsService);
                      }
                    } else {
                      if (getPlayerListener() != null) {
                        getPlayerListener().onMediaPlayerNext(forceNext);
                        mTrackHelper.refreshLikeDislikeViews(getCurrentTrack());
                      }
                    }
                  }

                  // On a failed request playback still advances, and the like state is refreshed
                  // when a track exists.
                  @Override public void failure(RetrofitError error) {
                    PlayerListener playerListener = getPlayerListener();
                    if (playerListener != null) {
                      playerListener.onMediaPlayerNext(forceNext);
                    }
                    if (mTrackHelper != null && getCurrentTrack() != null) {
                      mTrackHelper.refreshLikeDislikeViews(getCurrentTrack());
                    }
                  }
                });
      } else {
        if (getPlayerListener() != null) {
          getPlayerListener().onMediaPlayerNext(forceNext);
          mTrackHelper.refreshLikeDislikeViews(getCurrentTrack());
        }
      }
    } else {
      if (getPlayerListener() != null) {
        getPlayerListener().onMediaPlayerNext(forceNext);
        mTrackHelper.refreshLikeDislikeViews(getCurrentTrack());
      }
    }
  }

  /**
   * This bridge object is exposed as HTMLOUT. The WebView calls inspectHTMLContent from page
   * JavaScript on a background thread, not the UI thread, so the button update is posted with
   * runOnUiThread.
   */
  public class CompanionJavaScriptInterface {

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void inspectHTMLContent(String html) {
      if (html.length() > 0) {
        // Captures the first href value of an anchor tag, matching non-greedily up to the closing
        // quote; for <a class="x" href="/go?id=7"> it yields /go?id=7. When no anchor matches,
        // mTargetURL and the button are left unchanged.
        Pattern p = Pattern.compile("<a.*?href=\"(.*?)\"");
        Matcher m = p.matcher(html);

        if (m.find()) {
          mTargetURL = m.group(1);

          getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
              // An empty href hides the button, since there is nothing to open.
              if (mTargetURL.length() > 0) {
                mMoreInfoButton.setVisibility(View.VISIBLE);
              } else {
                mMoreInfoButton.setVisibility(View.INVISIBLE);
              }
            }
          });
        }
      }
    }
  }

  /**
   * Only the bottom controls' animator is given this listener, so the flag reflects that slide
   * alone.
   */
  @Override public void onAnimationStart(Animator animation) {
    mPlayerControlsIsAnimating = true;
  }

  @Override public void onAnimationEnd(Animator animation) {
    mPlayerControlsIsAnimating = false;
  }

  @Override public void onAnimationCancel(Animator animation) {
    mPlayerControlsIsAnimating = false;
  }

  @Override public void onAnimationRepeat(Animator animation) {

  }

  /**
   * First step of the cover image chain for tracks. It fetches the cover and shows it large
   * through showHideBigAlbumCover, which continues with the artist lookup. A cover is applied when
   * none is recorded yet, or when the track's small cover URL is non-empty and differs from the
   * recorded value. On a download error the track's existing large URL is used; without a track
   * nothing happens.
   */
  private void fetchAlbumUrlStep1() {
    Log.d(TAG, "fetchAlbumUrlStep1 1");
    final Track currentTrack = getCurrentTrack();

    if (currentTrack != null) {
      currentTrack.fetchCurrentTrackCover(new Track.PlayListCoverDownloader() {
        @Override public void onTrackCoverDownloaded(Track track) {
          Log.d(TAG, "fetchAlbumUrlStep1 2");
          if (TextUtils.isEmpty(mCurrentAlbumCover) ||
              (!TextUtils.isEmpty(mCurrentAlbumCover) &&
                  !TextUtils.isEmpty(track.getCoverUrlSmall()) &&
                  !mCurrentAlbumCover.equals(track.getCoverUrlSmall()))) {
            showHideBigAlbumCover(true, track.getCoverUrlLarge());

            mCurrentAlbumCover = track.getCoverUrlLarge();
          }
        }

        @Override public void onTrackCoverDownloadedError() {
          Log.d(TAG, "fetchAlbumUrlStep1 2");

          showHideBigAlbumCover(true, currentTrack.getCoverUrlLarge());

          mCurrentAlbumCover = currentTrack.getCoverUrlLarge();
        }

        @Override public void onTrackNotFound() {

        }
      }, mApplication.getLaMusicaApi());
    }
  }

  /**
   * Looks up the artist's MusicBrainz id only when the track has an artist; the second argument
   * carries the large cover URL.
   */
  private void fetchMusicBrainzIdStep3(Track currentTrack) {
    Log.d(TAG, "fetchMusicBrainzIdStep3 0");
    if (currentTrack != null) {
      if (currentTrack.hasArtist()) {
        Log.d(TAG, "fetchMusicBrainzIdStep3 1");
        fetchMusicBrainzIdStep3(currentTrack.getArtistName(), currentTrack.getCoverUrlLarge());
      } else {
        Log.d(TAG, "fetchMusicBrainzIdStep3 6");
      }
    }
  }

  /**
   * On success the id feeds step 4. A failure only logs, which leaves the big cover in place.
   */
  private void fetchMusicBrainzIdStep3(String artist, final String album) {
    Log.d(TAG, "fetchMusicBrainzIdStep3 2");
    MusicBrainzHelper.getMbIdByArtist(this, artist, new MbCallback<String>() {
      @Override public void onSuccess(String musicBrainzId) {
        Log.d(TAG, "fetchMusicBrainzIdStep3 3");
        getImagesWithMBArtistIdStep4(musicBrainzId);
      }

      @Override public void onFail() {
        Log.d(TAG, "fetchMusicBrainzIdStep3 4");
      }
    });
  }

  //MusicBrainz
  private void getImagesWithMBArtistIdStep4(String musicBrainzId) {
    // Fetches artist images for the MusicBrainz id and turns them into an animation. It only works
    // with an available API and while the fragment is added, and every failure path falls back to
    // step 5.
    final LaMusicaApi api = LaMusicaApplication.get().getLaMusicaApi();

    if (api != null) {
      api.getImages(musicBrainzId, new Callback<List<List<Image>>>() {
        @Override
        public void success(List<List<Image>> imageList, Response response) {
          if (isAdded() && imageList != null) {
            Log.d(TAG, "getImagesWithMBArtistIdStep4 2");

            // Empty inner lists are skipped, and the loop stops once more than 20 entries are
            // collected. At most 21 BrandImage objects are built: 20 entries pass the check, the
            // 21st is added, and the next iteration breaks.
            final List<BrandImage> brandImages = new ArrayList<>();
            for (List<Image> images : imageList) {
              if (brandImages.size() > 20) {
                break;
              }

              if (images.size() > 0) {
                brandImages.add(new BrandImage(images));
              }
            }

            if (!brandImages.isEmpty()) {
              // After preloading, a missing animator is built and started, and its first cached
              // frame hides the big cover and the background. An existing animator just receives
              // the new images and new positions.
              mPreloadHelper.preload(brandImages, 0, 3, new PreloadHelper.PreloadListener() {
                @Override public void onImagePreload() {
                  if(isAdded()) {
                    if (mStationAnimator == null)
                    {
                      Log.d(TAG, "Recreate animator");
                      mStationAnimator =
                          LaMusicaAnimator.init(PlayerFragment.this, mAnimationImage,
                              mAnimationImageAlternate)
                              .images(brandImages)
                              .setId(mArtistName.getText().toString())
                              .mode(4)
                              .scale(0);

                      mStationAnimator.listener(new LaMusicaAnimator.AnimatorCacheListener() {
                        @Override public void onFirstAnimationCached() {
                          Log.d(TAG, "Show Album after anim");
                          showHideBigAlbumCover(false, mCurrentAlbumCover);
                          mFullPlayerBackground.setVisibility(View.GONE);
                        }
                      });

                      mStationAnimator.start();
                    } else {
                      Log.d(TAG, "Set new images (open aura)");
                      mStationAnimator.images(brandImages)
                          .setId(mArtistName.getText().toString());
                      mStationAnimator.genNewPosition(brandImages.size());
                    }
                  }
                }

                @Override public void onPreloadFailed() {
                  // A failed preload falls back to the station background in radio mode.
                  setAlbumCoverInsteadStep5();
                }
              });
            } else {
              Log.d(TAG, "getImagesWithMBArtistIdStep4 4");
              //set img instead of animation
              setAlbumCoverInsteadStep5();
            }
          }
        }

        @Override public void failure(RetrofitError error) {
          Log.d(TAG, "getImagesWithMBArtistIdStep4 5");
          // A failed image request takes the same fallback as an empty image list.
          setAlbumCoverInsteadStep5();
        }
      });
    }
  }

  /**
   * Loads the URL with a circle transform into the circular cover. The custom target copies the
   * same drawable, or the error drawable on failure, into the mini player logo too. When the mini
   * cover is hidden, the big cover's drawable is cleared first, so the old image is gone while the
   * new one loads.
   */
  private void setMiniAlbumCoverStep2(String url, boolean visibleMini) {
    Log.d(TAG, "Set MiniPlayer Album Cover (Step 2) " + visibleMini);
    mCircleAlbumCover2.setVisibility(visibleMini ? View.VISIBLE : View.GONE);
    if (!visibleMini) {
      mBigAlbumCover.setImageDrawable(null);
    }
    if (getActivity() != null) {
      Glide.with(getActivity())
          .load(url)
          .dontAnimate()
          .transform(new GlideCircleTransform(getActivity()))
          .placeholder(R.drawable.ic_placeholder)
          .thumbnail(0.1f)
          .into(new ImageViewTarget<Drawable>(mCircleAlbumCover2) {
            @Override protected void setResource(Drawable resource) {
              mMiniPlayerLogo.setImageDrawable(resource);
              mCircleAlbumCover2.setImageDrawable(resource);
            }

            @Override public void onLoadFailed(Drawable errorDrawable) {
              super.onLoadFailed(errorDrawable);
              mMiniPlayerLogo.setImageDrawable(errorDrawable);
              mCircleAlbumCover2.setImageDrawable(errorDrawable);
            }
          });
    }
  }

  /**
   * Fallback for when artist images are unavailable. Only radio gets its "_fallback" background;
   * in track mode nothing changes and the big cover stays.
   */
  private void setAlbumCoverInsteadStep5() {
    if (isSimulcastPlayer() && isAdded()) {
      int backgroundResId = ImageUtils.getResourceId(mCurrentRadioStation.callsign + "_fallback",
          getActivity());

      Glide.with(getActivity()).load(backgroundResId)
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .dontAnimate()
          .into(mFullPlayerBackground);
    }
  }

  /**
   * Acts only in track mode, and the mini cover is shown exactly when the big one is hidden.
   * Showing the big cover keeps the placeholder background until Glide delivers the image. It also
   * drops the animator, hides the circle and starts the artist lookup.
   */
  private void showHideBigAlbumCover(final boolean visible, @Nullable String url) {
    if (!isSimulcastPlayer()) {
      setMiniAlbumCoverStep2(url, !visible);

      if (visible) {
        Log.d(TAG, "big dialog");
        mFullPlayerBackground.setVisibility(View.VISIBLE);
        Glide.with(getActivity())
            .load(url)
            .transition(GenericTransitionOptions.<Drawable>with(android.R.anim.fade_in))
            .listener(new RequestListener<Drawable>() {
              @Override
              public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                  boolean isFirstResource) {
                return false;
              }

              @Override
              public boolean onResourceReady(Drawable resource, Object model,
                  Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                // Returning false lets Glide still set the image after the background is hidden.
                mFullPlayerBackground.setVisibility(View.GONE);
                return false;
              }
            })
            .into(mBigAlbumCover);

        cancelAnimation();
        mCircleAlbumCover2.setVisibility(View.GONE);

        fetchMusicBrainzIdStep3(getCurrentTrack());
      }
      LaMusicaAnimator.fadeAnim(mBigAlbumCover, visible);
    }
  }

  /**
   * Non simulcast mode fields
   * */
  private void updateProgressBar() {
    // The bar is visible only in track mode with a bound service. Progress is scaled to 0–1000
    // from the service's progress and duration; for example 45000 of 180000 gives 250. A zero
    // duration leaves the bar unchanged rather than dividing by zero.
    if (mService != null && !isSimulcastPlayer()) {
      mPlayerProgressBar.setVisibility(View.VISIBLE);
      if (mService.getTrackDuration() != 0) {
        int progress =
            (int) ((mService.getTrackProgress() / (float) mService.getTrackDuration()) * 1000);
        mPlayerProgressBar.setProgress(progress);
      }
    } else {
      mPlayerProgressBar.setVisibility(View.GONE);
    }
  }

  /**
   * Re-posts itself after each refresh, making a 100 ms loop that only stopProgressUpdate breaks.
   */
  private Runnable mPlayerProgressRunnable = new Runnable() {
    @Override public void run() {
      updateProgressBar();
      startProgressUpdate();
    }
  };

  private void startProgressUpdate() {
    mPlayerFragmentHandler.postDelayed(mPlayerProgressRunnable, 100);
  }

  /**
   * Removes any pending run of the loop, so no refresh happens after onStop.
   */
  private void stopProgressUpdate() {
    mPlayerFragmentHandler.removeCallbacks(mPlayerProgressRunnable);
  }

  /**
   * Simulcast Player Only Fields
   */
  public void checkForRadioContest() {
    // Fetches contest data only in simulcast mode and refreshes the icon on success; a failed
    // fetch leaves the icon unchanged.
    if (isSimulcastPlayer()) {
      ContestData.fetchContestData(new ContestData.ContestFetcherListener() {
        @Override public void onContestFetch() {
          refreshContestIcon();
        }

        @Override public void onContestFetchFail() {

        }
      });
    }
  }

  /**
   * Shows the contest icon for the station only when the contest data has has_contest set, and a
   * click opens contest_url. In track mode the icon is left as it is, since setExploreItem already
   * hides it.
   */
  private void refreshContestIcon() {
    if (isSimulcastPlayer()) {
      final Contest contest =
          ContestData.getContestData().getContestForCallsign(mCurrentRadioStation.callsign);
      if (contest != null && contest.has_contest) {
        mContestIcon.setVisibility(View.VISIBLE);
        mContestIcon.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(contest.contest_url)));
          }
        });
      } else {
        mContestIcon.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Called by EventBus on login or logout. It only acts while the mix button shows the ic_mix
   * drawable, detected by comparing drawable constant states. In that case it shows the button on
   * login and hides it on logout, on the UI thread.
   */
  public void onEvent(final LoginLogoutEvent event) {
    if (mMixButton.getDrawable() != null && mMixButton.getDrawable().getConstantState() ==
        getResources().getDrawable(R.drawable.ic_mix).getConstantState()) {
      getActivity().runOnUiThread(new Runnable() {
        @Override public void run() {
          if (event.isLogin()) {
            mMixButton.setVisibility(View.VISIBLE);
          } else {
            mMixButton.setVisibility(View.GONE);
          }
        }
      });
    }
  }
}
