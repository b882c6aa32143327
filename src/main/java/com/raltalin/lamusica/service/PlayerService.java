/*
 * Runs audio playback as a started and bound Android service, in one of two modes: a live radio
 * station whose stream list is fetched and played, or a playlist of tracks that advances on its
 * own. Commands arrive as intents whose extras carry an action code, built by the static
 * getServiceIntent factories and dispatched in onStartCommand. Bound clients reach the instance
 * through the binder and register a listener for callbacks. LaMusicaPlayer reports state changes,
 * errors and stream metadata back here, and each change rebuilds a foreground notification and a
 * home-screen widget with matching buttons. Audio focus, a Wi-Fi lock, a media session and headset
 * receivers are managed alongside playback.
 */
package com.raltalin.lamusica.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.IntDef;
import android.support.annotation.StringDef;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.crashlytics.android.Crashlytics;
import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.api.LaMusicaApi;
import com.raltalin.lamusica.model.ExploreBase;
import com.raltalin.lamusica.model.M3u;
import com.raltalin.lamusica.model.Metadata;
import com.raltalin.lamusica.model.RadioScannerColor;
import com.raltalin.lamusica.model.ads.AdsManager;
import com.raltalin.lamusica.model.ads.SingletonAdsManager;
import com.raltalin.lamusica.model.musicgraph.MusicGraphTrack;
import com.raltalin.lamusica.model.player.Playlist;
import com.raltalin.lamusica.model.player.Radio;
import com.raltalin.lamusica.model.player.Track;
import com.raltalin.lamusica.model.userdata.AlgorithmicStation;
import com.raltalin.lamusica.network.stations.MusicGraphHelper;
import com.raltalin.lamusica.network.stations.StationCallback;
import com.raltalin.lamusica.network.track.TrackLikeHelper;
import com.raltalin.lamusica.network.track.TrackLikeListener;
import com.raltalin.lamusica.player.LaMusicaPlayer;
import com.raltalin.lamusica.player.LaMusicaPlayerListener;
import com.raltalin.lamusica.receiver.LaMusicaWidget;
import com.raltalin.lamusica.receiver.NotificationBroadcast;
import com.raltalin.lamusica.service.BraraTraReportingService;
import com.raltalin.lamusica.ui.activity.MainActivity;
import com.raltalin.lamusica.ui.activity.SkipOverlayActivity;
import com.raltalin.lamusica.ui.fragment.PlayerFragment;
import com.raltalin.lamusica.util.CompatibilityUtils;
import com.raltalin.lamusica.util.ImageUtils;
import com.raltalin.lamusica.util.MusicGraph;
import com.raltalin.lamusica.util.PreferencesUtil;
import com.raltalin.lamusica.util.TrackSkipUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Service that plays radio stations and playlists.
 */
public class PlayerService extends Service implements
        AudioManager.OnAudioFocusChangeListener, LaMusicaPlayerListener, Playlist.PlaylistListener {

    private static final String TAG = PlayerService.class.getSimpleName();

    /**
     * Lists the play-type strings the annotation accepts. With SOURCE retention it exists only for
     * compile-time lint checks and is gone at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({PLAYER_GENRE, PLAYER_ALGORITHMIC, PLAYER_MOOD,
            PLAYER_DJ, PLAYER_MIX_TRACK, PLAYER_MIX_GENRE, PLAYER_MIX_ARTIST, PLAYER_NONE})
    public @interface PlayerType { }

    /**
     * Bundle key for the action code that onStartCommand switches on. Every factory below writes
     * it, so a new factory must set it too or the intent selects no case.
     */
    private static String ACTION_PLAYER_STATE = "player_state";
    /**
     * Key for the extra value that getService packs next to ACTION_UPDATE_INACTIVE_USER.
     */
    private static String ACTION_INACTIVE_USER_TRACK_STATE = "inactive_user_track_state";
    /**
     * Extra keys for the payloads the factories pack. onStartCommand reads each one back with the
     * same constant, so the writer and the reader must keep using the same key.
     */
    private static String EXTRA_COMPANION_AD_URL = "companion_ad_url";
    private static String EXTRA_MUSIC_GRAPH_HELPER = "music_graph_helper";
    private static String EXTRA_RADIO_STATION = "extra_radio_station";
    private static String EXTRA_RADIO_STATION_COLOR_CONTAINER = "extra_radio_station_color_container_LOL";
    private static String EXTRA_PLAYLIST = "playlist";
    private static String EXTRA_PLAY_TYPE = "play_type";
    private static String EXTRA_EXPLORE_ITEM = "explore_item";
    private static String EXTRA_ALGORITHMIC_STATION = "algorithmic_station";
    /**
     * Records whether the last skip request was allowed. It is static, so it survives across
     * service instances. newNotification reads it in playlist mode to show either the normal next
     * button or its blocked variant.
     */
    private static Boolean canSkip = true;
    /**
     * Set by pauseRadio and cleared by actionPlayNext and the next and play media keys.
     * playCurrentContent does nothing while it is true, so any path that should resume playback
     * must clear it first. It is public and static, so code outside this class can read and change
     * it too.
     */
    public static Boolean paused = false;

    /**
     * Action codes carried under ACTION_PLAYER_STATE. Each value selects one case in
     * onStartCommand, and a code that matches no case leaves playback untouched.
     */
    public static final int ACTION_SET_RADIO = 0;
    public static final int ACTION_PLAY = 1;
    public static final int ACTION_PAUSE = 2;
    public static final int ACTION_STOP = 3;
    public static final int ACTION_SET_CURATED_PLAYLIST = 4;
    public static final int ACTION_PLAY_SKIP_AND_NEXT = 5;
    public static final int ACTION_JUST_START = 6;
    public static final int ACTION_SET_MUSIC_GRAPH_PLAYLIST = 7;
    public static final int ACTION_PLAY_PAUSE = 8;
    public static final int ACTION_EXIT = 9;
    public static final int ACTION_SCAN = 10;
    public static final int ACTION_PLAY_COMPANION_AD = 11;
    public static final int ACTION_LIKE = 12;
    public static final int ACTION_DISLIKE = 13;
    public static final int ACTION_PLAY_NEXT = 14;
    public static final int ACTION_UPDATE_INACTIVE_USER = 15;
    public static final int ACTION_DISMISS_INACTIVE_USER = 16;
    public static final int ACTION_PLAY_INACTIVE_USER = 17;
    public static final int ACTION_SHOW_DIALOG = 18;
    public static final int ACTION_AD_PLAY = 19;
    public static final int ACTION_AD_PAUSE = 20;

    /**
     * Lint-only check that int parameters marked with it receive one of the action codes above, as
     * in the single-action getServiceIntent.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ACTION_SET_RADIO, ACTION_PLAY, ACTION_PAUSE, ACTION_STOP,
            ACTION_SET_CURATED_PLAYLIST, ACTION_PLAY_SKIP_AND_NEXT, ACTION_JUST_START,
            ACTION_SET_MUSIC_GRAPH_PLAYLIST, ACTION_PLAY_PAUSE, ACTION_EXIT,
            ACTION_SCAN, ACTION_PLAY_COMPANION_AD, ACTION_LIKE, ACTION_DISLIKE,
            ACTION_PLAY_NEXT, ACTION_UPDATE_INACTIVE_USER, ACTION_DISMISS_INACTIVE_USER,
            ACTION_PLAY_INACTIVE_USER, ACTION_SHOW_DIALOG, ACTION_AD_PLAY, ACTION_AD_PAUSE})
    public @interface PlayerAction { }

    /**
     * Id of the playback notification. newNotification also passes it to the Glide targets, so
     * loaded images refresh that same notification. The second id belongs to a separate
     * notification that the inactive-user actions cancel.
     */
    public static final int NOTIFICATION_ID = 1111;
    public static final int NOTIFICATION_ID_INACTIVE_USER = 1112;

    /**
     * A non-null value means radio mode. isSimulcastPlayer is only this null check, so setting or
     * clearing the field switches the notification layout, the metadata handling and the
     * like/dislike target.
     */
    private Radio mRadioStation = null;
    private ExploreBase mCurrentExplore = null;
    private String mCurrentMixState;
    private AlgorithmicStation mAlgorithmicStation;
    /**
     * A non-null value means playlist mode. ACTION_SET_RADIO clears it, loading a new playlist
     * clears mRadioStation, and onPlaylistFinish clears it while a replacement is fetched.
     */
    private Playlist mPlaylist;
    /**
     * Last station metadata applied by onMetadata. When the player reports null, it is replaced
     * with an empty Metadata rather than left null.
     */
    private Metadata mMetadata;
    /**
     * Volume used while another app holds transient focus that allows ducking. MAX_VOLUME restores
     * the full level once focus returns.
     */
    public final float DUCK_VOLUME = 0.3f;
    private static final float MAX_VOLUME = 1.0f;
    private LaMusicaPlayer mMusicPlayer = null;
    private AudioManager mAudioManager = null;
    /**
     * Set only in ACTION_SET_RADIO from the intent's color container. ACTION_SCAN does nothing
     * while it is null, so scanning works only after a station was chosen that way.
     */
    private RadioScannerColor mRadioScannerColor = null;
    private AppRatingAlarmReceiver mAppRatingAlarm;
    private MusicGraphHelper mMusicGraphHelper;
    /**
     * Starts without focus. requestAudioFocus and releaseAudioFocus change it when the system
     * grants their request, and onAudioFocusChange records changes the system pushes.
     */
    private AudioFocusState mCurrentFocus = AudioFocusState.NoFocusNoDuck;
    /**
     * Set only in onDestroy. The final notification rebuild then clears the widget's button
     * handlers instead of wiring them to broadcasts.
     */
    private Boolean removeWidgetListeners = false;

    /**
     * Three focus levels. updateConfigAndStartMediaPlayer uses them to choose between pausing,
     * ducking to DUCK_VOLUME and playing at full volume.
     */
    private enum AudioFocusState {
        NoFocusNoDuck,
        NoFocusCanDuck,
        Focused
    }

    /**
     * Keeps Wi-Fi active while streaming. It is acquired in playCurrentContent only when not
     * already held, and released in releaseServiceResources.
     */
    private WifiManager.WifiLock mWifiLock;
    /**
     * Counts metadata updates applied since the last station change. onMetadata compares it with
     * METADATA_SKIP_COUNT so the first update after a change never takes the ad branch.
     */
    private int mMetadataCount = 0;
    /**
     * Main-thread handler. It returns the m3u result from the worker thread, delays metadata by
     * the buffer offset and runs the notification image loads.
     */
    private Handler mMainHandler;

    /**
     * Set by actionPlayNext and cleared by onStateChange when playback reaches state 3. That start
     * is then reported as onPlayingNextTrack instead of onPlaying, once.
     */
    private boolean mIsAboutToPlayNextTrack = false;

    public static final int METADATA_DELAY = 18000;
    /**
     * With the value 1, an update arriving at count 0 skips the ad branch. From the second update
     * on, ad metadata clears the song text.
     */
    private static final int METADATA_SKIP_COUNT = 1;
    /**
     * Receives hardware media buttons through mMediaSessionCallback. It is created and activated
     * in onCreate and released in onDestroy.
     */
    private MediaSessionCompat mediaSession;
    private AudioBroadcastReceiver audioBroadcastReceiver;

    /**
     * Upper bound for the play counter in addToListenStations. With 5, the counter runs from 0 up
     * to 6, and the seventh counted play requests the rating dialog.
     */
    public static final int MAX_PLAYED_STATIONS_APP_RATE = 5;


    /**
     * Extras added to the intent that opens MainActivity when the notification is tapped. They
     * describe the station or helper, the song texts and the playlist playing at rebuild time.
     */
    public static final String KEY_CURRENT_PLAYING_RADIO = "key.current_radio";
    public static final String KEY_CURRENT_PLAYING_MUSIC_GRAPH = "key.music_graph";
    public static final String KEY_CURRENT_PLAYING_SONG_NAME = "key.current_song_name";
    public static final String KEY_CURRENT_PLAYING_SONG_ALBUM_NAME = "key.current_song_album_name";
    public static final String KEY_CURRENT_PLAYING_SONG_ARTIST_NAME = "key.current_song_artist_name";
    public static final String KEY_CURRENT_PLAYING_SONG_ALBUM_ART = "key.current_song_album_art";
    public static final String KEY_CURRENT_PLAYING_PLAYLIST = "key.current_playlist";

    /**
     * Play-type values permitted by the PlayerType annotation for the string stored through
     * EXTRA_PLAY_TYPE.
     */
    public static final String PLAYER_GENRE = "player.genre";
    public static final String PLAYER_ALGORITHMIC = "player.algorithmic";
    public static final String PLAYER_MOOD = "player.mood";
    public static final String PLAYER_DJ =  "player.dj";
    public static final String PLAYER_MIX_TRACK = "player.detail.track";
    public static final String PLAYER_MIX_GENRE = "player.detail.genre";
    public static final String PLAYER_MIX_ARTIST = "player.detail.artist";
    public static final String PLAYER_NONE = "none";

    /**
     * Returns an intent to start the PLayerService to play the radio station provided
     * @param context
     * @param radioStation
     * @return the intent to start the service associated with the provided radio station
     */
    public static Intent getServiceIntent(Context context, Radio radioStation, RadioScannerColor radioScannerColor) {
        // The scanner color container travels with the station, so a later ACTION_SCAN can step to
        // the next station from it.
        Intent serviceIntent = new Intent(context, PlayerService.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ACTION_PLAYER_STATE, ACTION_SET_RADIO);
        bundle.putParcelable(EXTRA_RADIO_STATION, radioStation);
        bundle.putParcelable(EXTRA_RADIO_STATION_COLOR_CONTAINER, radioScannerColor);
        serviceIntent.putExtras(bundle);

        return serviceIntent;
    }

    /**
     * Returns an intent to start the PlayerService providing a signal and the context.
     * @param context
     * @param playerAction
     * @return the intent to start a service providing a signal to the service
     */
    public static Intent getServiceIntent(Context context, @PlayerAction int playerAction) {
        // Carries only the action code, so it suits commands with no payload such as play, pause,
        // next, exit or like.
        Intent serviceIntent = new Intent(context, PlayerService.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ACTION_PLAYER_STATE, playerAction);
        serviceIntent.putExtras(bundle);

        return serviceIntent;
    }

    public static Intent getService(Context context, int inactiveUserAction) {
        // Packs ACTION_UPDATE_INACTIVE_USER as the action and stores the caller's value under
        // ACTION_INACTIVE_USER_TRACK_STATE.
        Intent serviceIntent = new Intent(context, PlayerService.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ACTION_PLAYER_STATE, ACTION_UPDATE_INACTIVE_USER);
        bundle.putInt(ACTION_INACTIVE_USER_TRACK_STATE, inactiveUserAction);
        serviceIntent.putExtras(bundle);

        return serviceIntent;
    }

    /**
     * Returns an intent to start a PlayerService for playing a companion AD. The ad needs to be
     * not simulcast ad and the service needs to be already running. Calling this intent will
     * cause the service to cease playing the current song and start playing the companion ad
     * but keeping the playlist intact so once the ad finishes the player can resume with the
     * next song.
     * @param context
     * @param nonSimulcastCompanionAdUrl
     * @return
     */
    public static Intent getServiceIntent(Context context, String nonSimulcastCompanionAdUrl) {
        // Read by the ACTION_PLAY_COMPANION_AD case, which parses this string as a Uri and plays
        // it in place of the current source.
        Intent serviceIntent = new Intent(context, PlayerService.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ACTION_PLAYER_STATE, ACTION_PLAY_COMPANION_AD);
        bundle.putString(EXTRA_COMPANION_AD_URL, nonSimulcastCompanionAdUrl);
        serviceIntent.putExtras(bundle);

        return serviceIntent;
    }

    /**
     * Builds the command for a generated playlist. The helper and algorithmic station ride along,
     * and onStartCommand stores them before falling into the curated-playlist handling.
     */
    public static Intent getServiceIntent(Context context, MusicGraphHelper musicGraphHelper,
         Playlist playlist, String playType, ExploreBase exploreItem,
        AlgorithmicStation algorithmicStation) {
        Intent serviceIntent = new Intent(context, PlayerService.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ACTION_PLAYER_STATE, ACTION_SET_MUSIC_GRAPH_PLAYLIST);
        bundle.putParcelable(EXTRA_PLAYLIST, playlist);
        bundle.putParcelable(EXTRA_MUSIC_GRAPH_HELPER, musicGraphHelper);
        bundle.putString(EXTRA_PLAY_TYPE, playType);
        bundle.putParcelable(EXTRA_EXPLORE_ITEM, exploreItem);
        bundle.putParcelable(EXTRA_ALGORITHMIC_STATION, algorithmicStation);
        serviceIntent.putExtras(bundle);

        return serviceIntent;
    }

    public static Intent getServiceIntent(Context context, Playlist playlist, String playType,
            ExploreBase exploreItem) {
        // Curated variant with no helper. playerState then equals ACTION_SET_CURATED_PLAYLIST,
        // which turns the playlist's fetch-again behaviour off.
        Intent serviceIntent = new Intent(context, PlayerService.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ACTION_PLAYER_STATE, ACTION_SET_CURATED_PLAYLIST);
        bundle.putParcelable(EXTRA_PLAYLIST, playlist);
        bundle.putString(EXTRA_PLAY_TYPE, playType);
        bundle.putParcelable(EXTRA_EXPLORE_ITEM, exploreItem);
        serviceIntent.putExtras(bundle);

        return serviceIntent;
    }

    /**
     * Creates radio player settings.
     */
    @SuppressLint("WifiManagerLeak")
    @Override
    public void onCreate() {
        // A full-mode Wi-Fi lock lets the stream continue on Wi-Fi while the device would
        // otherwise let the radio sleep. It is only created here.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "lamusica_radio_service");

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The player is given this service as its listener, so its state, error and metadata
        // callbacks arrive in onStateChange, onError and onMetadata.
        mMusicPlayer = new LaMusicaPlayer(this, this);
        mAppRatingAlarm = new AppRatingAlarmReceiver();
        mMainHandler = new Handler(getMainLooper());

        // Media buttons are routed to the NotificationBroadcast receiver component. The flags let
        // the session handle buttons and transport controls, which reach mMediaSessionCallback.
        ComponentName mediaButtonReceiver = new ComponentName(getPackageName(), NotificationBroadcast.class.getName());
        mediaSession = new MediaSessionCompat(this, "PlayerService", mediaButtonReceiver, null);
        mediaSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Initial session state is paused at position 0, with play/pause as the only advertised
        // action.
        PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_PAUSED, 0, 0)
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE)
                .build();
        mediaSession.setPlaybackState(state);
        mediaSession.setCallback(mMediaSessionCallback);
        // Requests focus once at creation with an empty listener. This is separate from the
        // mCurrentFocus bookkeeping that requestAudioFocus keeps with this service as the
        // listener.
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        // Stub, no need
                    }
                },
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mediaSession.setActive(true);

        // Registered for the whole life of the service and unregistered in onDestroy.
        audioBroadcastReceiver = new AudioBroadcastReceiver();
        audioBroadcastReceiver.registerReceivers();
    }

    /**
     * get Extras flags from intent recieved and if the user changes to a different radio
     * then it will be played otherwise it will be stoped. Also it adds the radio stream to
     * Mediaplayer so the radio can be played
     *
     * @param intent
     * @return START_NOT_STICKY so the service is not recreated if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stays -1 when extras are missing or lack the key. That value matches no case, so such an
        // intent only keeps the service started.
        int playerState = -1;
        Bundle extras = intent.getExtras();
        if (extras != null)
            playerState = extras.getInt(ACTION_PLAYER_STATE, -1);

        switch (playerState) {
            // Only brings the service up, for example so it exists before a client binds. Playback
            // is not changed.
            case ACTION_JUST_START:
                break;
            case ACTION_SET_RADIO:
                // Restarts only when the stream id differs. Choosing the station already set, such
                // as stream id 7 twice, keeps the running stream and color container untouched.
                Radio tempRadioStation = extras.getParcelable(EXTRA_RADIO_STATION);
                if (mRadioStation == null || tempRadioStation.getStreamId() != mRadioStation.getStreamId()) {
                    mMusicPlayer.stop();
                    mRadioStation = tempRadioStation;
                    mRadioScannerColor = intent.getParcelableExtra(EXTRA_RADIO_STATION_COLOR_CONTAINER);
                    // Loads the stream list on a worker thread. Playback begins when the list
                    // comes back to the main thread.
                    fetchM3uFiles();
                }
                // The listener hears about the station even when it was unchanged.
                mListener.onSetRadio(mRadioStation);
                // When leaving playlist mode, the current track's playback position is reported
                // with the reason other before the playlist is dropped.
                if (mPlaylist != null) {
                    BraraTraReportingService.StartBraraTraReportService(
                            PlayerService.this,
                            mPlaylist.getCurrentTrack().getBraraTraTrackingId(),
                            mMusicPlayer.getCurrentPosition(),
                            "other");
                }
                // Resetting the counter makes the new station's first metadata skip the ad branch
                // in onMetadata. Clearing mPlaylist and the explore and mix state puts the service
                // fully into radio mode.
                mMetadataCount = 0;
                mPlaylist = null;
                mCurrentExplore = null;
                mCurrentMixState = null;
                break;
            // This case has no break. After storing the helper and the algorithmic station,
            // control falls into the curated-playlist case below.
            case ACTION_SET_MUSIC_GRAPH_PLAYLIST:
                // If a MusicGraph playlist is required, it comes with its helper
                mMusicGraphHelper = extras.getParcelable(EXTRA_MUSIC_GRAPH_HELPER);
                mMusicGraphHelper.setApplication(getApplication());
                mAlgorithmicStation = extras.getParcelable(EXTRA_ALGORITHMIC_STATION);
            case ACTION_SET_CURATED_PLAYLIST:
                // Only a playlist with a different id replaces the current one. Sending the same
                // id again just hides the progress bar and leaves playback as is.
                Playlist temporalPlaylist = extras.getParcelable(EXTRA_PLAYLIST);
                if (mPlaylist == null || !mPlaylist.getId().equals(temporalPlaylist.getId())) {
                    // The outgoing track is reported only when it exists and has an id.
                    if (mPlaylist != null && mPlaylist.getCurrentTrack() != null && mPlaylist.getCurrentTrack().getId() != null) {
                        BraraTraReportingService.StartBraraTraReportService(
                                PlayerService.this,
                                mPlaylist.getCurrentTrack().getBraraTraTrackingId(),
                                mMusicPlayer.getCurrentPosition(),
                                "other");
                    }
                    mPlaylist = temporalPlaylist;
                    // Registers this service for onPlaylistFinish callbacks.
                    mPlaylist.setListener(this);
                    // Fetch-again is on only when control arrived by the fall-through from
                    // ACTION_SET_MUSIC_GRAPH_PLAYLIST, and off for curated playlists.
                    mPlaylist.enableFetchAgain(playerState != ACTION_SET_CURATED_PLAYLIST);
                    mCurrentMixState = extras.getString(EXTRA_PLAY_TYPE);
                    mCurrentExplore = extras.getParcelable(EXTRA_EXPLORE_ITEM);
                    // Starts the first track, or skips it when flagged, and loads covers.
                    // mRadioStation is cleared after this call returns.
                    fetchPlaylistTrackData();
                    mRadioStation = null;
                    // Tells the listener the content changed and that the previous content
                    // stopped.
                    mListener.onContentChanged();
                    mListener.onStopped();
                } else {
                    mListener.showHideProgressBar(false);
                }
                break;
            case ACTION_PLAY_SKIP_AND_NEXT:

                // Skip limits apply only to playlists with an id. Playlists without one, or no
                // playlist at all, simply advance.
                if (playlistHasId()) {
                    if (getPlaylist() != null) {
                        String id = getPlaylist().getId();
                        // Eligibility is read before the skip is counted, so this request is
                        // judged against the earlier count.
                        boolean canSkipTrack = TrackSkipUtil.canSkipTrack(id);
                        TrackSkipUtil.updateSkipCount(id);

                        if (canSkipTrack) {
                            canSkip = true;
                            if (mPlaylist != null && mPlaylist.getCurrentTrack() != null) {
                                final Track track = mPlaylist.getCurrentTrack();
                                // Generated playlists send feedback code 1002 for the skipped
                                // track to the helper's session before the skip is reported.
                                if (mMusicGraphHelper != null) {
                                    MusicGraph.with(this)
                                            .feedback(track.musicGraphTrackId, mMusicGraphHelper.getSession(),
                                                    1002);
                                }
                                BraraTraReportingService.StartBraraTraReportService(
                                        PlayerService.this,
                                        track.getBraraTraTrackingId(),
                                        mMusicPlayer.getCurrentPosition(),
                                        "userSkipped");
                            }

                            actionPlayNext();
                        } else {
                            // Blocked skip: setting canSkip to false makes the refreshed
                            // notification show the blocked next button instead of the normal one.
                            Log.d("nextButtonSkip", "canSkipTrack");
                            canSkip = false;
                            setNotificationValues();
                            // Both first-time flags default to true. When a first-time flag is
                            // still true and its limit is hit, an overlay activity opens.
                            // Otherwise a toast names the limit. The day limit is checked before
                            // the playlist limit.
                            boolean skipOverlayFirstTimeDay = PreferencesUtil.getBooleanPreference("skip_overlay_first_time_day", true);
                            boolean skipOverlayFirstTimePlaylist = PreferencesUtil.getBooleanPreference("skip_overlay_first_time_playlist", true);

                            if (skipOverlayFirstTimeDay && !TrackSkipUtil.canSkipPerDay()){
                                //first time to block for exceed day limit of skip
                                Intent intentSkipOverlay = new Intent(this, SkipOverlayActivity.class);

                                intentSkipOverlay.putExtra(SkipOverlayActivity.EXTRA_PLAYLIST_SKIP_LIMIT, false);
                                // The activity needs a new task because it is started from a
                                // service context rather than an activity.
                                intentSkipOverlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intentSkipOverlay);
                            } else if (skipOverlayFirstTimePlaylist && !TrackSkipUtil.canSkipPerPlaylist(id)){
                                //first time to block for exceed playlist limit of skip.
                                Intent intentSkipOverlay = new Intent(this, SkipOverlayActivity.class);

                                intentSkipOverlay.putExtra(SkipOverlayActivity.EXTRA_PLAYLIST_SKIP_LIMIT, true);
                                intentSkipOverlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intentSkipOverlay);
                            } else if (!TrackSkipUtil.canSkipPerDay()) {
                                //notify that it's exceed limit of track per day.
                                Toast.makeText(this, R.string.skip_toast_day, Toast.LENGTH_SHORT).show();
                            } else if (!TrackSkipUtil.canSkipPerPlaylist(id)){
                                //notify that it's exceed limit of track per playlist.
                                Toast.makeText(this, R.string.skip_toast_playlist, Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Re-read after the count was updated, so the listener learns whether the
                        // next skip will be allowed. A skip that used the last allowance still
                        // advances but reports false.
                        canSkipTrack = TrackSkipUtil.canSkipTrack(id);
                        mListener.onSkipTrackListener(canSkipTrack);
                    } else {
                        actionPlayNext();
                    }
                } else {
                    actionPlayNext();
                }

                break;
            case ACTION_PAUSE:
                // Cancels the rating alarm that playCurrentContent started, then pauses.
                mAppRatingAlarm.cancelAlarm(this);
                pauseRadio();
                break;
            case ACTION_SCAN:
                // Steps the scanner to its next station and plays it like a freshly chosen
                // station. The counter and the explore and mix state are reset for the same
                // reasons as in ACTION_SET_RADIO.
                if (mRadioScannerColor != null) {
                    mRadioScannerColor.nextRadioStation();
                    mRadioStation = mRadioScannerColor.getRadioStation();
                    fetchM3uFiles();
                    mListener.onSetRadio(mRadioStation);
                    mMetadataCount = 0;
                    mCurrentExplore = null;
                    mCurrentMixState = null;
                }
                break;
            case ACTION_STOP:
                // Only non-generated playlists report the stop position, with the reason other.
                if (mPlaylist != null && !mPlaylist.isMusicGraphPlaylist()) {
                    BraraTraReportingService.StartBraraTraReportService(
                                PlayerService.this,
                                mPlaylist.getCurrentTrack().getBraraTraTrackingId(),
                                mMusicPlayer.getCurrentPosition(),
                                "other");
                }
                mAppRatingAlarm.cancelAlarm(this);
                // stopSelf leads to onDestroy, which releases the player, focus, media session and
                // receivers.
                stopSelf();
                break;
            case ACTION_PLAY:
                // The listener is notified whether or not playCurrentContent actually started
                // anything.
                playCurrentContent();
                mListener.onPlayContentStart();
                break;
            case ACTION_PLAY_COMPANION_AD:
                // The flag is cleared in onStateChange when the player next reports state 5.
                SingletonAdsManager.getInstance().setIsPlayingCompanionAds(true);
                Uri uri = Uri.parse(extras.getString(EXTRA_COMPANION_AD_URL));
                // Replaces the player's source while mPlaylist is left as is. A later advance
                // therefore continues from the playlist's current position.
                mMusicPlayer.setTrack(uri);
                mMusicPlayer.play();
                break;
            case ACTION_PLAY_PAUSE:
                // Toggles playback: pause if something is playing, otherwise try to play, still
                // subject to the paused flag.
                if (isPlayingContent()) {
                    mAppRatingAlarm.cancelAlarm(this);
                    pauseRadio();
                } else {
                    playCurrentContent();
                }
                break;
            case ACTION_AD_PLAY:
                mMusicPlayer.playForAd();
                break;
            case ACTION_AD_PAUSE:
                mMusicPlayer.pauseForAd();
                break;
            case ACTION_EXIT:
                // Pauses, drops focus, removes the foreground notification and stops the service.
                finish();
                break;
            case ACTION_LIKE:
                likeDislike(true);
                break;
            case ACTION_DISLIKE:
                likeDislike(false);
                break;
            case ACTION_PLAY_NEXT:
                actionPlayNext();
                break;
            case ACTION_DISMISS_INACTIVE_USER:
                // Only removes the inactive-user notification. ACTION_PLAY_INACTIVE_USER also
                // tries to resume playback first.
                cancelNotification(NOTIFICATION_ID_INACTIVE_USER);
                break;
            case ACTION_PLAY_INACTIVE_USER:
                playCurrentContent();
                cancelNotification(NOTIFICATION_ID_INACTIVE_USER);
                break;
            case ACTION_SHOW_DIALOG:
                mListener.showRateDialog();
                break;
        }

        // The service is not restarted automatically if the system kills it.
        return START_NOT_STICKY;
    }

    /**
     * Sends a like (status 101) or a dislike (status 100) for what is playing. Radio mode sends
     * the current station metadata, and playlist mode sends the current track. If neither is
     * present, nothing is sent. On success the listener receives the same status and the
     * notification is rebuilt so its like buttons reflect it. Failures are ignored.
     */
    private void likeDislike(final boolean likeIt) {
        if (isSimulcastPlayer() && mMetadata != null) {
            TrackLikeHelper.likeDislikeSong((LaMusicaApplication) getApplication(),
                    mMetadata,
                    null,
                    null,
                    new TrackLikeListener() {
                        @Override
                        public void onSuccess(Object response) {
                            mListener.onLikeDislikeTrack(mMetadata.getMusicBrainzId(), likeIt ? 101 : 100);
                            setNotificationValues(); //call here so the notification should be change the status for like/dislike.
                        }

                        @Override
                        public void onFail(String reason) {

                        }
                    },
                    likeIt ? 101 : 100);
        } else {
            if (mPlaylist != null && mPlaylist.getCurrentTrack() != null) {
                final Track track = mPlaylist.getCurrentTrack();
                TrackLikeHelper.likeDislikeSong((LaMusicaApplication) getApplication(),
                        track,
                        null,
                        null,
                        new TrackLikeListener() {
                            @Override
                            public void onSuccess(Object response) {
                                mListener.onLikeDislikeTrack(track.getMusicBrainzId(), likeIt ? 101 : 100);
                                setNotificationValues(); //call here so the notification should be change the status for like/dislike.
                            }

                            @Override
                            public void onFail(String reason) {

                            }
                        },
                        likeIt ? 101 : 100);
            }
        }

    }

    //Cancel the notification by notification id.
    private void cancelNotification(int idNotification) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(ns);
        nMgr.cancel(idNotification);
    }

    /**
     * Marks the next playback start as a next-track start and clears the pause flag so
     * playCurrentContent will play. Without a current track, only these two flags change.
     */
    private void actionPlayNext() {
        mIsAboutToPlayNextTrack = true;
        paused = false;

        if (mPlaylist != null && mPlaylist.getCurrentTrack() != null){
            setNextTrack();
        }
    }

    /**
     * Called when the playlist runs out. A generated playlist asks its helper for a new batch,
     * wraps it in a Playlist with fetch-again on and starts it. Without a helper, mPlaylist stays
     * null and playback does not continue.
     */
    @Override
    public void onPlaylistFinish() {
        // The old tracks are kept before the playlist is cleared, so the failure callback can
        // still build a playlist from them.
        final ArrayList<Track> tempTracks = mPlaylist.getTracks();
        mPlaylist = null;
        if (mMusicGraphHelper != null) {
            mMusicGraphHelper.createPlaylist(new StationCallback<List<MusicGraphTrack>>() {
                @Override
                public void onSuccess(List<MusicGraphTrack> response) {
                    mPlaylist = new Playlist(mMusicGraphHelper.musicGraphTracksToTracks(response));
                    mPlaylist.setListener(PlayerService.this);
                    mPlaylist.enableFetchAgain(true);
                    // Starts the first track of the new batch and loads its covers.
                    fetchPlaylistTrackData();
                }
                @Override
                public void onFail(String reason) {
                    if (mPlaylist != null) {
                        mPlaylist = new Playlist(tempTracks);
                        mPlaylist.setListener(PlayerService.this);
                        mPlaylist.enableFetchAgain(true);
                        playCurrentContent();
                    }
                }
            }, false);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task from the recent list stops playback and the service through
        // finish.
        finish();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Runs in this order: pause, release focus, let the bound UI close its notification view,
     * remove the foreground notification, then stop the service so onDestroy runs.
     */
    private void finish() {
        mMusicPlayer.pause();
        releaseAudioFocus();
        mListener.onCloseNotification();
        stopForeground(true);
        stopSelf();
    }

    /**
     * Fetches m3u strea from radio
     */
    private void fetchM3uFiles() {
        // The station is captured before the thread starts, so the result can be matched against
        // it later.
        final Radio station = mRadioStation;
        new Thread(new Runnable() {
            public void run() {
                // Network fetch for the stream list, kept off the main thread.
                final M3u m3u = station.fetchM3uFiles();
                mMainHandler.post(new Runnable() {
                    public void run() {
                        // The result is applied only if the same station object is still current.
                        // A slow fetch for a station the user has already left therefore does not
                        // replace the newer one.
                        if (m3u != null && mMusicPlayer != null && station == mRadioStation) {
                            try {
                                mMusicPlayer.setTrack(m3u.getCurrentStream());
                                playCurrentContent();
                            } catch (IllegalStateException ex) {
                                // If setting the stream or starting playback throws
                                // IllegalStateException, it is logged and this stream is left
                                // unplayed.
                                Log.e(TAG, "Illegal state when try to reproduce a track. " + ex.getMessage());
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Loads the playlist's current track. A track flagged shouldSkipTrack advances immediately,
     * and because actionPlayNext reaches setNextTrack, which calls back here, flagged tracks are
     * passed over one after another. Any other track has its stream set and played and its cover
     * fetched for the notification.
     */
    private void fetchPlaylistTrackData() {
        final LaMusicaApi laMusicaApi = ((LaMusicaApplication) getApplication()).getLaMusicaApi();
        if (mPlaylist != null && mPlaylist.getCurrentTrack() != null &&
                mPlaylist.getCurrentTrack().shouldSkipTrack) {
            actionPlayNext();
        } else if(mPlaylist != null) {
            if (mPlaylist.getCurrentTrack() != null && mMusicPlayer != null) {
                try {
                    mMusicPlayer.setTrack(mPlaylist.getCurrentTrack().getStream());
                    playCurrentContent();
                } catch (NullPointerException npe) {
                    Log.e(TAG, "Error when try to play track: " + mPlaylist.getCurrentTrack().getTrackName() + ", with id: " + mPlaylist.getCurrentTrack().getId());
                    actionPlayNext();
                }
            }
            // Do not wait until mPlaylist.fetchTrackCovers completes
            if (mPlaylist.getCurrentTrack() != null) {
                // When the cover arrives, the notification is rebuilt with it. A track reported as
                // not found advances to the next one.
                mPlaylist.getCurrentTrack().fetchCurrentTrackCover(new Track.PlayListCoverDownloader() {
                    @Override
                    public void onTrackCoverDownloaded(Track track) {
                        setNotificationValues();
                    }

                    @Override
                    public void onTrackCoverDownloadedError() {
                        //do nothing
                    }

                    @Override
                    public void onTrackNotFound() {
                        actionPlayNext();
                    }
                }, laMusicaApi);
            }

            // The remaining covers load without waiting for the current one.
            mPlaylist.fetchTrackCovers(laMusicaApi);
        }
    }

    /**
     * Plays current content unless the user paused it, and updates the notification.
     */
    private void playCurrentContent() {

        // Does nothing while paused is true. Otherwise it acquires focus, the Wi-Fi lock,
        // playback, the rating alarm, a tick of the play counter and a notification rebuild, in
        // that order.
        if (!paused){
            requestAudioFocus();
            if (!mWifiLock.isHeld())
                mWifiLock.acquire();
            mMusicPlayer.play();
            mAppRatingAlarm.startAlarm(this);
            addToListenStations();
            setNotificationValues();
        }


    }

    /**
     * Chooses the notification source: the current track in playlist mode, otherwise station
     * metadata. With both modes cleared, as in onDestroy, it takes the metadata path with no
     * callsign.
     */
    public void setNotificationValues() {
        if (!isSimulcastPlayer() && mPlaylist != null) {
            Track currentTrack = mPlaylist.getCurrentTrack();
            // A playlist without a current track leaves the notification unchanged.
            if (currentTrack != null) {
                newNotification(currentTrack.getTrackName(), currentTrack.getArtistName(), currentTrack.getAlbumName(),
                        currentTrack.getCoverUrlSmall(), currentTrack.getMusicBrainzId());
            }
        } else {
            setNotificationFromMetadata(mMetadata);
        }
    }

    private void setNotificationFromMetadata(Metadata metadata) {
        String albumArt = null;

        // The station callsign is used as the image key. In radio mode newNotification appends
        // _logo to it and looks up a drawable resource by that name.
        if (mRadioStation != null) {
            albumArt = mRadioStation.callsign;
        }

        // The check reads the field while the values are taken from the parameter. Its only caller
        // passes mMetadata, so both refer to the same object. Ads and missing metadata give empty
        // texts.
        if (mMetadata != null && !mMetadata.isAd()) {
            newNotification(metadata.getTrack(), metadata.getArtist(), "", albumArt , metadata.getMusicBrainzId());
        } else {
            newNotification("", "", "", albumArt , "");
        }
    }

    private void pauseRadio(){
        // paused is set before pausing, so later playCurrentContent calls stay inert until the
        // flag is cleared. The notification is rebuilt only if something was playing, to flip its
        // play/pause button.
        paused = true;
        boolean wasPlaying = mMusicPlayer.isPlaying();
        mMusicPlayer.pause();
        releaseAudioFocus();
        if(wasPlaying) {
            setNotificationValues();
        }
    }

    /**
     * Applies mCurrentFocus to the player. With no focus it pauses if playing. A loss that allows
     * ducking sets volume 0.3, and full focus restores 1.0. In both of those cases playback starts
     * if it was not playing.
     */
    private void updateConfigAndStartMediaPlayer() {
        if (mMusicPlayer != null){
            // If we have no audio focus now
            if (mCurrentFocus ==  AudioFocusState.NoFocusNoDuck) {
                // If we were playing, we have to pause
                if (isPlayingContent()) {
                    mMusicPlayer.pause();
                }
            } else {
                // If we may duck, lower the volume
                if (mCurrentFocus ==  AudioFocusState.NoFocusCanDuck) {
                    mMusicPlayer.setVolume(DUCK_VOLUME);
                } else { // Full Focus, if we were playing and volume ducked we ensure the volume is high
                    mMusicPlayer.setVolume(MAX_VOLUME);
                }
                if (!isPlayingContent()) {
                    // If we were paused, we have to response again
                    mMusicPlayer.play();
                }
            }
        }
    }

    /**
     * Gain always reapplies the focus state, which can start playback. Loss events act only while
     * something is playing, so a paused player stays paused. Permanent and transient losses are
     * treated alike, and other codes are ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Audio Focus Gain
                mCurrentFocus = AudioFocusState.Focused;
                updateConfigAndStartMediaPlayer();
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Audio Focus Loss
                mCurrentFocus = AudioFocusState.NoFocusNoDuck;
                if (isPlayingContent()) updateConfigAndStartMediaPlayer();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Audio Focus Loss Duck
                mCurrentFocus = AudioFocusState.NoFocusCanDuck;
                if (isPlayingContent()) updateConfigAndStartMediaPlayer();
                break;

            default:
                break;
        }
    }

    /**
     * Requests the audio focus
     */
    private void requestAudioFocus() {
        // Asks only when not already focused. A refused request leaves the state unchanged, and
        // playback still proceeds in playCurrentContent.
        if (mCurrentFocus !=  AudioFocusState.Focused) {
            // Request audio focus for playback
            int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mCurrentFocus = AudioFocusState.Focused;
            }
        }
    }

    /** Release audio focus **/
    public void releaseAudioFocus() {
        // Abandons focus only when held. The state falls back to no focus only if the system
        // grants the release.
        if (mCurrentFocus ==  AudioFocusState.Focused) {
            int result = mAudioManager.abandonAudioFocus(this);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mCurrentFocus = AudioFocusState.NoFocusNoDuck;
            }
        }
    }

    /*****************************
     ******** Binder methods ******
     *****************************/

    private final IBinder mBinder = new LaMusicaPlayerBinder();

    /**
     * Bound clients in the same process call getService to get this instance and call its public
     * methods directly.
     */
    public class LaMusicaPlayerBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /*****************************
     ********* Service delegates ********
     *****************************/

    @Override
    public void onDestroy() {
        // Both modes are cleared first, so the final setNotificationValues below takes the
        // metadata path with no station. removeWidgetListeners is set just before that call, which
        // makes the rebuild strip the widget buttons. The player is already released, so
        // isPlayingContent is false and the play button shows.
        mPlaylist = null;
        mRadioStation = null;
        releaseServiceResources();
        releaseAudioFocus();
        stopForeground(true);
        mAppRatingAlarm.cancelAlarm(this);
        removeWidgetListeners = true;
        setNotificationValues();
        mediaSession.release();
        // Matches the registration made in onCreate.
        unregisterReceiver(audioBroadcastReceiver);
    }

    private void releaseServiceResources() {
        // Releasing and nulling the player makes isPlayingContent report false from then on.
        if (mMusicPlayer != null) {
            mMusicPlayer.release();
            mMusicPlayer = null;
        }

        if (mWifiLock.isHeld())
            mWifiLock.release();
    }

    /*****************************
     ****** LaMusica Listener ****
     *****************************/

    private void handleError() {
        // In playlist mode an error skips to the next track. Otherwise the station's m3u list
        // moves to its next stream, which is set and played.
        if (getPlaylist() != null) {
            setNextTrack();
        } else {
            mRadioStation.m3u.setNextStream();
            mMusicPlayer.setTrack(mRadioStation.m3u.getCurrentStream());
            playCurrentContent();
        }
    }

    /**
     * Implements LaMusicaPlayer method to listen to player errors. When an error happens then
     * resets and starts player with new track/radio station based if a playlist exists or not.
     */
    @Override
    public void onError() {
        handleError();
    }

    /**
     * No-op listener used whenever no client is bound, so every call on mListener needs no null
     * check.
     */
    private static PlayerServiceActionsListener sListener = new PlayerServiceActionsListener() {
        @Override
        public void onBuffering() {}
        @Override
        public void onPlaying() {}
        @Override
        public void onPlayContentStart() {}
        @Override
        public void onPaused() {}
        @Override
        public void onStopped() {}
        @Override
        public void onLikeDislikeTrack(String musicBrainzId, int likeStatus) {}
        @Override
        public void onPlayingNextTrack() {}
        @Override
        public void onShowNonSimulcastCompanionAds() {}
        @Override
        public void onHideNonSimulcastCompanionAds() {}
        @Override
        public void onAddNewTrackToPlaylist(Track track) {}
        @Override
        public void onSetRadio(Radio radioStation) {}
        @Override
        public void onShowCompanionAd(String url) {}
        @Override
        public void onHideCompanionAd() {}
        @Override
        public void onPopulateStationMetadata(Metadata metadata) {}
        @Override
        public void onContentChanged() {}

        @Override
        public void showRateDialog() {

        }

        @Override
        public void onCloseNotification() {

        }

        @Override
        public void onSkipTrackListener(boolean isSkipEnable) {

        }

        @Override
        public void showHideProgressBar(boolean isShow) {

        }

    };

    /**
     * Starts as the no-op listener. setListener and removeListener swap it and record whether a
     * client is bound.
     */
    private PlayerServiceActionsListener mListener = sListener;
    private boolean mIsServiceBounded = false;

    /**
     * Marks the service as bound. onStateChange uses this at track end to decide between asking
     * the UI to show companion ads and advancing directly.
     */
    public void setListener(PlayerServiceActionsListener listener) {
        mListener = listener;
        mIsServiceBounded = true;
    }

    /**
     * Restores the no-op listener, so later callbacks go nowhere and track ends advance without
     * showing ads.
     */
    public void removeListener() {
        mListener = sListener;
        mIsServiceBounded = false;
    }

    /**
     * Callbacks the service sends to the bound UI for playback state, content and station changes,
     * likes, ads, skip limits, the rating dialog and the progress bar.
     */
    public interface PlayerServiceActionsListener {
        void onBuffering();
        void onPlaying();
        void onPlayContentStart();
        void onPaused();
        void onStopped();
        void onLikeDislikeTrack(String musicBrainzId, int likeStatus);
        void onPlayingNextTrack();
        void onShowNonSimulcastCompanionAds();
        void onHideNonSimulcastCompanionAds();
        void onAddNewTrackToPlaylist(Track track);
        void onSetRadio(Radio radioStation);
        void onShowCompanionAd(String url);
        void onHideCompanionAd();
        void onPopulateStationMetadata(Metadata metadata);
        void onContentChanged();
        void showRateDialog();
        void onCloseNotification();
        void onSkipTrackListener(boolean isSkipEnable);
        void showHideProgressBar(boolean isShow);

    }

    @Override
    public void onStateChange(int playerState) {
        // Maps player state codes to actions: 1 calls onBuffering, 3 reports playing, 4 calls
        // onPaused and 5 runs end-of-content handling. Any other code is ignored.
        switch (playerState) {
            case 1:
                mListener.onBuffering();
                break;
            case 3:
                // Each time state 3 is reported, the stored count under this preference key rises
                // by one, such as from 4 to 5.
                int countPlayedTracks = PreferencesUtil.getIntPreference("non_simulcast_companion_ads_played_songs_count", 0);
                countPlayedTracks ++;
                PreferencesUtil.setIntPreference("non_simulcast_companion_ads_played_songs_count", countPlayedTracks);
                if (mIsAboutToPlayNextTrack) {
                    mIsAboutToPlayNextTrack = false;
                    mListener.onPlayingNextTrack();
                } else {
                    mListener.onPlaying();
                }
                break;
            case 4:
                mListener.onPaused();
                break;
            case 5:
                Log.d(TAG, "Stop Step 1" );
                // End in playlist mode. When ads are due, the finished track is reported, then a
                // bound UI is asked to show the ads, or with no one bound the next track plays.
                // Without ads, the companion ads are hidden, the track is reported and the next
                // one starts. Radio mode only reports onStopped.
                if (isPlayingPlaylist()) {
                    Log.d(TAG, "Stop Step 2" );
                    if (AdsManager.shouldShowNonSimulcastCompanionAds()) {
                        Log.d(TAG, "Stop Step 3" );
                        reportSongNaturalEnd();
                        if (mIsServiceBounded) {
                            Log.d(TAG, "Stop Step 4" );
                            mListener.onShowNonSimulcastCompanionAds();
                        } else {
                            Log.d(TAG, "Stop Step 5" );
                            actionPlayNext();
                        }
                    } else {
                        Log.d(TAG, "Stop Step 6" );
                        mListener.onHideNonSimulcastCompanionAds();
                        reportSongNaturalEnd();
                        setNextTrack();
                        mListener.onPlayingNextTrack();
                    }
                } else {
                    Log.d(TAG, "Stop Step 7" );
                    mListener.onStopped();
                }
                // Clears the companion-ad flag on any stop that arrives while it is set, whichever
                // branch ran above.
                if (SingletonAdsManager.getInstance().isPlayingCompanionAds()){
                    Log.d(TAG, "Stop Step 8" );
                    SingletonAdsManager.getInstance().setIsPlayingCompanionAds(false);
                }
                break;
            default:
                break;
        }
    }

    private void reportSongNaturalEnd() {

        // Reports the finished track's position with the reason naturalEnd unless its tracking id
        // is "-1". A generated playlist with a session and a non-empty track id also sends
        // feedback code 1001.
        if (mMusicPlayer != null &&
                mPlaylist != null &&
                mPlaylist.getCurrentTrack() != null &&
                !mPlaylist.getCurrentTrack().getBraraTraTrackingId().equals("-1")) {
            BraraTraReportingService.StartBraraTraReportService(
                    PlayerService.this,
                    mPlaylist.getCurrentTrack().getBraraTraTrackingId(),
                    mMusicPlayer.getCurrentPosition(),
                    "naturalEnd");
        }
        if (mMusicGraphHelper != null && mPlaylist != null &&
                mMusicGraphHelper.getSession() != null &&
                mPlaylist.getCurrentTrack() != null &&
                !TextUtils.isEmpty(mPlaylist.getCurrentTrack().musicGraphTrackId)) {
            MusicGraph.with(PlayerService.this)
                    .feedback(mPlaylist.getCurrentTrack().musicGraphTrackId,
                            mMusicGraphHelper.getSession(),
                            1001);
        }
    }

    /**
     * Requires a non-null mPlaylist. It advances the playlist and loads, plays or skips the new
     * current track.
     */
    private void setNextTrack() {
        mPlaylist.nextTrack();
        fetchPlaylistTrackData();
    }

    /**
     * Applies the station metadata once the buffered audio reaches it.
     *
     * @param metadata
     * @param bufferOffset delay in milliseconds before the metadata is applied
     */
    @Override
    public void onMetadata(final Metadata metadata, long bufferOffset) {
        // The update is applied after bufferOffset milliseconds on the main thread, so it lines up
        // with the buffered audio. Null metadata clears the texts and the companion ad and stores
        // an empty Metadata. Ad metadata from the second update on clears the texts and, while
        // playing, shows or hides the companion ad. Other metadata shows track and artist. The
        // counter then rises, and the listener gets the raw value, which may be null.
        Log.d(TAG, "got Metadata (" + bufferOffset + "): " + metadata);
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "set Metadata");
                if (metadata == null) {
                    String albumArt = null;
                    if (mRadioStation != null) {
                        albumArt = mRadioStation.callsign;
                    }
                    PlayerService.this.newNotification("", "", "", albumArt, "");
                    if (mListener != null) {
                        mListener.onHideCompanionAd();
                    }
                    PlayerService.this.mMetadata = new Metadata();
                } else {
                    PlayerService.this.mMetadata = metadata;
                    // For example, right after a station change the count is 0, so a first update
                    // marked as an ad still shows its track text. The next ad update, at count 1,
                    // clears it.
                    if (metadata.isAd() && mMetadataCount >= METADATA_SKIP_COUNT) {

                        String albumArt = null;
                        if (mRadioStation != null) {
                            albumArt = mRadioStation.callsign;
                        }
                        PlayerService.this.newNotification("", "", "", albumArt, "");

                        if (isPlayingContent()) {
                            Log.d(PlayerFragment.class.getSimpleName().toString(), "was playing and ad appears");
                            if(metadata.isHasAdUrl()) {
                                mListener.onShowCompanionAd(metadata.getAdUrl());
                            } else {
                                mListener.onHideCompanionAd();
                            }
                        }
                    } else {
                        String albumArt = null;
                        if (mRadioStation != null) {
                            albumArt = mRadioStation.callsign;
                        }
                        // The artist id fills the last parameter when the metadata has one,
                        // otherwise an empty string.
                        PlayerService.this.newNotification(metadata.getTrack(), metadata.getArtist(), "", albumArt, metadata.isHasArtistId() ? metadata.getArtistId() : "");
                        mListener.onHideCompanionAd();
                    }
                }
                mMetadataCount++;
                mListener.onPopulateStationMetadata(metadata);
            }
        }, bufferOffset);
    }

    /* ---------------Getters & Setters -------------*/

    /**
     * Returns true if Service is currently playing a playlist
     * @return true if Service is currently playing a playlist if not returns false
     */
    public boolean isPlayingPlaylist() {
        return mPlaylist != null;
    }

    /**
     * Returns if playlist attached to having id.
     * @return if playlist attached to having id.
     */
    public boolean playlistHasId() {
        // Without a playlist this is false rather than a call on null.
        return isPlayingPlaylist() ? mPlaylist.hasId() : false;
    }

    /**
     * Returns current playlist, null if not playing playlist
     * @return current playlist
     */
    public Playlist getPlaylist() {
        return mPlaylist;
    }

    /**
     * Returns current track from playlist, null if not playing playlist
     * @return current playing track
     */
    public Track getCurrentTrack() {
        return isPlayingPlaylist() ? mPlaylist.getCurrentTrack() : null;
    }

    public Metadata getCurrentMetadata() {
        // Returns metadata only in radio mode and null in playlist mode.
        return isSimulcastPlayer() ? mMetadata : null;
    }

    /**
     * Counts played content and asks for an app rating once the limit is passed
     */
    private void addToListenStations() {
        // Counting stops once the completion flag or the rated flag is set. Worked through: the
        // stored value goes from 0 to 6 over six calls, and the seventh call sees 6, sets
        // player_completed_time and asks the listener to show the rating dialog.
        if (!PreferencesUtil.getBooleanPreference("player_completed_time", false) && !PreferencesUtil.getBooleanPreference("app_rated", false)) {
            if (PreferencesUtil.getIntPreference("track_five_played_rate_app", 0) <= MAX_PLAYED_STATIONS_APP_RATE) {
                PreferencesUtil.setIntPreference("track_five_played_rate_app", PreferencesUtil.getIntPreference("track_five_played_rate_app", 0) + 1);
            } else {
                PreferencesUtil.setBooleanPreference("player_completed_time", true);
                mListener.showRateDialog();
            }
        }
    }

    /*---------------- Notification features ----------------*/

    /**
     * Create a new notification
     *
     * @param songName
     * @param artistName
     * @param albumName
     * @param albumArt
     */
    @SuppressLint("NewApi")
    private void newNotification(final String songName, final String artistName, final String albumName, final String albumArt, final String musicBrainzId) {
        // Tapping the notification opens MainActivity with this action so it can show the player.
        Intent callIntent = new Intent(this, MainActivity.class);
        callIntent.setAction("action.show_player_fragment");
        // One RemoteViews for each surface: the collapsed notification, the expanded notification
        // and the home-screen widget. Each gets the same button states and texts below.
        final RemoteViews simpleContentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.player_notification);
        final RemoteViews expandedView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.player_big_notification);
        final RemoteViews widgetView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.la_musica_widget);

        setListeners(simpleContentView);
        setListeners(expandedView);
        // After onDestroy the widget buttons are given null handlers, so tapping them fires
        // nothing.
        if (!removeWidgetListeners) {
            setListeners(widgetView);
        } else {
            widgetView.setOnClickPendingIntent(R.id.notification_btn_pause, null);
            widgetView.setOnClickPendingIntent(R.id.notification_btn_next, null);
            widgetView.setOnClickPendingIntent(R.id.notification_btn_play, null);
            widgetView.setOnClickPendingIntent(R.id.notification_btn_scan, null);
        }

        // Builds the base notification with high priority. The custom views are attached directly
        // to its fields below.
        final Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.ic_sbs_48)
                .setContentTitle(songName)
                .build();

        notification.contentView = simpleContentView;

        if (CompatibilityUtils.currentVersionSupportBigNotification()) {
            notification.bigContentView = expandedView;
            // Like state for the expanded view: 100 shows only dislike, 101 shows only like and
            // 102 hides both. When the current track belongs to a generated playlist with a
            // session, 100 sends feedback 1003 and 101 sends 1004.
            TrackLikeHelper.hasUserLikeOrDislikeTrack((LaMusicaApplication) getApplication(),
                    isSimulcastPlayer() ? getCurrentMetadata() : getCurrentTrack(), new TrackLikeHelper.LikedCallback() {
                        @Override
                        public void done(int likedStatus) {
                            switch (likedStatus) {
                                case 100:
                                    notification.bigContentView.setViewVisibility(R.id.notification_btn_like, View.GONE);
                                    notification.bigContentView.setViewVisibility(R.id.notification_btn_dislike, View.VISIBLE);
                                    if (getCurrentTrack() != null && mMusicGraphHelper != null && mMusicGraphHelper.getSession() != null) {
                                        final Track track = getCurrentTrack();
                                        MusicGraph.with(getApplication())
                                                .feedback(track.musicGraphTrackId, mMusicGraphHelper.getSession(),
                                                        1003);
                                    }
                                    break;
                                case 101:
                                    notification.bigContentView.setViewVisibility(R.id.notification_btn_like, View.VISIBLE);
                                    notification.bigContentView.setViewVisibility(R.id.notification_btn_dislike, View.GONE);
                                    if (getCurrentTrack() != null && mMusicGraphHelper != null && mMusicGraphHelper.getSession() != null) {
                                        final Track track = getCurrentTrack();
                                        MusicGraph.with(getApplication())
                                                .feedback(track.musicGraphTrackId, mMusicGraphHelper.getSession(),
                                                        1004);
                                    }
                                    break;
                                case 102:
                                    notification.bigContentView.setViewVisibility(R.id.notification_btn_like, View.GONE);
                                    notification.bigContentView.setViewVisibility(R.id.notification_btn_dislike, View.GONE);
                                    break;
                            }
                        }
                    });
        }

        final Runnable myRunnable;

        // Stays 0 in playlist mode, where the album art URL is loaded instead of a drawable.
        int logoResourceId = 0;

        // Radio mode swaps the next button for scan on all three surfaces. Playlist mode does the
        // reverse.
        if (isSimulcastPlayer()) {
            logoResourceId = ImageUtils.getResourceId(albumArt + "_logo", getApplicationContext());
            notification.contentView.setViewVisibility(R.id.notification_btn_next, View.GONE);
            notification.contentView.setViewVisibility(R.id.notification_btn_scan, View.VISIBLE);

            widgetView.setViewVisibility(R.id.notification_btn_next, View.GONE);
            widgetView.setViewVisibility(R.id.notification_btn_scan, View.VISIBLE);

            if (CompatibilityUtils.currentVersionSupportBigNotification()) {
                notification.bigContentView.setViewVisibility(R.id.notification_btn_next, View.GONE);
                notification.bigContentView.setViewVisibility(R.id.notification_btn_scan, View.VISIBLE);
            }

        } else {
            notification.contentView.setViewVisibility(R.id.notification_btn_scan, View.GONE);
            notification.contentView.setViewVisibility(R.id.notification_btn_next, View.VISIBLE);

            widgetView.setViewVisibility(R.id.notification_btn_next, View.VISIBLE);
            widgetView.setViewVisibility(R.id.notification_btn_scan, View.GONE);

            if (CompatibilityUtils.currentVersionSupportBigNotification()) {
                notification.bigContentView.setViewVisibility(R.id.notification_btn_scan, View.GONE);
                notification.bigContentView.setViewVisibility(R.id.notification_btn_next, View.VISIBLE);
            }

        }
        final int logoResource = logoResourceId;

        myRunnable = new Runnable() {
            @Override
            public void run() {
                // A null album art string becomes empty before the current song values are
                // recorded as Crashlytics keys, ahead of the image loads.
                String albumURL = albumArt;
                if (albumURL == null) {
                    albumURL = "";
                }
                Crashlytics.setString("issue159_albumURL", albumURL);
                Crashlytics.setString("issue159_songName", songName);
                Crashlytics.setString("issue159_artistName", artistName);
                Crashlytics.setString("issue159_musicBrainzId", musicBrainzId);

                // Each load fills the album image in one view and reposts the notification under
                // NOTIFICATION_ID once the bitmap arrives. The placeholder shows until then. In
                // radio mode the source is the logo resource id, otherwise the URL.
                Glide.with(getApplicationContext())
                        .asBitmap().load(isSimulcastPlayer() ? logoResource : albumURL)
                        .placeholder(R.drawable.ic_placeholder)
                        .into(new NotificationTarget(
                                getApplicationContext(),
                                R.id.imageViewAlbumArt,
                                simpleContentView,
                                notification, NOTIFICATION_ID));

                Glide.with(getApplicationContext())
                        .asBitmap().load(isSimulcastPlayer() ? logoResource : albumURL)
                        .placeholder(R.drawable.ic_placeholder)
                        .into(new NotificationTarget(
                                getApplicationContext(),
                                R.id.imageViewAlbumArt,
                                widgetView,
                                notification, NOTIFICATION_ID));

                if (CompatibilityUtils.currentVersionSupportBigNotification()) {
                    Glide.with(getApplicationContext())
                            .asBitmap().load(isSimulcastPlayer() ? logoResource : albumURL)
                            .placeholder(R.drawable.ic_placeholder)
                            .into(new NotificationTarget(
                                    getApplicationContext(),
                                    R.id.imageViewAlbumArt,
                                    expandedView,
                                    notification, NOTIFICATION_ID));
                }
            }
        };
        // Posted rather than run inline, so the images load after this method has already started
        // the foreground notification.
        mMainHandler.post(myRunnable);

        // The visible button shows the action a tap will take: play while stopped, pause while
        // playing.
        if (!isPlayingContent()) {
            notification.contentView.setViewVisibility(R.id.notification_btn_pause, View.GONE);
            notification.contentView.setViewVisibility(R.id.notification_btn_play, View.VISIBLE);

            widgetView.setViewVisibility(R.id.notification_btn_pause, View.GONE);
            widgetView.setViewVisibility(R.id.notification_btn_play, View.VISIBLE);

            if (CompatibilityUtils.currentVersionSupportBigNotification()) {
                notification.bigContentView.setViewVisibility(R.id.notification_btn_pause, View.GONE);
                notification.bigContentView.setViewVisibility(R.id.notification_btn_play, View.VISIBLE);
            }

        } else {
            notification.contentView.setViewVisibility(R.id.notification_btn_pause, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.notification_btn_play, View.GONE);

            widgetView.setViewVisibility(R.id.notification_btn_pause, View.VISIBLE);
            widgetView.setViewVisibility(R.id.notification_btn_play, View.GONE);

            if (CompatibilityUtils.currentVersionSupportBigNotification()) {
                notification.bigContentView.setViewVisibility(R.id.notification_btn_pause, View.VISIBLE);
                notification.bigContentView.setViewVisibility(R.id.notification_btn_play, View.GONE);
            }
        }

        // The tap intent carries the station in radio mode and the helper otherwise. The playlist
        // and song texts are added either way.
        if (isSimulcastPlayer()) {
            callIntent.putExtra(KEY_CURRENT_PLAYING_RADIO, mRadioStation);
        } else {
            callIntent.putExtra(KEY_CURRENT_PLAYING_MUSIC_GRAPH, mMusicGraphHelper);
        }

        callIntent.putExtra(KEY_CURRENT_PLAYING_SONG_NAME, songName);
        callIntent.putExtra(KEY_CURRENT_PLAYING_SONG_ALBUM_NAME, albumName);
        callIntent.putExtra(KEY_CURRENT_PLAYING_SONG_ARTIST_NAME, artistName);
        callIntent.putExtra(KEY_CURRENT_PLAYING_SONG_ALBUM_ART, albumArt);
        callIntent.putExtra(KEY_CURRENT_PLAYING_PLAYLIST, mPlaylist);

        // Request code 1 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras on each rebuild, so a tap opens what is playing now.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, callIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        simpleContentView.setOnClickPendingIntent(R.id.notification_main_content, pendingIntent);
        expandedView.setOnClickPendingIntent(R.id.big_notification_main_content, pendingIntent);
        notification.contentView.setTextViewText(R.id.textSongName, songName);
        notification.contentView.setTextViewText(R.id.textSongArtist, artistName);
        notification.contentView.setTextViewText(R.id.textAlbumName, albumName);

        widgetView.setTextViewText(R.id.textSongName, songName);
        widgetView.setTextViewText(R.id.textSongArtist, artistName);
        widgetView.setTextViewText(R.id.textAlbumName, albumName);


        // The else belongs to the inner if. In radio mode neither branch runs, and the scan layout
        // set above is kept.
        if (!isSimulcastPlayer())
            if (!canSkip) {
                simpleContentView.setViewVisibility(R.id.notification_btn_next, View.GONE);
                expandedView.setViewVisibility(R.id.notification_btn_next, View.GONE);
                widgetView.setViewVisibility(R.id.notification_btn_next, View.GONE);
                simpleContentView.setViewVisibility(R.id.notification_btn_next_block, View.VISIBLE);
                expandedView.setViewVisibility(R.id.notification_btn_next_block, View.VISIBLE);
                widgetView.setViewVisibility(R.id.notification_btn_next_block, View.VISIBLE);
            } else {
                simpleContentView.setViewVisibility(R.id.notification_btn_next, View.VISIBLE);
                expandedView.setViewVisibility(R.id.notification_btn_next, View.VISIBLE);
                widgetView.setViewVisibility(R.id.notification_btn_next, View.VISIBLE);

                simpleContentView.setViewVisibility(R.id.notification_btn_next_block, View.GONE);
                expandedView.setViewVisibility(R.id.notification_btn_next_block, View.GONE);
                widgetView.setViewVisibility(R.id.notification_btn_next_block, View.GONE);

            }


        if (CompatibilityUtils.currentVersionSupportBigNotification()) {
            notification.bigContentView.setTextViewText(R.id.textSongName, songName);
            notification.bigContentView.setTextViewText(R.id.textSongArtist, artistName);
            notification.bigContentView.setTextViewText(R.id.textAlbumName, albumName);
        }

        // The ongoing flag keeps the notification from being swiped away. startForeground posts or
        // replaces it under NOTIFICATION_ID, and the widget receives the same contents.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        startForeground(NOTIFICATION_ID, notification);
        LaMusicaWidget.pushWidgetUpdate(getApplicationContext(), widgetView);
    }

    /**
     * Each button fires a broadcast with its own action. Intents with different actions count as
     * different, so all can share request code 0 without overwriting each other. The container
     * areas choose scan or next by mode, and pause or play by the current state, so views must be
     * rebuilt after state changes.
     */
    public void setListeners(RemoteViews view) {
        /* Broadcast intents fired by the notification and widget buttons */
        Intent delete = new Intent("com.raltalin.lamusica.delete");
        Intent pause = new Intent("com.raltalin.lamusica.pause");
        Intent next = new Intent("com.raltalin.lamusica.next");
        Intent play = new Intent("com.raltalin.lamusica.play");
        Intent scan = new Intent("com.raltalin.lamusica.scan");
        Intent like = new Intent("com.raltalin.lamusica.like");
        Intent dislike = new Intent("com.raltalin.lamusica.dislike");
        PendingIntent pDelete = PendingIntent.getBroadcast(getApplicationContext(), 0, delete, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.notification_btn_delete, pDelete);
        PendingIntent pPause = PendingIntent.getBroadcast(getApplicationContext(), 0, pause, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.notification_btn_pause, pPause);
        PendingIntent pNext = PendingIntent.getBroadcast(getApplicationContext(), 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.notification_btn_next, pNext);
        PendingIntent pPlay = PendingIntent.getBroadcast(getApplicationContext(), 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.notification_btn_play, pPlay);
        PendingIntent pScan = PendingIntent.getBroadcast(getApplicationContext(), 0, scan, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.notification_btn_scan, pScan);

        if (isSimulcastPlayer()) {
            view.setOnClickPendingIntent(R.id.next_scan_container, pScan);
        } else {
            view.setOnClickPendingIntent(R.id.next_scan_container, pNext);
        }

        if (isPlayingContent()) {
            view.setOnClickPendingIntent(R.id.play_pause_container, pPause);
        } else {
            view.setOnClickPendingIntent(R.id.play_pause_container, pPlay);
        }

        PendingIntent pLike = PendingIntent.getBroadcast(getApplicationContext(), 0, like, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.thumbs_up_container, pLike);
        view.setOnClickPendingIntent(R.id.notification_btn_like, pLike);
        view.setOnClickPendingIntent(R.id.notification_btn_like_not_fill, pLike);
        PendingIntent pDislike = PendingIntent.getBroadcast(getApplicationContext(), 0, dislike, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.thumbs_down_container, pDislike);
        view.setOnClickPendingIntent(R.id.notification_btn_dislike, pDislike);
        view.setOnClickPendingIntent(R.id.notification_btn_dislike_not_fill, pDislike);
    }

    /**
     * Radio mode is defined only by a current station being set.
     */
    private boolean isSimulcastPlayer() {
        return mRadioStation != null;
    }

    public Radio getCurrentRadioStation() {
        return mRadioStation;
    }

    public ExploreBase getCurrentExploreItem() {
        return mCurrentExplore;
    }

    public String getCurrentMixState() {
        return mCurrentMixState;
    }

    public MusicGraphHelper getMusicGraphHelper() {
        return mMusicGraphHelper;
    }

    public AlgorithmicStation getAlgorithmicStation() {
        return mAlgorithmicStation;
    }

    public boolean isPlayingContent() {
        // Reports false once the player has been released and nulled.
        return mMusicPlayer != null ?  mMusicPlayer.isPlaying() : false;
    }

    public long getTrackDuration() {
        return mMusicPlayer.getTrackDuration();
    }

    public long getTrackProgress() {
        return mMusicPlayer.getTrackCurrentPosition();
    }

    /**
     * Pauses playback when the headset is unplugged or a bluetooth device disconnects.
     */
    private class AudioBroadcastReceiver extends BroadcastReceiver {

        /**
         * Registers the instance stored in audioBroadcastReceiver for headset plug changes and two
         * Bluetooth ACL disconnect actions, one filter each.
         */
        public void registerReceivers() {
            IntentFilter iHeadset = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            IntentFilter iBTDisReq = new IntentFilter("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
            IntentFilter iBTDisged = new IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED");

            PlayerService.this.registerReceiver(audioBroadcastReceiver, iHeadset);
            PlayerService.this.registerReceiver(audioBroadcastReceiver, iBTDisReq);
            PlayerService.this.registerReceiver(audioBroadcastReceiver, iBTDisged);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Headset state 0 pauses playback. State 1 is only logged, and any other value is
            // ignored.
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        Log.d(TAG, "Headset is unplugged");
                        pauseRadio();
                        break;
                    case 1:
                        Log.d(TAG, "Headset is plugged");
                        break;
                    default:
                        break;
                }
            }

            // Both a requested and a completed Bluetooth disconnect pause playback the same way as
            // unplugging a headset.
            if (intent.getAction().equals("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED")
                    || intent.getAction().equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
                Log.d(TAG, "Bluetooth is Disconnected/Disconnecting");
                pauseRadio();
            }
        }
    };

    /**
     * Handles hardware media keys by sending commands to this service through startService. They
     * therefore follow the same onStartCommand path as notification buttons.
     */
    private final MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent intent) {
            String intentAction = intent.getAction();

            if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                if (event == null) {
                    return super.onMediaButtonEvent(intent);
                }

                int keycode = event.getKeyCode();
                int action = event.getAction();

                // Only the first key-down acts, so held keys and key-ups do not repeat the
                // command.
                if (event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN) {
                    switch (keycode) {
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            // Next and play clear paused before sending their command so
                            // playCurrentContent will start. Pause sets the flag ahead of its
                            // command.
                            paused = false;
                            Log.d(TAG, "KEYCODE_MEDIA_NEXT");
                            getApplicationContext().startService(PlayerService.getServiceIntent(getApplicationContext(), PlayerService.ACTION_PLAY_SKIP_AND_NEXT));
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            paused = false;
                            Log.d(TAG, "KEYCODE_MEDIA_PLAY");
                            getApplicationContext().startService(PlayerService.getServiceIntent(getApplicationContext(), PlayerService.ACTION_PLAY));
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            paused = true;
                            Log.d(TAG, "KEYCODE_MEDIA_PAUSE");
                            getApplicationContext().startService(PlayerService.getServiceIntent(getApplicationContext(), PlayerService.ACTION_PAUSE));
                            break;
                    }
                }
            }

            // The base handling still runs for every intent, including those handled above.
            return super.onMediaButtonEvent(intent);
        }
    };
}
