/*
 * Pager adapter that shows one NoVideoPageFragment per video in the list. instantiateItem records
 * each live fragment by position and reports the shown video to an optional listener. destroyItem
 * drops that record, so getFragment returns only fragments that are currently attached. It also
 * carries a flag that callers can set and read.
 */
package com.raltalin.lamusica.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.raltalin.lamusica.model.video.VideoData;
import com.raltalin.lamusica.ui.fragment.NoVideoPageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter to display a pager with videos
 */
public class VideoPagerAdapter extends FragmentPagerAdapter {

    private List<VideoData> mVideos = new ArrayList<>();
    /**
     * Live fragments by position, filled in instantiateItem and cleared in destroyItem;
     * getFragment returns null for positions not currently instantiated.
     */
    private SparseArray<NoVideoPageFragment> mRegisteredFragments = new SparseArray<>();

    //Listeners
    private AdapterInstantiateListener mListener;

    //Editorial
    private boolean mEditorialVideo;
    private boolean mFirstRun = true;

    public VideoPagerAdapter(FragmentManager fm, List<VideoData> videosData) {
        super(fm);
        mVideos = videosData;
    }

    @Override
    public Fragment getItem(int position) {

        if (mFirstRun && position == 0) {
            mFirstRun = false;
        }

        // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for
        // that position, so this builds a fresh page for the video.
        return NoVideoPageFragment.newInstance("video_type.pager", mVideos.get(position));
    }

    @Override
    public int getCount() {
        return mVideos.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return an existing fragment that is being reattached; it is recorded either
        // way.
        NoVideoPageFragment fragment = (NoVideoPageFragment) super.instantiateItem(container, position);
        mRegisteredFragments.put(position, fragment);

        // The listener hears about every instantiation, including reattached pages, and only while
        // one is registered.
        if (mListener != null)
            mListener.onInstantiateItem(mVideos.get(position));

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The record is removed before the base class detaches the fragment.
        mRegisteredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public NoVideoPageFragment getFragment(int position) {
        return mRegisteredFragments.get(position);
    }

    /**
     * Only stored here; read back through isEditorialVideo.
     */
    public void setIsEditorialVideo(boolean isEditorial)
    {
        mEditorialVideo = isEditorial;
    }

    public boolean isEditorialVideo()
    {
        return mEditorialVideo;
    }

    public interface AdapterInstantiateListener {
        void onInstantiateItem(VideoData videoData);
    }

    public void setAdapterInstantiateListener(AdapterInstantiateListener listener) {
        this.mListener = listener;
    }

    /**
     * Clears the listener so later instantiations are not reported.
     */
    public void removeAdapterInstantiateListener() {
        this.mListener = null;
    }
}
