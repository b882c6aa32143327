/*
 * Runs a looping slideshow of BrandImage pictures over two stacked ImageViews, cross-fading each
 * new picture in while panning and zooming it. Callers build it with init and the chained setters,
 * then call start. fetchImage loads the next picture through Glide into one view; when it is
 * ready, prepareViewForAnimation positions it, fades it in, fades the other out and posts the next
 * fetchImage with the views swapped. The NONE, RUNNING or PAUSED state gates each step. A null or
 * empty image list falls back to default images whose starting index is kept in preferences under
 * the id.
 */
package com.raltalin.lamusica.anim;

import android.animation.Animator;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.RequestManager;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.raltalin.lamusica.model.BrandImage;
import com.raltalin.lamusica.model.images.OBBFile;
import com.raltalin.lamusica.util.PreferencesUtil;
import com.raltalin.lamusica.util.WindowUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LaMusicaAnimator {

    private static final String TAG = LaMusicaAnimator.class.getSimpleName();

    /**
     * Look-ahead for preloading: fetchImage preloads the picture four places past the current one,
     * and lists of this size or smaller are not preloaded at all.
     */
    public static final int PRELOAD_IMAGES_OFFSET = 3;

    /**
     * FULL_PLAYER always rescales the picture to cover the screen and uses a 0.4 vertical start
     * offset; BRAND_PAGE is the default mode.
     */
    public static final int BRAND_PAGE = 3;
    public static final int FULL_PLAYER = 4;

    /**
     * True below API 18; such devices skip the pan-and-zoom animation and use a 0.4 instead of 0.5
     * vertical start offset in BRAND_PAGE mode.
     */
    private boolean IS_LOWER_LEVEL_API = !(Build.VERSION.SDK_INT >= 18);

    private Fragment mFragment;
    /**
     * Key for the saved default-image index and the label in log lines; set it before
     * defaultImages, which reads and writes that key.
     */
    private String mId = "animationId";

    private ImageView mImageBackground;
    private ImageView mImageForeground;
    private List<? extends BrandImage> mImages;
    private List<? extends BrandImage> mDefaultImages;
    /**
     * Index into mImages of the next picture to load; wraps to 0 after the last entry and can be
     * randomised with genNewPosition.
     */
    private int mCurrentImagePosition;
    /**
     * Index into mDefaultImages, chosen in defaultImages and advanced by
     * incrementDefaultImageCounter.
     */
    private int mCurrentDefaultImagePosition;

    /**
     * Set through setIsLowMemory; when true, fitImageToScreen always recomputes the scale and the
     * start position is set as absolute x/y instead of translation.
     */
    private boolean mFitHeight;
    /**
     * Makes onFirstAnimationLoaded fire at most once, after the first fade-out ends.
     */
    private boolean isFirstImage = false;
    /**
     * Makes onFirstAnimationCached fire at most once; stays false until a cache listener exists
     * when a picture becomes ready.
     */
    private boolean isFirstImageCached = false;

    @AnimationState
    private int mState;
    @AnimationMode
    private int mAnimationMode;
    /**
     * Glide target of the latest load, kept so pause and cancel can clear a load still in flight.
     */
    private ImageViewTarget<Drawable> mGlideImageTarget;

    /**
     * Posts the delayed step that loads the next picture; removeCallbacksAndMessages(null) drops
     * it in resume and cancel. It is bound to the looper of the thread that builds the animator.
     */
    private Handler mHandler = new Handler();

    private AnimatorListener mAnimatorListener;
    private AnimatorCacheListener mAnimatorCacheListener;

    /**
     * Base scale that the start and end zoom multiply; scale sets it, and fitImageToScreen may
     * overwrite it before each picture.
     */
    private float mDefaultImageScale = 1.0f;

    /**
     * Cross-fade length in milliseconds; also subtracted from each picture's duration to decide
     * when the next load starts.
     */
    private int mFadeTransitionTime = 1000;

    private static final int NONE = 0;
    private static final int RUNNING = 1;
    private static final int PAUSED = 2;

    /**
     * The view loaded most recently and the view it faded out, recorded when the next load runs so
     * resume continues the alternation with the right roles.
     */
    private ImageView mSavedImageForeground;
    private ImageView mSavedImageBackground;

    /**
     * Pixel limits on how far getAnimator pans a picture in either direction.
     */
    private static final int TRANSLATE_WIDTH_THRESHOLD = 350;
    private static final int TRANSLATE_HEIGHT_THRESHOLD = 300;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({RUNNING, NONE, PAUSED})
    public @interface AnimationState {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BRAND_PAGE, FULL_PLAYER})
    public @interface AnimationMode {
    }

    /**
     * Starts idle in BRAND_PAGE mode without fit-to-height; init also sets the fragment and the
     * two views that the other methods need.
     */
    public LaMusicaAnimator() {
        mState = NONE;
        mAnimationMode = BRAND_PAGE;
        mFitHeight = false;
    }

    /**
     * start loads the first picture into the foreground view and fades the background view out.
     */
    public static LaMusicaAnimator init(Fragment fragment, ImageView viewBackground, ImageView viewForeground) {
        LaMusicaAnimator LaMusicaAnimator = new LaMusicaAnimator();
        LaMusicaAnimator.mFragment = fragment;
        LaMusicaAnimator.mImageBackground = viewBackground;
        LaMusicaAnimator.mImageForeground = viewForeground;

        return LaMusicaAnimator;
    }

    public LaMusicaAnimator setId(String id) {
        this.mId = id;
        return this;
    }

    public LaMusicaAnimator mode(@AnimationMode int mode) {
        this.mAnimationMode = mode;
        return this;
    }

    /**
     * Sets the fallback images and picks their starting index; a null list becomes empty, which
     * leaves the index unchanged.
     */
    public LaMusicaAnimator defaultImages(List<? extends BrandImage> defaultImages) {
        if (defaultImages != null) {
            this.mDefaultImages = defaultImages;
        } else {
            this.mDefaultImages = new ArrayList<>();
        }

        if (!mDefaultImages.isEmpty()) {
            int newPos = new Random().nextInt(mDefaultImages.size());
            int oldPos = PreferencesUtil.getIntPreference(mId, -1);

            // This reduces to: drawn equals saved and is not 0. In that case the previous index is
            // used, so the same default image does not open twice in a row. With five images,
            // saved 3 and drawn 3 gives 2, while saved 0 and drawn 0 stays 0.
            if (oldPos == newPos && ((oldPos != newPos || newPos != 0))) {
                if (newPos >= 1) {
                    mCurrentDefaultImagePosition = newPos - 1;
                } else {
                    mCurrentDefaultImagePosition = 0;
                }
            } else {
                mCurrentDefaultImagePosition = newPos;
            }

            // Saved so the next call can avoid this index; cancel resets it to -1, which no drawn
            // index matches.
            PreferencesUtil.setIntPreference(mId, mCurrentDefaultImagePosition);
        }

        return this;
    }

    /**
     * Main picture list, stored as given; null or empty makes fetchImage use the default images
     * instead.
     */
    public LaMusicaAnimator images(List<? extends BrandImage> images) {
        this.mImages = images;
        return this;
    }

    public LaMusicaAnimator fadeTime(int length) {
        this.mFadeTransitionTime = length;
        return this;
    }

    public LaMusicaAnimator setIsLowMemory(boolean isLowMem) {
        this.mFitHeight = isLowMem;
        return this;
    }

    /**
     * Initial base scale; fitImageToScreen replaces it in FULL_PLAYER mode, with fit-to-height, or
     * when the view has no drawable.
     */
    public LaMusicaAnimator scale(float scale) {
        this.mDefaultImageScale = scale;
        return this;
    }

    /**
     * From NONE, loads the first picture into the foreground view with the background view fading
     * out; from PAUSED it resumes; while RUNNING it does nothing.
     */
    public void start() {
        if (this.mState == NONE) {
            Log.d(TAG, "Animation Start: " + mId);
            this.mState = RUNNING;
            this.fetchImage(mImageForeground, mImageBackground);
        } else if (this.mState == PAUSED) {
            resume();
        }
    }

    /**
     * Acts only when paused. Drops the pending next-picture step, fades out the view loaded last
     * and loads the next picture into the other one, so the views keep alternating.
     */
    public void resume() {
        if (isPaused()) {
            mHandler.removeCallbacksAndMessages(null);
            if (mSavedImageBackground != null && mSavedImageForeground != null) {
                this.mState = RUNNING;
                this.fadeOut(mSavedImageForeground, mFadeTransitionTime);
                this.fetchImage(mSavedImageBackground, mSavedImageForeground);
            } else if (mImageBackground != null && mImageForeground != null) {
                this.mState = RUNNING;
                this.fadeOut(mImageForeground, mFadeTransitionTime);
                this.fetchImage(mImageBackground, mImageForeground);
            }
        }
    }

    /**
     * Acts only while running. It clears the Glide load in the background view and the pending
     * target, and stops that view's animation. A next-picture step already posted still runs but
     * only advances the index and records the views, since it checks the paused state before
     * loading.
     */
    public void pause() {
        if (isRunning()) {
            Log.d(TAG, "Animation Pause: " + mId);
            this.mState = PAUSED;
            Glide.with(mImageBackground).clear(mImageBackground);
            Glide.with(mImageBackground).clear(mGlideImageTarget);
            mImageBackground.clearAnimation();
        }
    }

    /**
     * Changes visibility only; the state and any scheduled step carry on.
     */
    public void hide() {
        if (mImageBackground != null) {
            mImageBackground.setVisibility(View.INVISIBLE);
        }
        if (mImageForeground != null) {
            mImageForeground.setVisibility(View.INVISIBLE);
        }
    }

    public void show() {
        if (mImageBackground != null) {
            mImageBackground.setVisibility(View.VISIBLE);
        }
        if (mImageForeground != null) {
            mImageForeground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops everything and returns to NONE so start can begin again: drops the scheduled step,
     * stops both views' animations and clears their Glide loads and the custom target. Both views
     * must be set.
     */
    public void cancel() {

        mHandler.removeCallbacksAndMessages(null);
        mState = NONE;
        mImageBackground.clearAnimation();
        mImageForeground.clearAnimation();
        Glide.with(mImageBackground).clear(mImageBackground);
        Glide.with(mImageForeground).clear(mImageForeground);
        if (mGlideImageTarget != null) {
            Glide.with(mImageBackground).clear(mGlideImageTarget);
        }
        // -1 never equals a drawn index, so the next defaultImages call keeps its random pick.
        PreferencesUtil.setIntPreference(mId, -1);
        Log.d(TAG, "Animation Cancel: " + mId);

    }

    /**
     * Preloads the picture at next modulo the list size; for example size 6 and current index 4
     * give (4+4)%6 = 2.
     */
    private void preloadNext(int next) {

        if (mImages.isEmpty()) {
            return;
        }

        if (mImages.size() > PRELOAD_IMAGES_OFFSET) {
            PreloadHelper.preload(mFragment, mImages.get(next % mImages.size()), null);
        }
    }

    public boolean isRunning() {
        return mState == RUNNING;
    }

    public boolean isPaused() {
        return mState == PAUSED;
    }

    /**
     * Loads the picture for the current index into loadView, with fadeOutView as the one to fade
     * out, and only while running with the fragment attached. With no image in either list the
     * request stays null, nothing loads and no next step is posted, so the slideshow stops while
     * the state stays RUNNING.
     */
    private void fetchImage(final ImageView loadView, final ImageView fadeOutView) {

        if (isRunning() && !isPaused() && mFragment.isAdded()) {
            // Lowers the memory category of the shared Glide instance on every load.
            Glide.get(mFragment.getActivity())
                    .setMemoryCategory(MemoryCategory.LOW);

            final RequestManager manager = Glide.with(mFragment.getActivity());
            RequestBuilder<Drawable> request = null;
            BrandImage image = null;

            // Moves loadView just above fadeOutView in the parent's drawing order, so the new
            // picture fades in on top.
            bringInFront(loadView, fadeOutView);

            if (mImages != null && !mImages.isEmpty()) {

                //BRANDPAGE/UPCOMINGEVENT
                image = mImages.get(mCurrentImagePosition);
                // Pictures without a URL are skipped: the loop advances until a URL is found or
                // the index wraps to 0, where it stops even if that entry has none. For example,
                // with [a, empty, empty] and index 1 it goes 1, 2, 0 and loads a.
                if (TextUtils.isEmpty(image.getImageUrl(mFragment.getResources()))) {
                    // skip forward to the next image with a url, stopping after wrapping to the start
                    incrementCounter();
                    while (mCurrentImagePosition < mImages.size()) {
                        image = mImages.get(mCurrentImagePosition);
                        if (TextUtils.isEmpty(image.getImageUrl(mFragment.getResources()))) {
                            if (mCurrentImagePosition == 0) {
                                break;
                            }
                            incrementCounter();
                        } else {
                            break;
                        }
                    }
                }
                request = manager.load(image.getImageUrl(mFragment.getResources()));
                preloadNext(mCurrentImagePosition + PRELOAD_IMAGES_OFFSET + 1);
            } else if (mDefaultImages != null && !mDefaultImages.isEmpty()) {

                //EMPTY/NO DATA FOR THIS IMAGE, USE DEFAULT

                image = mDefaultImages.get(mCurrentDefaultImagePosition);
                // Default images are loaded through an OBBFile built from the activity and the
                // image's URL string.
                request = manager.load(new OBBFile(mFragment.getActivity(), image.getImageUrl(mFragment.getResources())));

            }

            final BrandImage finalImage = image;
            // Custom target so Glide gets the picture's own width and height without waiting for
            // view layout, and the animation starts only once the drawable is set.
            mGlideImageTarget = new ImageViewTarget<Drawable>(loadView) {

                @Override
                public void getSize(SizeReadyCallback cb) {
                    cb.onSizeReady(finalImage.getOpenAuraImageWidth(), finalImage.getOpenAuraImageHeight());
                }

                @Override
                protected void setResource(Drawable resource) {
                    loadView.setImageDrawable(resource);
                }


                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);
                    // The load may finish after pause or cancel; only a running animator animates
                    // it.
                    if (!isPaused() && isRunning()) {
                        Log.d(TAG, "Loading Url: " + finalImage.getImageUrl(mFragment.getResources()));
                        prepareViewForAnimation(loadView, fadeOutView, finalImage);

                        // The flag is set only when a listener is present, so a listener added
                        // later still gets the first callback.
                        if (!LaMusicaAnimator.this.isFirstImageCached) {
                            if (LaMusicaAnimator.this.mAnimatorCacheListener != null) {
                                LaMusicaAnimator.this.isFirstImageCached = true;
                                LaMusicaAnimator.this.mAnimatorCacheListener.onFirstAnimationCached();
                            }
                        }
                    }

                }
            };


            // Decoded at the picture's own size, with Glide's transition and transformations off,
            // since this class does the fading and scaling.
            if (request != null) {
                request
                        .override(image.getOpenAuraImageWidth(), image.getOpenAuraImageHeight())
                        .dontAnimate()
                        .dontTransform()
                        .into(mGlideImageTarget);
            }
        }
    }

    /**
     * Defers setup to the next pre-draw pass so the view's size reflects the new drawable, then
     * runs one full cycle for this picture and schedules the next.
     */
    private void prepareViewForAnimation(final ImageView loadView, final ImageView fadeOutView, final BrandImage image) {

        loadView.getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removed at once so the setup runs once per picture, not on every frame.
                        loadView.getViewTreeObserver().removeOnPreDrawListener(this);

                        //FIT IMAGE TO SCREEN
                        Point screenSize = WindowUtil.getScreenSize(mFragment.getActivity());
                        fitImageToScreen(loadView, screenSize);

                        //SET DEFAULT VALUES
                        setStartValues(loadView, image.getStartZoom());

                        //SET STARTING POSITION
                        final ViewPropertyAnimator startValueAnimator = loadView.animate().setDuration(0);
                        // Start offsets are screen fractions centred on 0.5: with a 1080 px screen
                        // width and startingX 0.7, startX = 1080 × 0.2 = 216 px.
                        float startX = WindowUtil.getScreenWidth(screenSize) * (image.getStartingX() - 0.5f);
                        if (mFragment != null && mFragment.isAdded()) {

                            // FULL_PLAYER centres vertically on 0.4; BRAND_PAGE on 0.5, or 0.4
                            // below API 18. Fit-to-height applies the values as absolute x/y
                            // instead of translations. If the fragment is detached, no position is
                            // applied.
                            if (mAnimationMode == FULL_PLAYER) {
                                float startY = WindowUtil.getScreenHeight(screenSize, mFragment.getResources()) * (image.getStartingY() - 0.4f);
                                startValueAnimator.translationX(startX).translationY(startY);
                            } else {
                                float offset = IS_LOWER_LEVEL_API ? 0.4f : 0.5f;
                                if (mFitHeight) {
                                    float startY = WindowUtil.getScreenHeight(screenSize, mFragment.getResources()) * (image.getStartingY() - offset);
                                    startValueAnimator.x(startX).y(startY);
                                } else {
                                    float startY = WindowUtil.getScreenHeight(screenSize, mFragment.getResources()) * (image.getStartingY() - offset);
                                    startValueAnimator.translationX(startX).translationY(startY);
                                }
                            }
                        }
                        startValueAnimator.start();


                        //START ANIMATION
                        loadView.animate().alpha(1f).setDuration(mFadeTransitionTime).start();
                        fadeOut(fadeOutView, mFadeTransitionTime);

                        //RUN NEXT ANIMATION
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mImages != null && !mImages.isEmpty()) {
                                    incrementCounter();
                                } else {
                                    incrementDefaultImageCounter();
                                }

                                mSavedImageForeground = loadView;
                                mSavedImageBackground = fadeOutView;

                                // A pause between posting and running still advances the index and
                                // records the views, but loads nothing.
                                if(!isPaused()) {
                                    fetchImage(fadeOutView, loadView);
                                }
                            }
                        }, image.getDuration() - mFadeTransitionTime);

                        //TRANSLATE IMAGE OVER SCREEN
                        if (!IS_LOWER_LEVEL_API) {
                            // Pans and zooms over the picture's whole duration; skipped below API
                            // 18.
                            getAnimator(loadView,
                                    image.getDuration(),
                                    image.getInterpolation() == null ? null : image.getInterpolation().getInterpolator(),
                                    image.getEndZoom(),
                                    image.getTranslateX(),
                                    image.getTranslateY()).start();
                        }
                        // Returning true lets the current frame draw.
                        return true;
                    }
                });
    }

    /**
     * Only in FULL_PLAYER mode, with fit-to-height or without a drawable, sets the base scale so
     * the view covers 120% of the screen width and, if the fragment is attached, 110% of its
     * height, taking the larger. A 1080×1920 screen and a 900×1600 view give max(1.44, 1.32) =
     * 1.44. Otherwise the earlier scale stays.
     */
    private void fitImageToScreen(ImageView loadView, Point screenSize) {

        if ((mAnimationMode == FULL_PLAYER) || loadView.getDrawable() == null || mFitHeight) {

            float imgWidth = loadView.getWidth();
            mDefaultImageScale = (WindowUtil.getScreenWidth(screenSize) * 1.2f) / imgWidth;

            if (mFragment.isAdded()) {
                float imgHeight = loadView.getHeight();
                float tempScale = (WindowUtil.getScreenHeight(screenSize, mFragment.getResources()) * 1.1f) / imgHeight;
                mDefaultImageScale = Math.max(mDefaultImageScale, tempScale);
            }
        }
    }

    /**
     * Fades a view to transparent; the end of the first such fade raises onFirstAnimationLoaded.
     * setListener replaces any listener the view's animator had.
     */
    private void fadeOut(final ImageView view, int lengthInMil) {
        view.animate().alpha(0f).setDuration(lengthInMil).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimatorListener != null && !isFirstImage) {
                    isFirstImage = true;
                    mAnimatorListener.onFirstAnimationLoaded();
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    /**
     * Fades any view in or out with the animator's default duration; after a fade-out completes,
     * it clears the view's Glide request to release the image.
     */
    public static void fadeAnim(final View view, final boolean fadeIn) {
        view.animate().alpha(fadeIn ? 1f : 0f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!fadeIn) {
                            Glide.with(view).clear(view);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    public LaMusicaAnimator listener(AnimatorListener listener) {
        this.mAnimatorListener = listener;
        return this;
    }

    public LaMusicaAnimator listener(AnimatorCacheListener listener) {
        this.mAnimatorCacheListener = listener;
        return this;
    }

    /**
     * Builds the pan-and-zoom over the picture's duration. A non-zero endZoom animates the scale
     * to base scale × endZoom; 0 leaves the scale alone. The pan is a fraction of the drawable's
     * intrinsic size, or of the view's size without a drawable, times the current scale, clamped
     * to ±350 px horizontally and ±300 px vertically.
     */
    private ViewPropertyAnimator getAnimator(ImageView view, long duration, Interpolator interpolator, float endZoom, float translateX, float translateY) {

        ViewPropertyAnimator animator = view.animate().setDuration(duration).setInterpolator(interpolator);

        if (endZoom != 0) {
            animateScale(animator, endZoom);
        }

        float dX, dY;
        if (view.getDrawable() != null) {
            dX = translateX * view.getDrawable().getIntrinsicWidth();
            dY = translateY * view.getDrawable().getIntrinsicHeight();
        } else {
            dX = translateX * view.getWidth();
            dY = translateY * view.getHeight();
        }

        dX = dX * view.getScaleX();
        dY = dY * view.getScaleY();

        // For example, translateY -0.2 with intrinsic height 3000 and scaleY 1.44 gives -864 px,
        // which is clamped to -300.
        dX = dX < -TRANSLATE_WIDTH_THRESHOLD ? -TRANSLATE_WIDTH_THRESHOLD
                : dX > TRANSLATE_WIDTH_THRESHOLD ? TRANSLATE_WIDTH_THRESHOLD
                : dX;

        dY = dY < -TRANSLATE_HEIGHT_THRESHOLD ? -TRANSLATE_HEIGHT_THRESHOLD
                : dY > TRANSLATE_HEIGHT_THRESHOLD ? TRANSLATE_HEIGHT_THRESHOLD
                : dY;

        animator.translationXBy(dX).translationYBy(dY);

        return animator;
    }

    private void animateScale(ViewPropertyAnimator animator, float endZoom) {
        animator.scaleY(mDefaultImageScale * endZoom).scaleX(mDefaultImageScale * endZoom);
    }

    /**
     * Swaps the views only when viewToFront sits directly below viewToBack among the parent's
     * children, moving it one place up so it draws above; any other arrangement is left unchanged.
     */
    private void bringInFront(View viewToFront, View viewToBack) {
        ViewGroup viewParent = (ViewGroup) viewToFront.getParent();

        if (viewParent != null) {
            // Stops one short of the last child, since each step compares a child with the next.
            for (int i = 0; i < viewParent.getChildCount() - 1; i++) {

                if (viewParent.getChildAt(i).equals(viewToFront)
                        && viewParent.getChildAt(i + 1).equals(viewToBack)) {

                    viewParent.removeViewAt(i);
                    viewParent.addView(viewToFront, i + 1);
                    return;

                }

            }
        }
    }

    /**
     * A zero start zoom counts as 1; the view starts transparent so the fade-in begins from
     * nothing.
     */
    private void setStartValues(ImageView view, float startValue) {
        startValue = (startValue == 0) ? 1 : startValue;
        setScale(view, startValue);
        view.setAlpha(0);
    }

    private void setScale(View view, float val) {
        view.setScaleX(mDefaultImageScale * val);
        view.setScaleY(mDefaultImageScale * val);
    }

    /**
     * Advances and wraps to 0 after the last picture; mImages must not be null.
     */
    private void incrementCounter() {
        mCurrentImagePosition = (mCurrentImagePosition == mImages.size() - 1) ? 0 : mCurrentImagePosition + 1;
    }

    private void incrementDefaultImageCounter() {
        if (mDefaultImages != null) {
            mCurrentDefaultImagePosition = (mCurrentDefaultImagePosition == mDefaultImages.size() - 1) ? 0 : mCurrentDefaultImagePosition + 1;
        }
    }

    /**
     * Picks a random starting index in [0, size) for the main list and returns it; size must be
     * positive, since Random.nextInt throws otherwise, and should match the list passed to images.
     */
    public int genNewPosition(int size) {
        this.mCurrentImagePosition = new Random().nextInt(size);
        return mCurrentImagePosition;
    }

    public int getDefaultImagePosition() {
        return mCurrentDefaultImagePosition;
    }

    /**
     * Notified once, when the first cross-fade's fade-out ends.
     */
    public interface AnimatorListener {
        void onFirstAnimationLoaded();
    }

    /**
     * Notified once, when the first picture becomes ready while running and a listener is set.
     */
    public interface AnimatorCacheListener {
        void onFirstAnimationCached();
    }
}
