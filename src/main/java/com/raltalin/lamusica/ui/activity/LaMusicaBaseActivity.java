/*
 * Shared base for the app's activities: it wraps the context for custom fonts, binds the toolbar
 * views after setContentView, and keeps a loading dialog and a touch gesture tracker that are
 * created in onCreate. Between onResume and onPause it registers a connectivity receiver that
 * updates mNetworkAvailable, shows a no-connection fragment in a container chosen by the subclass,
 * and on reconnection either refetches the app config or reruns onAppConfigLoaded.
 * onAppConfigLoaded fetches recent videos and categories into the shared VideoDataContainer and
 * shows the main pager. It may then open a pending video deep link, the tutorial, a
 * push-notification dialog or the fragment saved in shared preferences.
 */
package com.raltalin.lamusica.ui.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityManagerCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.comscore.analytics.comScore;
import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.loader.AppConfigLoader;
import com.raltalin.lamusica.model.AppConfig;
import com.raltalin.lamusica.model.BaseImage;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.contest.ContestData;
import com.raltalin.lamusica.model.video.Category;
import com.raltalin.lamusica.model.video.CategoryListResponse;
import com.raltalin.lamusica.model.video.VideoData;
import com.raltalin.lamusica.model.video.VideoListResponse;
import com.raltalin.lamusica.model.videodata.CategoryData;
import com.raltalin.lamusica.model.videodata.VideoDataContainer;
import com.raltalin.lamusica.network.UserHelper;
import com.raltalin.lamusica.service.PlayerService;
import com.raltalin.lamusica.ui.fragment.BrandPagerFragment;
import com.raltalin.lamusica.ui.fragment.NoConnectionFragment;
import com.raltalin.lamusica.ui.fragment.dialog.NetworkDialogFragment;
import com.raltalin.lamusica.ui.fragment.pager.explore.ExplorePagerFragment;
import com.raltalin.lamusica.ui.fragment.pager.mi.MiStationsPagerFragment;
import com.raltalin.lamusica.ui.fragment.pager.video.DiscoverVideoPagerFragment;
import com.raltalin.lamusica.util.MusicGraph;
import com.raltalin.lamusica.util.Navigator;
import com.raltalin.lamusica.util.ToolbarUtil;
import com.raltalin.lamusica.util.WindowUtil;
import com.raltalin.lamusica.util.deeplinking.DeepLinkingUtil;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements AppConfigLoader.AppConfigListener so the activity itself can be passed as the
 * listener to AppConfigLoader.fetch when the network comes back. Subclasses customise it through
 * getNoConnectionFragmentViewContainer, trackUserInteraction, onInteractionLimitReached and
 * handleDeepLinking.
 */
public abstract class LaMusicaBaseActivity extends AppCompatActivity implements AppConfigLoader.AppConfigListener {

    /**
     * Starts as true, so before the first connectivity broadcast arrives the activity treats the
     * network as available. Only the receiver built in onResume changes it.
     */
    private boolean mNetworkAvailable = true;

    protected Toolbar mActionBar;
    protected TextView mActionBarTitle;

    protected View mToolbarGradient;
    protected View mNavSystemBarGradient;

    private MaterialDialog mProgressDialog;
    private GestureDetectorCompat mDetector;

    /**
     * Sentinel matching the -1 returned by the default getNoConnectionFragmentViewContainer; when
     * seen, the no-connection fragment is not shown but mNetworkAvailable still becomes false.
     */
    private static final int NO_NETWORK_INVALID_VIEW = -1;
    /**
     * A new receiver is created on every onResume and unregistered in onPause, so each resumed
     * period has its own instance.
     */
    private BroadcastReceiver mNetworkReceiver;
    /**
     * Static, so one value is shared by every instance of every subclass; onAppConfigLoaded reads
     * it to decide whether to restore the last saved fragment.
     */
    public static boolean hasRequestDeepLink =false;

    /**
     * Intent extra keys read for the push-notification dialog; the PROMO_MESSAGE key is also
     * reused as the extra name on the WebViewActivity intent.
     */
    final String mPROMO_MESSAGE = "PROMO_MESSAGE";
    final String mNOTIF_MESSAGE = "NOTIF_MESSAGE";
    final String mNOTIF_TITLE = "NOTIF_TITLE";
    final String mEXTRA_HAS_EXTRAS = "EXTRA_HAS_EXTRAS";
    final String mPROMO_TITLE = "PROMO_TITLE";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before the activity inflates anything lets Calligraphy apply
        // its fonts to every view this activity creates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Both lookups run after inflation and return null when the layout lacks the id; later
        // code null-checks the gradients and the toolbar.
        mActionBar = (Toolbar) findViewById(R.id.toolbar);
        mToolbarGradient = findViewById(R.id.toolbar_gradient);

        //Show the navigation bar gradient only when the device has a navigation bar
        if (WindowUtil.getNavigationBarHeight(this) > 0) {
            // Looked up only when a navigation bar exists, so on devices without one this field
            // stays null and hideSystemUI/showSystemUI skip it.
            mNavSystemBarGradient = findViewById(R.id.nav_system_bar_gradient);
            if (mNavSystemBarGradient != null) {
                mNavSystemBarGradient.setVisibility(View.VISIBLE);
            }
        }

        if (mActionBar != null) {
            // setSupportActionBar throws if the window already has a platform action bar; any such
            // failure is dropped here, which also leaves mActionBarTitle unset.
            try {
                setSupportActionBar(mActionBar);
                mActionBarTitle = (TextView) mActionBar.findViewById(R.id.action_bar_title);
            } catch (Throwable ignored) {
            }
        }
    }
    /**
     * Overload taking a String that writes into the custom title TextView rather than the action
     * bar's own title. It requires setContentView to have found action_bar_title.
     */
    public void setTitle(String title) {
        mActionBarTitle.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once per activity as an indeterminate spinner (progress(true, 0)) and not shown
        // yet; showProgressDialog and setProgressDialogCancelable reuse this single instance.
        mProgressDialog = new MaterialDialog.Builder(this)
                .content(R.string.loading_song)
                .progress(true, 0)
                .backgroundColorRes(android.R.color.black)
                .widgetColorRes(R.color.lamusica_red)
                .contentColorRes(android.R.color.white)
                .build();

        //InteractionTracker Initialization
        mDetector = new GestureDetectorCompat(this, new TrackGestureListener());

        // Makes the status and navigation bars translucent, which is why the toolbar and nav-bar
        // gradient views are drawn behind them.
        WindowUtil.with(this).enableTranslucentNavStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with comScore.onExitForeground and getComScore().start() in onPause: resuming
        // cancels what pausing started.
        comScore.onEnterForeground();
        LaMusicaApplication.get().getComScore().cancel();

        // Starts PlayerService with the intent from getService using argument 1; onPause sends the
        // same call with 0.
        startService(PlayerService.getService(this, 1));

        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver normally runs once right
        // after registration with the current network state, not only on later changes.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        mNetworkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // The device counts as online if either Wi-Fi or mobile is connected. For example,
                // with Wi-Fi off and mobile connected, isWifiConn is false and isMobileConn is
                // true, so the else branch runs.
                ConnectivityManager connMgr = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // The WIFI NetworkInfo is dereferenced without a null check, while the MOBILE one
                // below is checked. If the MOBILE info is null, mobile counts as not connected.
                boolean isWifiConn = networkInfo.isConnected();
                networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                {
                    boolean isMobileConn = networkInfo != null && networkInfo.isConnected();
                    if (!isWifiConn && !isMobileConn) {
                        // Offline: the flag is cleared before asking the subclass for a container,
                        // so isNetworkAvailable reports false even in activities that show no
                        // fragment.
                        mNetworkAvailable = false;

                          //Show No Network Fragment
                        int viewId = getNoConnectionFragmentViewContainer();
                        if (viewId != NO_NETWORK_INVALID_VIEW) {
                            Navigator.with(LaMusicaBaseActivity.this).showNoConnectionFragment(viewId);
                        }
                    } else {
                        mNetworkAvailable = true;
                        // Recovery only runs while the NoConnectionFragment is visible. A
                        // reconnect broadcast with nothing to recover from leaves the screen
                        // untouched.
                        if (Navigator.with(LaMusicaBaseActivity.this).isFragmentVisible(NoConnectionFragment.TAG)) {
                            mNetworkAvailable = true;
                            //Load appConfig since connection is back
                            if (LaMusicaApplication.get().getAppConfig() == null) {
                                if (Navigator.with(LaMusicaBaseActivity.this).isFragmentVisible(NoConnectionFragment.TAG)) {
                                    Navigator.with(LaMusicaBaseActivity.this).popBack();
                                }
                                showProgressDialog(true);
                                if(LaMusicaApplication.get().getUserData()==null) {
                                    UserHelper.fetchUserData(null);
                                    MusicGraph.with(LaMusicaBaseActivity.this).createUser();
                                }
                                AppConfigLoader.fetch(LaMusicaBaseActivity.this, LaMusicaBaseActivity.this);
                            } else if (!VideoDataContainer.getInstance().getMainVideos().isEmpty()) {
                                //Data was loaded previously
                                onAppConfigLoaded(LaMusicaApplication.get().getAppConfig());
                                // Reached when both the config and the main videos were loaded
                                // earlier: onAppConfigLoaded above has rerun the whole video and
                                // category load, and the toolbar is shown again.
                                if (getSupportActionBar() != null) {
                                    getSupportActionBar().show();
                                }
                            } else {
                                // Config present but no main videos: only the no-connection
                                // fragment is removed, and no reload is started.
                                Navigator.with(LaMusicaBaseActivity.this).popBack();
                            }
                        }
                    }
                }
            }
        };

        // Paired with unregisterReceiver in onPause; every onResume registers the freshly built
        // receiver.
        registerReceiver(mNetworkReceiver, intentFilter);
    }

    public Toolbar getToolbar() {
        return mActionBar;
    }

    /**
     * true shows the dialog only if it is not already showing, so repeated calls do nothing; false
     * dismisses it.
     */
    public void showProgressDialog(boolean show) {
        if (show && mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        } else if (!show) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Replaces the text title with the centred logo image and a hamburger up indicator. Tapping
     * the logo opens the brand list only in MainActivity with the network flag set; the else
     * branch, which shows the network error toast, covers both other activities and no network.
     */
    protected void setCustomActionBarTitle() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.lamusica_logo);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            actionBar.setCustomView(imageView, params);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // An empty title keeps the built-in title text from appearing beside the custom logo
            // view.
            actionBar.setTitle("");
            actionBar.setHomeAsUpIndicator(R.drawable.ic_hamburger);


            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LaMusicaBaseActivity.this instanceof MainActivity && isNetworkAvailable()) {
                        Navigator.with(LaMusicaBaseActivity.this).showBrandPagesListFragment(R.id.root_fragment);
                    } else {
                        Toast.makeText(LaMusicaBaseActivity.this, R.string.err_network, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Turns the custom logo view off and writes the string into the custom title TextView, so
     * mActionBarTitle must have been found in setContentView.
     */
    public void setActionBarTitle(@StringRes int res) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            mActionBarTitle.setText(res);
        }
    }

    /**
     * Switches back to the custom view and clears the built-in title; the custom title TextView
     * keeps its text.
     */
    public void hideActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setTitle(null);
        }
    }

    public void showHideActionBarCustomView(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // An IllegalStateException from the action bar is dropped here, leaving the
            // custom-view state as it was.
            try {
                actionBar.setDisplayShowCustomEnabled(show);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public void changeActionBarColor(@ColorRes int colorRes) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Resolves the colour resource to an int and sets it as a flat ColorDrawable
            // background, replacing any drawable the theme supplied.
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(colorRes)));
        }
    }

    public boolean isLowMemoryDevice() {
        // True when the system flags the device as low-RAM, or when it runs API level 18
        // regardless of memory.
        return ActivityManagerCompat.isLowRamDevice((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)) || Build.VERSION.SDK_INT == 18;
    }

    /**
     * Default of -1 equals NO_NETWORK_INVALID_VIEW, so activities that do not override this never
     * show the no-connection fragment.
     */
    protected int getNoConnectionFragmentViewContainer() {
        //Override this method on each activity
        return -1;
    }

    /**
     * Reflects the last connectivity broadcast received while resumed; it is true before the first
     * one.
     */
    public boolean isNetworkAvailable() {
        return mNetworkAvailable;
    }

    @Override
    protected void onPause() {
        // A dialog still showing is closed on pause; onResume does not reopen it.
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        comScore.onExitForeground();
        LaMusicaApplication.get().getComScore().start();
        super.onPause();
        // Same service call as in onResume, but with argument 0.
        startService(PlayerService.getService(this, 0));
        // Removes the receiver registered in onResume; a new one is built on the next resume.
        unregisterReceiver(mNetworkReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Controls whether the shared loading dialog can be dismissed with back or an outside tap; it
     * has no effect before onCreate builds the dialog.
     */
    public void setProgressDialogCancelable(boolean isCancelable) {
        if(mProgressDialog != null) {
            mProgressDialog.setCancelable(isCancelable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns false by default, so dispatchTouchEvent never feeds the gesture detector unless a
     * subclass opts in.
     */
    protected boolean trackUserInteraction() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before normal dispatch, but its return value is ignored, so
        // tracking never consumes or blocks touches.
        if(trackUserInteraction()) {
            this.mDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * When the application's incrementInteractionCounter returns true, the
     * onInteractionLimitReached hook runs; the counter itself lives in the application object.
     */
    public void incrementInteractionCounter() {
        if(getLaMusicaApplication().incrementInteractionCounter()) {
            onInteractionLimitReached();
        }
    }

    /**
     * Empty hook for subclasses, called from incrementInteractionCounter.
     */
    protected void onInteractionLimitReached() {
    }

    public LaMusicaApplication getLaMusicaApplication() {
        return (LaMusicaApplication) getApplication();
    }

    /**
     * Counts flings and confirmed single taps. GestureDetector fires onSingleTapConfirmed only
     * once a double tap is ruled out, so a double tap adds nothing here.
     */
    private class TrackGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            //Increment Interaction Counter
            incrementInteractionCounter();
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            //Increment Interaction Counter
            incrementInteractionCounter();
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Non-sticky immersive mode is used on KitKat and later; the first interaction brings the bars
     * back. The gradients become INVISIBLE rather than GONE so the layout does not shift, and the
     * support action bar is assumed to exist.
     */
    public void hideSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE
                            // Set the content to appear under the system bars so that the
                            // content doesn't resize when the system bars hide and show.
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // Hide navigation bar
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            // Hide status bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        if (mToolbarGradient != null) {
            mToolbarGradient.setVisibility(View.INVISIBLE);
        }

        if (mNavSystemBarGradient != null) {
            mNavSystemBarGradient.setVisibility(View.INVISIBLE);
        }

        getSupportActionBar().hide();
    }

    /**
     * Keeps only the layout flags, so content stays laid out full-screen while the bars reappear;
     * this undoes hideSystemUI, including the toolbar.
     */
    public void showSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (mToolbarGradient != null) {
            mToolbarGradient.setVisibility(View.VISIBLE);
        }

        if (mNavSystemBarGradient != null) {
            mNavSystemBarGradient.setVisibility(View.VISIBLE);
        }

        getSupportActionBar().show();
    }

    /**
     * Override this method on the main activity
     */
    @Override
    public void onAppConfigLoaded(final AppConfig config) {

        //Check if the deeplinking is present
        if (DeepLinkingUtil.existDeepLink()) {
            // A pending deep link is handed to the subclass hook before any data is fetched; the
            // base handleDeepLinking does nothing.
            handleDeepLinking();
        }
        //Download the recent videos
        if (LaMusicaApplication.get().getVideoApi() != null) {
            // The whole load runs only when the video API exists. Recent videos, categories and
            // contest data are requested independently, so the main pager can appear before
            // categories arrive.
            UserHelper.fetchMusicGraphStations();
            // Requests page 1 of recent videos at the density from BaseImage.getDpi; the callback
            // runs on the activity, which is why it checks isFinishing on failure.
            LaMusicaApplication.get().getVideoApi().getRecentVideo(1, BaseImage.getDpi(),
                    new Callback<VideoListResponse>() {
                        @Override
                        public void success(final VideoListResponse featuredResponse, Response response) {
                            // The spinner started during reconnection is dismissed whether or not
                            // the response reports success.
                            showProgressDialog(false);
                            if (featuredResponse.isSuccess()) {
                                // An IllegalStateException from any later step, such as a fragment
                                // commit after state is saved, silently abandons the remaining
                                // steps.
                                try {

                                    // The response data is copied into a new list, so the
                                    // container holds a list separate from the response object.
                                    ArrayList<VideoData> videos = new ArrayList<>();
                                    videos.addAll(featuredResponse.data);
                                    VideoDataContainer.getInstance().setMainVideos(videos);

                                    //Show the main pager
                                    Navigator.with(LaMusicaBaseActivity.this).showMainPagerFragment(R.id.root_fragment);

                                    //Start player when a video deep link is pending
                                    if (DeepLinkingUtil.getType().equals("videoId")) {
                                        // When the pending link's type is "videoId", the player
                                        // opens on top of the main pager with a VideoData built
                                        // from the link's value, and the link is then cleared.
                                        Navigator.with(LaMusicaBaseActivity.this).showVideoPlayerFragment(
                                                R.id.root_fragment,new VideoData(DeepLinkingUtil.getDeepLink().value), true);
                                        DeepLinkingUtil.clear();
                                    }

                                    //Start tutorial when the intent action asks for it
                                    if (getIntent() != null) {
                                        // The intent action "action_show_tutorial" fades the
                                        // toolbar and starts TutorialActivity over the freshly
                                        // shown pager.
                                        final String action = getIntent().getAction();
                                        if (!TextUtils.isEmpty(action)) {
                                            if (action.equals("action_show_tutorial")) {
                                                ToolbarUtil.fadeInOutToolbar(LaMusicaBaseActivity.this, false);
                                                TutorialActivity.launch(LaMusicaBaseActivity.this);
                                            }

                                            // Avisos de notificaciones push
                                            if (getIntent().getBooleanExtra(mEXTRA_HAS_EXTRAS, false)) {
                                                // This check is nested inside the non-empty action
                                                // check, so an intent that carries EXTRA_HAS_EXTRAS
                                                // but has no action shows no dialog.
                                                new AlertDialog.Builder(LaMusicaBaseActivity.this)
                                                        .setTitle(getIntent().getStringExtra(mNOTIF_TITLE))
                                                        .setMessage(getIntent().getStringExtra(mNOTIF_MESSAGE))
                                                        .setPositiveButton(getString(R.string.promotion_popup_button_positive), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                String promo_message = getIntent().getStringExtra(mPROMO_MESSAGE);
                                                                if (!(promo_message.startsWith("http://") || promo_message.startsWith("https://"))) {
                                                                    Intent webviewIntent = new Intent(LaMusicaBaseActivity.this, WebViewActivity.class);
                                                                    webviewIntent.setAction("action_view_promotion");
                                                                    webviewIntent.putExtra(mPROMO_MESSAGE, promo_message);
                                                                    startActivity(webviewIntent);
                                                                }   else {
                                                                    Uri uri = Uri.parse(promo_message);
                                                                    Intent webpageIntent = new Intent(Intent.ACTION_VIEW, uri);
                                                                    startActivity(webpageIntent);
                                                                }
                                                            }
                                                        })
                                                        .setNegativeButton(R.string.promotion_popup_button_negative, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int whichButton) { }
                                                        }).create().show();
                                            }
                                        }
                                    }

                                    // The saved fragment is restored only when no deep link was
                                    // requested through the static flag and none is still pending,
                                    // such as one not cleared above.
                                    if(!hasRequestDeepLink && !DeepLinkingUtil.existDeepLink())
                                        loadLastFragment();
                                } catch (IllegalStateException ignored) {
                                }
                            } else {
                                //Mostrar dialogo con error
                                NetworkDialogFragment.show(LaMusicaBaseActivity.this);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Failure is ignored once the activity is finishing, so no dialog is
                            // opened on a closing activity.
                            if (!isFinishing()) {
                                showProgressDialog(false);
                                NetworkDialogFragment.show(LaMusicaBaseActivity.this);
                            }
                        }
                    });

            // Categories are stored twice: the raw list in the CategoryData singleton and a copy
            // in VideoDataContainer.
            LaMusicaApplication.get().getVideoApi().getCategories(new Callback<CategoryListResponse>() {
                        @Override
                        public void success(CategoryListResponse categoryListResponses, Response response) {
                            if (categoryListResponses.isSuccess()) {
                                CategoryData.getInstance().setCategories(categoryListResponses.data);

                                ArrayList<Category> categories = new ArrayList<Category>();
                                categories.addAll( categoryListResponses.data );
                                VideoDataContainer.getInstance().setCategories(categories);

                            } else {
                                //Mostrar dialogo con error
                                NetworkDialogFragment.show(LaMusicaBaseActivity.this);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Any transport failure shows the network dialog; unlike the video
                            // failure, this runs even when the activity is finishing.
                            NetworkDialogFragment.show(LaMusicaBaseActivity.this);
                        }
                    });

            // Contest data is fetched with no callback here; its result is handled inside
            // ContestData.
            ContestData.fetchContestData();

        }
    }


    /**
     * Reads the saved fragment name and accepts six names. DetailDjPageFragment maps to the
     * Explore pager, and RadioStationListFragment has no replace branch, so an empty transaction
     * is committed and only the quick start runs. A null or unknown name does nothing.
     */
    public void loadLastFragment() {
        SharedPreferences mPrefs = getSharedPreferences(getString(R.string.last_activity_preferences), Context.MODE_PRIVATE);
        final String savedGame = mPrefs.getString(getString(R.string.last_activity_fragment), null);
        if (savedGame != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The transaction begun above is committed only for the six names checked on this
            // line; for any other name it is left unused.
            if (savedGame.equals("MiStationsPagerFragment") || savedGame.equals("BrandPagerFragment")|| savedGame.equals("ExplorePagerFragment") || savedGame.equals("DiscoverVideoPagerFragment") ||savedGame.equals("DetailDjPageFragment") || savedGame.equals("RadioStationListFragment") )   {

                if (savedGame.equals("MiStationsPagerFragment")) {
                    ft.replace(R.id.root_fragment, MiStationsPagerFragment.newInstance(new ArrayList<Brand>()), MiStationsPagerFragment.TAG);
                }
                else if (savedGame.equals("BrandPagerFragment"))
                {
                    ft.replace(R.id.root_fragment,  BrandPagerFragment.newInstance(), BrandPagerFragment.TAG);
                }
                else if (savedGame.equals("ExplorePagerFragment") || savedGame.equals("DetailDjPageFragment") )
                {
                    ft.replace(R.id.root_fragment, ExplorePagerFragment.newInstance(new ArrayList<Brand>()), ExplorePagerFragment.TAG);
                }
                else if (savedGame.equals("DiscoverVideoPagerFragment"))
                {
                    ft.replace(R.id.root_fragment, DiscoverVideoPagerFragment.newInstance(), DiscoverVideoPagerFragment.TAG);
                }
                ft.commit();

                // Every accepted name except DiscoverVideoPagerFragment also runs the quick start.
                if (savedGame.equals("MiStationsPagerFragment") || savedGame.equals("BrandPagerFragment")|| savedGame.equals("ExplorePagerFragment")  ||  savedGame.equals("DetailDjPageFragment") || savedGame.equals("RadioStationListFragment") ) {
                    // The saved playlist URL is registered as a deep link first, so the subclass's
                    // handleDeepLinking finds it when it runs next.
                    GetLastPlayURL();
                    handleDeepLinking();
                }
            }
        }
    }

   //Code for quick start
   void GetLastPlayURL()
   {
       // Uses the same preferences file as loadLastFragment; a missing "LastPlayListURL" yields
       // null, which is passed to registerLink unchanged.
       SharedPreferences mPrefs1 = getSharedPreferences(getString(R.string.last_activity_preferences), Context.MODE_PRIVATE);
       final String savedURL = mPrefs1.getString("LastPlayListURL", null);
       DeepLinkingUtil.registerLink(savedURL);

   }

    /**
     * Empty hook for subclasses, called from onAppConfigLoaded when a link exists and from
     * loadLastFragment after registering the saved URL.
     */
    protected void handleDeepLinking() {
    }

    /**
     * Null when the toolbar lacks action_bar_title or when setting up the support action bar
     * failed.
     */
    public TextView getActionBarTitle() {
        return mActionBarTitle;
    }


}
