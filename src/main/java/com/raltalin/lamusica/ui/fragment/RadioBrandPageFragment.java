/*
 * Shows one radio brand's page, picked by the call sign passed in the arguments. It looks the
 * Brand up in BrandData, shows its city and logo, and runs a two-ImageView slideshow through
 * LaMusicaAnimator, starting with the brand's default images. After the first animation loads, or
 * when a BrandPageEvent with action 0 arrives, it either starts the foreground slideshow at once
 * or, when the brand reports loadBuckets() true, chains loader 1006 (buckets) into loader 1007
 * (images of the current bucket). startForegroundAnimations then preloads those images and hands
 * them to the animator. EventBus registration runs from onCreateView to onDestroyView, and the
 * animation pauses, resumes and cancels with the fragment's lifecycle.
 */
package com.raltalin.lamusica.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.anim.LaMusicaAnimator;
import com.raltalin.lamusica.anim.PreloadHelper;
import com.raltalin.lamusica.event.AnimationEvent;
import com.raltalin.lamusica.event.BrandPageEvent;
import com.raltalin.lamusica.event.MiniPlayerEvent;
import com.raltalin.lamusica.event.RadioClickEvent;
import com.raltalin.lamusica.loader.LoaderUtil;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.BrandData;
import com.raltalin.lamusica.model.BrandImage;
import com.raltalin.lamusica.model.MiniPlayerStateListener;
import com.raltalin.lamusica.util.CompatibilityUtils;
import com.raltalin.lamusica.util.ImageUtils;
import com.raltalin.lamusica.util.WindowUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a radio brand's page with an animated slideshow of its foreground images.
 */
public class RadioBrandPageFragment extends Fragment implements LoaderManager.LoaderCallbacks<Brand>,
        MiniPlayerStateListener {

    private static final String TAG = RadioBrandPageFragment.class.getSimpleName();

    /**
     * Bundle key holding the call sign; newInstance writes it and onCreate reads it back, so it
     * survives the fragment being re-created.
     */
    private static final String ARG_RADIO_STATION = "arg.radio_station";

    /**
     * Both animator ids take the brand title through String.format; the foreground id replaces the
     * default one once foreground images have been preloaded.
     */
    private static final String DEFAULT_ANIM_ID = "default_anim: %s";
    private static final String FOREGROUND_ANIM_ID = "fore_anim: %s";

    /**
     * Reference screen height in dp that getDefaultScale divides by, so a screen with exactly
     * 768dp of usable height gets scale 1.
     */
    private static final int BASE_HEIGHT_DP = 768;
    private ImageView mForegroundImage;
    private ImageView mForegroundImageAlternate;

    private ImageView mLogo;
    private TextView mCity;

    private Brand mBrand;

    private LaMusicaAnimator mForegroundAnimator;

    private PreloadHelper mPreloadHelper;

    public RadioBrandPageFragment() { }

    public static RadioBrandPageFragment newInstance(final String callSign) {
        RadioBrandPageFragment radioStationFragment = new RadioBrandPageFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_RADIO_STATION, callSign);

        radioStationFragment.setArguments(bundle);
        return radioStationFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on arguments set by newInstance. mBrand stays null when BrandData has no brand
        // for this call sign, and later code checks for that case.
        String current = getArguments().getString(ARG_RADIO_STATION);
        // look up the brand based upon the callsign
        mBrand = BrandData.getInstance().getBrand(current);

        // attach the preload helper for our image animations
        mPreloadHelper = new PreloadHelper(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_radio_brand_page, container, false);
        mForegroundImage = (ImageView) rootView.findViewById(R.id.foreground_image);
        mForegroundImageAlternate = (ImageView) rootView.findViewById(R.id.foreground_image_alternate);
        mLogo = (ImageView) rootView.findViewById(R.id.radio_brand_page_icon);
        mCity = (TextView) rootView.findViewById(R.id.radio_brand_page_label);

        // The logo drawable is found by name, built from the call sign plus "_logo", so call sign
        // "ABCD" looks up "ABCD_logo".
        if (mBrand != null) {
            mCity.setText(mBrand.getCity());
            Glide.with(getActivity())
                    .load(ImageUtils.getResourceId(mBrand.getCallSign() + "_logo",this.getActivity()))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .dontAnimate()
                    .into(mLogo);
        }

        mForegroundImageAlternate.findViewById(R.id.foreground_image_alternate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // fire an event to open the player, passing along the current mBrand
                EventBus.getDefault().post(new RadioClickEvent(mBrand, 4));
            }
        });

        // Falls back when mBrand is null: fade time 1, an empty title in the id, and an empty
        // default image list, so the animator can still be built.
        mForegroundAnimator = LaMusicaAnimator.init(this, mForegroundImage, mForegroundImageAlternate)
                .fadeTime(mBrand == null ? 1 : mBrand.getArtistTransitionDuration()).scale(getDefaultScale())
                .setIsLowMemory(LaMusicaApplication.get().isLowMemoryDevice())
                .setId(String.format(DEFAULT_ANIM_ID, mBrand == null ? "" : mBrand.getTitle()))
                .defaultImages(mBrand == null ? new ArrayList<BrandImage>() : mBrand.defaultBrandImages);

        mForegroundAnimator.listener(new LaMusicaAnimator.AnimatorListener() {
            @Override
            public void onFirstAnimationLoaded() {
                // The callback can arrive after the fragment is detached, so the view and
                // resources are touched only while it is added. When the brand needs buckets,
                // nothing starts here; loaders 1006 and 1007 are started only from the
                // BrandPageEvent handler and the image selection dialog.
                if (isAdded()) {
                    if (getView() != null) {
                        getView().setBackgroundColor(getResources().getColor(android.R.color.black));
                    }

                    if (getActivity() != null && mBrand != null && !mBrand.loadBuckets()) {
                        startForegroundAnimations();
                    }
                }
            }
        });

        // On KitKat the navigation bar height is added to the city label's bottom margin, so the
        // label sits above the navigation bar.
        if (CompatibilityUtils.IS_KITKAT) {
            int height = WindowUtil.getNavigationBarHeight(getActivity());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCity.getLayoutParams();
            params.bottomMargin += height;
        }

        // update the bottom padding to match the mini player presence
        updateListBottomPadding(PlayerFragment.isMiniPlayerVisible(this));

        // register it here
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The animator is started here rather than in onCreateView, so the views it drives are
        // already attached to the fragment's view.
        mForegroundAnimator.start();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mBrand != null) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The padding is checked again on resume, because the mini player may have opened or
        // closed while this page was not in the foreground.
        resumeAnimation();
        // be sure to update the bottom padding according to whether the mini player is showing or not
        updateListBottomPadding(PlayerFragment.isMiniPlayerVisible(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAnimation();
    }

    @Override
    public void onDestroy() {
        // Animations are cancelled before super.onDestroy, while the fragment still exists.
        cancelAnimations();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // be sure to un-register from bus
        EventBus.getDefault().unregister(this);
        // Matches the register call in onCreateView; unregistering here stops MiniPlayerEvent and
        // AnimationEvent handlers from reaching views that are gone.
        super.onDestroyView();
    }

    /**
     * Example: heightPixels 1920, status bar 75px, density 3 gives (1845 / 3) / 768 = 615 / 768 ≈
     * 0.80.
     */
    private float getDefaultScale() {
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        float availableHeight = metrics.heightPixels - WindowUtil.getStatusBarHeight(getResources());
        return availableHeight / metrics.density / BASE_HEIGHT_DP;
    }

    /**
     * Action 0 reloads the brand from BrandData, so it sees the newest data. Nothing happens when
     * mBrand is null.
     */
    public void onEvent(BrandPageEvent event) {
        if (event.getAction() == 0 && mBrand != null) {
            // get the brand with the most up to date data
            mBrand = BrandData.getInstance().getBrand(mBrand.getCallSign());
            // Brands that still need buckets go through loader 1006, whose result chains into
            // 1007; the rest start the foreground slideshow straight away.
            if (!mBrand.loadBuckets()) {
                startForegroundAnimations();
            } else {
                LoaderUtil.init(this, 1006, null, this);
            }
        }
    }

    /**
     * Notification fired when the {@link com.raltalin.lamusica.ui.fragment.PlayerFragment} opens or closes
     */
    @Override
    public void onEvent(MiniPlayerEvent event) {
        updateListBottomPadding(event.isVisible());
    }

    @Override
    public void updateListBottomPadding(boolean shouldAdd) {
        // With the mini player showing, the logo and city move up by the mini_player_height
        // dimension; without it, their translation goes back to 0.
        int absoluteTranslation = 0;
        if (shouldAdd) {
            absoluteTranslation = (int) getResources().getDimension(R.dimen.mini_player_height);
        }

        mLogo.setTranslationY(-absoluteTranslation);
        mCity.setTranslationY(-absoluteTranslation);
    }

    @Override
    public Loader onCreateLoader(final int id, Bundle args) {
        // Returns null when the fragment is not added or has no brand. Any id other than 1006 gets
        // the 1007 images loader.
        if (isAdded() && mBrand != null) {
            if (id == 1006) {
                return LoaderUtil.brandImagesLoader(getActivity(), 1006, mBrand);
            }
            return LoaderUtil.brandImagesLoader(getActivity(), 1007, mBrand);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Brand> loader, Brand brand) {
        if (brand != null) {
            // Result of 1006: the buckets are copied onto mBrand, the current bucket is chosen
            // with the activity, and loader 1007 is started to fetch that bucket's images.
            if (loader.getId() == 1006) {
                // add the buckets, which contains the urls to the images to download
                mBrand.setBuckets(brand.getBuckets());
                // get the current bucket
                if (getActivity() != null) {
                    mBrand.setCurrentBucket(getActivity());
                    // start a new loader to get the images of the current bucket
                    LoaderUtil.init(this, 1007, null, this);
                }
            } else if (loader.getId() == 1007) {
                // Result of 1007: foreground images are set only when the loaded brand no longer
                // needs buckets and mBrand has a current bucket.
                if (!brand.loadBuckets() && mBrand.getCurrentBucket() != null) {
                    mBrand.getCurrentBucket().setForegroundImages((ArrayList) brand.getForegroundImages());
                    startForegroundAnimations();
                }
            }
        }
        // Each loader is destroyed after its result, so a later LoaderUtil.init or initLoader with
        // the same id builds a fresh loader instead of reusing the old one.
        if (isAdded()) {
            getLoaderManager().destroyLoader(loader.getId());
        }
    }


    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Resumes the animation when the {@link AnimationEvent} reports a resume.
     * @param animationEvent AnimationEvent: source
     */
    public void onEvent(AnimationEvent animationEvent) {
        if (animationEvent.isResumed()) {
            resumeAnimation();
        }
    }

    public void resumeAnimation() {
        // The null checks on the animator cover calls that come before onCreateView has built it.
        if (mForegroundAnimator != null) {
            mForegroundAnimator.resume();
        }
    }

    public void pauseAnimation() {
        if (mForegroundAnimator != null) {
            mForegroundAnimator.pause();
        }
    }

    private void cancelAnimations() {
        if (mForegroundAnimator != null) {
            mForegroundAnimator.cancel();
        }
    }

    /**
     * A null or empty image list leaves the default slideshow running. The preload starts at a new
     * position from genNewPosition for the list size.
     */
    private void startForegroundAnimations() {
        // preload slideshow images
        List<BrandImage> foregroundImages = mBrand.getForegroundImages();

        if (foregroundImages != null && !foregroundImages.isEmpty()) {
            mPreloadHelper.preload(
                    foregroundImages,
                    mForegroundAnimator.genNewPosition(foregroundImages.size()),
                    3,
                    new PreloadHelper.PreloadListener() {
                @Override
                public void onImagePreload() {
                    // The foreground id is set together with the images, so the animator now runs
                    // under the fore_anim id.
                    mForegroundAnimator.setId(String.format(FOREGROUND_ANIM_ID, mBrand.getTitle())).images(foregroundImages);
                }

                @Override
                public void onPreloadFailed() {
                    // A failed preload is handled like a successful one, so the slideshow still
                    // switches to the foreground images.
                    onImagePreload();
                }
            });
        }
    }

    private int getNumberFromEditText(AlertDialog dialog, int viewId){
        EditText view = (EditText) dialog.getWindow().findViewById(viewId);
        // An empty field gives 0; text that is not an integer throws NumberFormatException from
        // Integer.parseInt.
        return TextUtils.isEmpty(view.getText()) ? 0 : Integer.parseInt(view.getText().toString());
    }

    /**
     * Submit cancels the running animations and sets the current bucket to the number typed in the
     * bucket field. Loader 1007 then fetches that bucket's images, and its result restarts the
     * foreground slideshow.
     */
    public void launchImageSelectionDialog() {
        new AlertDialog.Builder(getActivity())
                .setView(R.layout.dialog_show_image)
                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            cancelAnimations();

                            mBrand.setCurrentBucket(getNumberFromEditText((AlertDialog) dialog, R.id.bucket));

                            getLoaderManager().initLoader(1007, null, RadioBrandPageFragment.this);
                        }
                    }
                })
                .setCancelable(true)
                .show();
    }
}
