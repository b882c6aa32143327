/*
 * Shows a swipeable pager of videos taken from VideoDataContainer, choosing the list by the pager
 * type stored in its arguments, and keeps each page's UI in step with a player owned by the host
 * activity. newInstance stores the type and start page, and onCreateView reads them, builds the
 * VideoPagerAdapter and registers this fragment for page changes and adapter instantiation. The
 * first instantiated page triggers the initial load, and each later page selection loads that
 * page's video through the VideoEventsListener host. Player callbacks then update icons and
 * preview state on the current page fragment. On low-RAM devices loadVideo is never called, and a
 * RecentRefreshEvent reloads the one-page featured list from the video API and swaps in a new
 * adapter.
 */
package com.raltalin.lamusica.ui.fragment.video;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.VideoPagerAdapter;
import com.raltalin.lamusica.model.BaseImage;
import com.raltalin.lamusica.model.PagerPlayerEventListener;
import com.raltalin.lamusica.model.video.VideoData;
import com.raltalin.lamusica.model.video.VideoListResponse;
import com.raltalin.lamusica.model.videodata.RecentRefreshEvent;
import com.raltalin.lamusica.model.videodata.VideoDataContainer;
import com.raltalin.lamusica.model.videodata.VideoEventsListener;
import com.raltalin.lamusica.ui.activity.LaMusicaBaseActivity;
import com.raltalin.lamusica.ui.fragment.NoVideoPageFragment;
import com.raltalin.lamusica.util.Navigator;
import com.raltalin.lamusica.util.ToolbarUtil;

import de.greenrobot.event.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The type Video pager fragment.
 */
public class VideoPagerFragment extends Fragment implements VideoPagerAdapter.AdapterInstantiateListener,
		ViewPager.OnPageChangeListener, Navigator.NavListener, PagerPlayerEventListener {

	public static final String TAG = VideoPagerFragment.class.getSimpleName();

	/**
	 * Argument keys read back in onCreateView; the one-argument newInstance stores a start
	 * position of 0.
	 */
	private static final String ARG_PAGER_TYPE = "pager.type";
	private static final String ARG_PAGER_START_POSITION = "pager.start_position";

	/**
	 * Pager type values compared by onCreateView, onPrepareOptionsMenu, isNavUpEnable,
	 * onInstantiateItem and onEvent; any other string gives the pager an empty list.
	 */
	public static final String NEWEST = "pager.newest";
	public static final String TRENDING = "pager.trending";
	public static final String FEATURED = "pager.featured";
	public static final String ONE_PAGE_FEATURED = "pager.one_page_featured";

	/**
	 * Host activity, cast in onAttach, so the host must implement VideoEventsListener or onAttach
	 * throws ClassCastException.
	 */
	private VideoEventsListener mListener;
	private ViewPager mViewPager;
	private VideoPagerAdapter mAdapter;

	private String mPagerType;
	/**
	 * Cached in onCreateView and checked before each loadVideo call in this fragment.
	 */
	private boolean mIsLowRAMDevice;

	/**
	 * New instance fragment.
	 *
	 * @param pagerType         the pager type
	 * @param pagerStartPostion the pager start postion
	 * @return the fragment
	 */
	public static VideoPagerFragment newInstance(@PagerType String pagerType, int pagerStartPostion) {
		// Arguments go in a Bundle so the framework can restore the type and start page when it
		// recreates the fragment.
		Bundle args = new Bundle();
		args.putString(ARG_PAGER_TYPE, pagerType);
		args.putInt(ARG_PAGER_START_POSITION, pagerStartPostion);
		VideoPagerFragment fragment = new VideoPagerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * New instance fragment.
	 *
	 * @param pagerType the pager type
	 * @return the fragment
	 */
	public static VideoPagerFragment newInstance(@PagerType String pagerType) {
		return newInstance(pagerType, 0);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered so RecentRefreshEvent reaches onEvent; unregistered in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		// Pairs with the register in onCreate so the bus drops its reference to this fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		mViewPager = (ViewPager) inflater.inflate(R.layout.video_pager_fragment, container, false);
		List<VideoData> videos = new ArrayList<>();
		// Every later equals call on mPagerType needs onCreateView to have run, and getArguments
		// must be set, as newInstance does.
		mPagerType = getArguments().getString(ARG_PAGER_TYPE);
		if (mPagerType.equals(ONE_PAGE_FEATURED)) {
			// ONE_PAGE_FEATURED shows the main video list, which onEvent can later replace.
			videos = VideoDataContainer.getInstance().getMainVideos();
		} else if (mPagerType.equals(FEATURED)) {
			videos = VideoDataContainer.getInstance().getFeatured();
		} else if (mPagerType.equals(TRENDING)) {
			videos = VideoDataContainer.getInstance().getTrending();
		} else if (mPagerType.equals(NEWEST)) {
			videos = VideoDataContainer.getInstance().getNewest();
		}

		// init adapter
		mAdapter = new VideoPagerAdapter(getChildFragmentManager(), videos);
		// The adapter reports the first page it instantiates, and onInstantiateItem starts the
		// initial load from it.
		mAdapter.setAdapterInstantiateListener(this);

		// init view pager
		mViewPager.addOnPageChangeListener(this);
		mViewPager.setAdapter(mAdapter);
		// onInstantiateItem and the player callbacks later look up the fragment at this current
		// item.
		mViewPager.setCurrentItem(getArguments().getInt(ARG_PAGER_START_POSITION));
		mIsLowRAMDevice = LaMusicaApplication.isLowRamDevice(getContext());

		setHasOptionsMenu(true);

		return mViewPager;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// The same three types that isNavUpEnable accepts get a back arrow; ONE_PAGE_FEATURED gets
		// the hamburger icon and the custom action bar view.
		if (mPagerType.equals(FEATURED) || mPagerType.equals(TRENDING) || mPagerType.equals(NEWEST)) {
			ToolbarUtil.setActionBarHomeIcon(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
			ToolbarUtil.setActionBarTitle(this, "");
		} else {
			ToolbarUtil.setActionBarTitle(this, "");
			ToolbarUtil.setActionBarHomeIcon(this, R.drawable.ic_hamburger);
			ToolbarUtil.showHideActionBarCustomView(this, true);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mListener = (VideoEventsListener) context;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Null until onAttach has run; pausing here keeps the host's player from playing while
		// this fragment is stopped.
		if (mListener != null) {
			mListener.pauseVideo();
		}
	}

	@Override
	public boolean isNavUpEnable() {
		return mPagerType.equals(FEATURED) || mPagerType.equals(TRENDING) || mPagerType.equals(NEWEST);
	}

	@Override
	public void onInstantiateItem(VideoData videoData) {
		// Detached at once so this runs once per adapter; onEvent attaches the listener again when
		// it builds a new adapter.
		mAdapter.removeAdapterInstantiateListener();

		// load video
		boolean isPreview = mPagerType.equals(ONE_PAGE_FEATURED);
		/*
		 * If it is a low ram device, we do not load a new video neither we play any video.
		 */
		if (!mIsLowRAMDevice) {
			mListener.loadVideo(videoData, isPreview);
		}

		// update page
		NoVideoPageFragment fragment = mAdapter.getFragment(mViewPager.getCurrentItem());
		if (fragment != null) {
			/*
			 * If it is a low ram device, we do not load a new video neither we play any video.
			 */
			boolean shouldPreviewVideo = (!mIsLowRAMDevice && (isPreview &&
					!mListener.isVideoEqualToPlayingVideo(fragment.getVideoData())));
			fragment.setIsPreviewVideo(shouldPreviewVideo);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Runs for every scroll frame, so the page controls and system UI reappear as soon as the
		// user starts dragging.
		NoVideoPageFragment fragment = mAdapter.getFragment(mViewPager.getCurrentItem());
		if (fragment != null) {
			fragment.toggleBottomControlsVisibility(true);
		}
		// show ui
		((LaMusicaBaseActivity) getActivity()).showSystemUI();
	}

	/**
	 * switches the video that is playing
	 *
	 * @param position position of the page
	 */
	@Override
	public void onPageSelected(int position) {
		NoVideoPageFragment fragment = mAdapter.getFragment(mViewPager.getCurrentItem());
		/*
		 * If it is a low ram device, we do not load a new video neither we play any video.
		 */
		if (fragment != null && !mIsLowRAMDevice) {
			// Unlike onInstantiateItem, every pager type loads here as a preview; the comparison
			// below runs after loadVideo, so its result depends on what the host treats as playing
			// after that call.
			mListener.loadVideo(fragment.getVideoData(), true);
			boolean differentVideo = !mListener.isVideoEqualToPlayingVideo(fragment.getVideoData());
			fragment.setIsPreviewVideo(differentVideo);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPlayerComplete() {
		// Does nothing to the page if getCurrentPageFragment returns null.
		setIsPreviewVideo(true);

		// update UI
		togglePlayPauseIcons(false);
	}

	@Override
	public void onPlayerPause() {
		// update UI
		togglePlayPauseIcons(false);
	}

	/**
	 * A preview play shows the not-playing icons, since togglePlayPauseIcons receives the inverse
	 * of isPreview.
	 */
	@Override
	public void onPlayerPlay(boolean isPreview) {
		// hide the preview image
		setPreviewImageVisibility(false);

		// update UI
		togglePlayPauseIcons(!isPreview);
	}

	/**
	 * Like the other helpers, this does nothing when the current page fragment is not available.
	 */
	private void setPreviewImageVisibility(boolean visibility) {
		NoVideoPageFragment fragment = getCurrentPageFragment();
		if (fragment != null) {
			getCurrentPageFragment().setPreviewImageVisibility(visibility);
		}
	}

	/**
	 * The seek bar is refreshed only for pages that are not in preview mode.
	 */
	private void togglePlayPauseIcons(boolean isPLaying) {
		NoVideoPageFragment fragment = getCurrentPageFragment();

		if (fragment != null) {
			fragment.togglePlayPauseIcons(isPLaying);
			if (!fragment.isPreviewVideo()) {
				fragment.updateVideoSeekBar(true);
			}
		}
	}

	private void setIsPreviewVideo(boolean isPreviewVideo) {
		NoVideoPageFragment fragment = getCurrentPageFragment();
		if (fragment != null) {
			fragment.setIsPreviewVideo(isPreviewVideo);
		}
	}

	private NoVideoPageFragment getCurrentPageFragment() {
		return mAdapter.getFragment(mViewPager.getCurrentItem());
	}

	/**
	 * Allowed pager types.
	 */
	@StringDef({NEWEST, TRENDING, FEATURED, ONE_PAGE_FEATURED})
	@Retention(RetentionPolicy.SOURCE)
	public @interface PagerType {
	}

	/**
	 * EventBus calls this for each posted RecentRefreshEvent; only the one-page featured pager
	 * reacts, by requesting page 1 of recent videos at the screen dpi.
	 */
	public void onEvent(RecentRefreshEvent event) {
		if (mPagerType.equals(ONE_PAGE_FEATURED)) {
			LaMusicaApplication.get().getVideoApi().getRecentVideo(1, BaseImage.getDpi(), new Callback<VideoListResponse>() {
				@Override
				public void success(VideoListResponse featuredResponse, Response response) {
					if (featuredResponse.isSuccess()) {
						// The fresh list is shared by the container and the new adapter.
						ArrayList<VideoData> videos = new java.util.ArrayList<VideoData>();
						videos.addAll(featuredResponse.data);
						VideoDataContainer.getInstance().setMainVideos(videos);
						// The response can arrive after the fragment has left its activity, and
						// getChildFragmentManager needs an attached fragment.
						if (!isDetached() && getActivity() != null) {
							mAdapter = new VideoPagerAdapter(getChildFragmentManager(), videos);
							// Re-registering lets onInstantiateItem load the first video of the
							// refreshed list.
							mAdapter.setAdapterInstantiateListener(VideoPagerFragment.this);
							mViewPager.setAdapter(mAdapter);
						}
					}
				}

				@Override
				public void failure(RetrofitError error) {

				}
			});
		}
	}

}
