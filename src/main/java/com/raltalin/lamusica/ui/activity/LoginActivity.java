/*
 * Hosts the sign-up and sign-in screens in a two-tab pager that other screens start for a result
 * through the static launch methods, with a slide-in-from-top transition. onCreate first
 * initializes the Facebook and Twitter login libraries and inflates the layout, then builds the
 * pager, whose adapter keeps one fragment per tab and reuses fragments the fragment manager
 * restored. Results delivered to the activity are passed on to the tab that is showing. A tab
 * fragment can call expandFragment to animate the toolbar frame to action-bar height. The up arrow
 * hides the keyboard and finishes, while back slides the screen out to the top.
 */
package com.raltalin.lamusica.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.facebook.FacebookSdk;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.ui.fragment.user.LoginFragment;
import com.raltalin.lamusica.ui.fragment.user.SignInFragment;
import com.raltalin.lamusica.ui.fragment.user.SignUpFragment;
import com.raltalin.lamusica.util.WindowUtil;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

public class LoginActivity extends LaMusicaBaseActivity implements LoginFragment.OnExpandFragment {

    /**
     * Request code used by both launch methods, so callers can pick the login result out in their
     * own onActivityResult.
     */
    public static final int REQUEST_CODE_LOGIN = 803;

    /**
     * Extra key for the optional fragment name; it is put on the intent only when the caller
     * passes a non-null name.
     */
    public static final String RESULT_FRAGMENT = "result.fragment";

    private ViewPager mPager;

    /**
     * call when we need to launch the login activity for result
     */
    public static void launch(Fragment fragment, @Nullable String resultFragmentName) {
        // Nothing is launched when the fragment is not attached, because getActivity would then
        // return null. Starting from the fragment sends the result to the fragment's own
        // onActivityResult.
        if (fragment.isAdded()) {
            final Intent loginIntent = new Intent(fragment.getActivity(), LoginActivity.class);

            if (resultFragmentName != null) {
                loginIntent.putExtra(RESULT_FRAGMENT, resultFragmentName);
            }

            fragment.startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);
            // An exit animation of 0 keeps the calling screen still while the login screen slides
            // in over it.
            fragment.getActivity().overridePendingTransition(R.anim.abc_slide_in_top, 0);
        }
    }

    /**
     * call when we need to launch the login activity for result
     */
    public static void launch(Activity activity, @Nullable String resultFragmentName) {
        final Intent loginIntent = new Intent(activity, LoginActivity.class);

        if (resultFragmentName != null) {
            loginIntent.putExtra(RESULT_FRAGMENT, resultFragmentName);
        }

        // Started from the activity, so the result comes back to the activity's onActivityResult
        // rather than to one of its fragments.
        activity.startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);
        activity.overridePendingTransition(R.anim.abc_slide_in_top, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // initializeSocial also calls setContentView, so it must run before the action bar and
        // findViewById calls below.
        initializeSocial();

        // chang actionBar Title to empty..
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // set actionbar navigation arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /** view pager init */
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPager.setAdapter(new LoginPagerAdapter(getSupportFragmentManager()));
        // Position 1 is the sign-in page, so the screen opens on sign-in with sign-up one swipe to
        // the left.
        mPager.setCurrentItem(1);

        /** tab init */
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from the adapter's getPageTitle, so each tab shows its fragment's title
        // resource.
        tabLayout.setupWithViewPager(mPager);

        WindowUtil.setInsetsForTranslucentStatusBar(getResources(), findViewById(R.id.lamusica_login_placeholder));
        WindowUtil.setInsetsForTranslucentStatusBar(getResources(), findViewById(R.id.toolbar));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, goes to the fragment on the current page only;
        // the other tab never sees it.
        super.onActivityResult(requestCode, resultCode, data);
        ((LoginPagerAdapter) mPager.getAdapter()).getFragment(mPager.getCurrentItem()).onActivityResult(requestCode,
                resultCode, data);
    }

    private void initializeSocial() {
        /** init facebook Login */
        FacebookSdk.sdkInitialize(getApplicationContext());

        // The Facebook SDK is initialized before the layout is inflated, as that SDK requires
        // before any of its views are created.
        setContentView(R.layout.activity_login);

        /**
         * init twitter Login
         */
        TwitterAuthConfig authConfig = new TwitterAuthConfig(
                getString(R.string.twitter_app_id), getString(R.string.twitter_secret_key));
        // The Twitter keys are read from string resources and registered with Fabric together with
        // the tweet composer kit.
        Fabric.with(this, new TwitterCore(authConfig), new TweetComposer());


    }

    /**
     * Keeps one instance per tab in fields, so getItem, getPageTitle and onActivityResult
     * forwarding all reach the same fragment object.
     */
    private class LoginPagerAdapter extends FragmentPagerAdapter {

        private SignUpFragment mSignUpFragment;
        private SignInFragment mSignInFragment;

        public LoginPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        private LoginFragment getFragment(int position) {
            if (position == 0) {
                if (mSignUpFragment == null) {
                    // A fragment the manager restored after recreation is looked up first.
                    // Creating a new one instead would give an instance the pager never shows.
                    mSignUpFragment = (SignUpFragment) findRestoredFragment(position);
                }
                if (mSignUpFragment == null) {
                    mSignUpFragment = SignUpFragment.newInstance();
                }
                return mSignUpFragment;
            }

            if (mSignInFragment == null) {
                mSignInFragment = (SignInFragment) findRestoredFragment(position);
            }
            if (mSignInFragment == null) {
                mSignInFragment = SignInFragment.newInstance();
            }
            return mSignInFragment;
        }

        private Fragment findRestoredFragment(int position) {
            return getSupportFragmentManager().findFragmentByTag(
                    "android:switcher:" + mPager.getId() + ":" + position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Asking for a title may create or look up the fragment before the pager requests the
            // page.
            return getString(getFragment(position).getTitle());
        }

        @Override
        public int getCount() {
            // Position 0 is sign-up, and every other position falls through to sign-in in
            // getFragment.
            return 2;
        }
    }

    /**
     * Animates the toolbar frame height to the action bar size (plus the status bar on KitKat and up).
     */
    @Override
    public void expandFragment() {
        final View toolbarLayout = findViewById(R.id.toolbar_frame);

        TypedArray attributes = obtainStyledAttributes(new int[]{R.attr.actionBarSize});

        final int targetHeight;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // The height is in pixels, and 48 is used only if the theme lacks actionBarSize. For
            // example, 168 px of action bar plus a 72 px status bar gives 240.
            targetHeight = (int) (attributes.getDimension(0, 48) + WindowUtil.getStatusBarHeight(getResources()));
        } else {
            targetHeight = (int) attributes.getDimension(0, 48);
        }

        // The current height is read before the animation starts, so every frame interpolates from
        // the same fixed starting point.
        final int startingHeight = toolbarLayout.getHeight();

        // The typed array is recycled once the dimension has been read, since nothing below uses
        // it.
        attributes.recycle();

        Animation mAnimation = new Animation() {
            @Override
            public boolean willChangeBounds() {
                // Returning true tells the framework each frame changes the view's layout bounds,
                // not just how it is drawn.
                return true;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbarLayout.getLayoutParams();
                // Linear move from the start height to the target. Start 400 and target 240 give
                // 400 - 160 * 0.25 = 360 at time 0.25, and 240 at 1. A start below the target
                // makes the frame grow. The cast assumes a LinearLayout parent.
                params.height = (int) (startingHeight - (startingHeight - targetHeight) * interpolatedTime);
                toolbarLayout.requestLayout();
            }
        };
        mAnimation.setDuration(500);

        toolbarLayout.startAnimation(mAnimation);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The keyboard is closed before finishing, so it does not stay up over the
                // previous screen.
                hideKeyboard();
                // Unlike onBackPressed, no pending transition is set here, so the default exit
                // animation plays.
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // check by the way if keyboard is opened
        View focusedView = getCurrentFocus();
        // A window token is taken from the focused view, so nothing is hidden when no view has
        // focus.
        if (focusedView != null) {
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide-out-to-top animation replaces the default exit
        // transition.
        overridePendingTransition(0, R.anim.abc_slide_out_top);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
