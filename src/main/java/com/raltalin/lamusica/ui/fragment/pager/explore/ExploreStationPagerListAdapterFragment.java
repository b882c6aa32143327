/*
 * Shows the list of radio station brands, filled by a callback rather than by paged loading. On
 * creation it asks BrandPageLoader to fetch brand pages with this fragment as listener. When the
 * pages arrive, the loading indicator is hidden, the shared items list is refilled from
 * CmeContainerRequest.defaultBrands, and the adapter is told to redraw. The adapter is built
 * lazily once the fragment is added.
 */
package com.raltalin.lamusica.ui.fragment.pager.explore;

import android.os.Bundle;
import android.view.View;

import com.raltalin.lamusica.adapter.LMPagerListBaseAdapter;
import com.raltalin.lamusica.adapter.explore.ExploreListStationAdapter;
import com.raltalin.lamusica.api.cme.CmeContainerRequest;
import com.raltalin.lamusica.loader.BrandPageLoader;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.ui.fragment.pager.LaMusicaBaseExploreMiPagerListFragment;

public class ExploreStationPagerListAdapterFragment extends LaMusicaBaseExploreMiPagerListFragment<Brand> implements BrandPageLoader.BrandListener {

    public static final String TAG = ExploreStationPagerListAdapterFragment.class.getSimpleName();

    public static ExploreStationPagerListAdapterFragment newInstance() {
        return new ExploreStationPagerListAdapterFragment();
    }

    private ExploreListStationAdapter mStationsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested once per fragment creation, with this fragment as the listener that receives
        // onBrandPagesLoaded.
        BrandPageLoader.fetch(this, 1);
    }



    @Override
    protected LMPagerListBaseAdapter getListAdapter() {
        if (isAdded() && mStationsAdapter == null) {
            mStationsAdapter = new ExploreListStationAdapter(getActivity(), items, this);
        }
        return mStationsAdapter;
    }

    @Override
    protected int getItemType() {
        return 4;
    }

    @Override
    protected String getAnalyticsName() {
        return "Explore-Station";
    }

    @Override
    public void onBrandPagesLoaded(boolean defaultBrands) {
            if(mLoadingIndicator != null) {
                mLoadingIndicator.setVisibility(View.GONE);
            }
            if(items != null) {
                // Cleared and refilled in place rather than replaced, because the adapter was
                // built around this same list object. Later changes to defaultBrands show up only
                // at the next callback.
                items.clear();
                items.addAll(CmeContainerRequest.defaultBrands);
            }
            // May create the adapter here if none exists yet, and returns null while the fragment
            // is not added.
            LMPagerListBaseAdapter adapter = getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
    }

    @Override
    public int getLoaderID() {
        // Returns -1, the same value FeaturedPagerListFragment reports once its data is full.
        return -1;
    }
}
