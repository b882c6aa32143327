/*
 * Keeps process-wide state: onCreate stores the instance behind get(), readies PreferencesUtil and
 * records the screen size in static fields. The Retrofit 1 clients are built lazily by their
 * getters, each from a host() endpoint, and then reused. The companion-ads gateway client takes
 * its URL from the AppConfig if one is set by its first use. User data and AppConfig are only held
 * here and set from outside; incrementInteractionCounter and getAbacasatGatewayApiUrl read the
 * config. The nested ComScore passes the player state to comScore while the app is in the
 * background.
 */
package com.raltalin.lamusica;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.comscore.analytics.comScore;
import com.raltalin.lamusica.api.AbacastGatewayApi;
import com.raltalin.lamusica.api.ContestApi;
import com.raltalin.lamusica.api.FavoritingApi;
import com.raltalin.lamusica.api.LaMusicaApi;
import com.raltalin.lamusica.api.MusicGraphApi;
import com.raltalin.lamusica.api.VideoApi;
import com.raltalin.lamusica.model.AppConfig;
import com.raltalin.lamusica.model.userdata.UserData;
import com.raltalin.lamusica.network.stations.CreatedStations;
import com.raltalin.lamusica.storage.RecentManager;
import com.raltalin.lamusica.util.LocaleUtil;
import com.raltalin.lamusica.util.PreferencesUtil;

import retrofit.RestAdapter;

/**
 * The older version's Application: it builds the Retrofit 1 APIs and holds the user and config
 * data. The running app's Application is LaMusicaApp; this one runs only where it is named as the
 * application. Each host is a setting of the app's own (a system property), defaulting to the
 * host the older code names.
 */
public class LaMusicaApplication extends Application {

    /**
     * Set only in onCreate, so later rotations or size changes leave these values as they were.
     */
    public static int sDeviceWidth;
    public static int sDeviceHeight;

    /**
     * Set in onCreate; get() returns null before that.
     */
    private static LaMusicaApplication sInstance;

    private LaMusicaApi mLaMusicaApi;
    private VideoApi mVideoApi;
    private FavoritingApi mFavoritingApi;
    private MusicGraphApi mMusicGraphApi;
    private ContestApi mContestApi;
    private AbacastGatewayApi mAbacastGatewayApi;
    private UserData mUserData;
    private AppConfig mAppConfig;
    private CreatedStations mCreatedStations;
    private RecentManager mRecentManager;
    /**
     * Created along with the application object, so unlike the API clients it needs no null check.
     */
    private final ComScore mComScore = new ComScore();
    /**
     * Interactions counted since incrementInteractionCounter last returned true; held only in
     * memory, so it starts at zero again with each process.
     */
    private int mInteractions;

    public static LaMusicaApplication get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so anything called later in onCreate can already reach the instance
        // through get().
        sInstance = this;
        PreferencesUtil.init(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        sDeviceWidth = metrics.widthPixels;
        sDeviceHeight = metrics.heightPixels;
    }

    /**
     * Returns the system property named setting, or host when that property is unset; e.g. with no
     * "lamusica.api_host" property the content clients use the default URL passed at their call.
     */
    static String host(String setting, String host) {
        return System.getProperty(setting, host);
    }

    /**
     * Builds a new RestAdapter on each call, so every API client has its own adapter.
     */
    private static <T> T build(String endpoint, Class<T> api) {
        return new RestAdapter.Builder().setEndpoint(endpoint).build().create(api);
    }

    public static boolean isEnglish() {
        // Every language value from LocaleUtil other than 1 counts as English.
        return LocaleUtil.getDeviceLanguage() != 1;
    }

    public static boolean isLowRamDevice(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager counts as not low-RAM, here and in isLowMemoryDevice.
        return manager != null && manager.isLowRamDevice();
    }

    public boolean isLowMemoryDevice() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass gives the per-app heap limit in megabytes; exactly 64 already counts as
        // low memory.
        return manager != null && manager.getMemoryClass() <= 64;
    }

    /**
     * The host setting is read only on the first call, so changing the property later does not
     * affect a client already built.
     */
    public LaMusicaApi getLaMusicaApi() {
        if (mLaMusicaApi == null)
            mLaMusicaApi = build(host("lamusica.api_host", "https://api.radio-app.example/"), LaMusicaApi.class);
        return mLaMusicaApi;
    }

    /**
     * Uses the same host setting as getLaMusicaApi, but gets its own adapter and client.
     */
    public VideoApi getVideoApi() {
        if (mVideoApi == null)
            mVideoApi = build(host("lamusica.api_host", "https://api.radio-app.example/"), VideoApi.class);
        return mVideoApi;
    }

    public ContestApi getContestApi() {
        if (mContestApi == null)
            mContestApi = build(host("lamusica.api_host", "https://api.radio-app.example/"), ContestApi.class);
        return mContestApi;
    }

    public FavoritingApi getFavoritingApi() {
        if (mFavoritingApi == null)
            mFavoritingApi = build(host("lamusica.rec_engine_host", "https://rec-engine.music-service.example/"), FavoritingApi.class);
        return mFavoritingApi;
    }

    public MusicGraphApi getMusicGraphApi() {
        if (mMusicGraphApi == null)
            mMusicGraphApi = build(host("lamusica.musicgraph_host", "https://api.musicgraph.example/"), MusicGraphApi.class);
        return mMusicGraphApi;
    }

    public AbacastGatewayApi getAbacastGatewayApi() {
        // The URL is chosen at first use: an AppConfig set after that call does not change this
        // client.
        if (mAbacastGatewayApi == null)
            mAbacastGatewayApi = build(getAbacasatGatewayApiUrl(), AbacastGatewayApi.class);
        return mAbacastGatewayApi;
    }

    /**
     * The companion ads' base URL: the app config's, else the gateway host's setting.
     */
    public String getAbacasatGatewayApiUrl() {
        // An empty companions URL in the config counts as none and falls back to the host setting.
        if (mAppConfig != null && mAppConfig.getCompanionsAdsBaseURL() != null
                && !mAppConfig.getCompanionsAdsBaseURL().isEmpty())
            return mAppConfig.getCompanionsAdsBaseURL();
        return host("lamusica.abacast_host", "https://gateway.abacast.example/");
    }

    public UserData getUserData() {
        return mUserData;
    }

    public void setUserData(UserData userData) {
        mUserData = userData;
    }

    public AppConfig getAppConfig() {
        return mAppConfig;
    }

    public void setAppConfig(AppConfig appConfig) {
        mAppConfig = appConfig;
    }

    /**
     * Created on first request and reused afterwards; getRecentManager does the same, giving
     * RecentManager this application as its context.
     */
    public CreatedStations getCreatedStationsData() {
        if (mCreatedStations == null)
            mCreatedStations = new CreatedStations();
        return mCreatedStations;
    }

    public RecentManager getRecentManager() {
        if (mRecentManager == null)
            mRecentManager = new RecentManager(this);
        return mRecentManager;
    }

    /**
     * The version of the APK expansion files: the app's version code.
     */
    public int getLastExpansionUpdateVersion() {
        try {
            // Any failure in looking up the package gives 0.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public ComScore getComScore() {
        return mComScore;
    }

    /**
     * Tells comScore whether the user is active (audio plays) while the app is in the background,
     * from start() (the app leaves the foreground) until cancel() (it comes back).
     */
    public static class ComScore {
        /**
         * The player state value reported as active; every other value reports inactive.
         */
        private static final int PLAYING = 2;
        private int mPlayerState;
        private boolean mInBackground;

        /**
         * Reports only while in the background; in the foreground the state is just stored until
         * the next start().
         */
        public synchronized void setPlayerState(int playerState) {
            mPlayerState = playerState;
            if (mInBackground) report();
        }

        public synchronized void start() {
            mInBackground = true;
            report();
        }

        /**
         * Sends nothing to comScore; it only stops later setPlayerState calls from reporting.
         */
        public synchronized void cancel() {
            mInBackground = false;
        }

        private void report() {
            if (mPlayerState == PLAYING) comScore.onUxActive();
            else comScore.onUxInactive();
        }
    }

    /**
     * Counts one user interaction; true, and the count starts again, when it reaches the limit
     * that the app config sets for this user: heavy, light or new, by how often the app opened.
     */
    public boolean incrementInteractionCounter() {
        // Without an AppConfig nothing is counted and the counter stays as it was.
        if (mAppConfig == null) return false;
        int opens = PreferencesUtil.getIntPreference(PreferencesUtil.PREF_NUMBER_OPENS, 0);
        // The heavy threshold is checked first, so a count of opens at or above both thresholds
        // picks the heavy limit; e.g. heavyUser 20, lightUser 5 and 7 opens pick the light limit.
        int limit = opens >= mAppConfig.getHeavyUser() ? mAppConfig.getHeavyInteractions()
                : opens >= mAppConfig.getLightUser() ? mAppConfig.getLightInteractions()
                : mAppConfig.getNewInteractions();
        // A limit of zero or less never fires and, by short-circuit, leaves the count unchanged;
        // with a limit of 3 the third call returns true and the count resets to 0.
        if (limit <= 0 || ++mInteractions < limit) return false;
        mInteractions = 0;
        return true;
    }

    public boolean userAlreadyDidFirstLike() {
        // Both first-like and first-dislike read preference flags that default to false, so a user
        // with no stored flag counts as not having done either.
        return PreferencesUtil.getBooleanPreference(PreferencesUtil.PREF_TRACK_FIRST_LIKE, false);
    }

    public boolean userAlreadyDidFirstDislike() {
        return PreferencesUtil.getBooleanPreference(PreferencesUtil.PREF_TRACK_FIRST_DISLIKE, false);
    }
}
