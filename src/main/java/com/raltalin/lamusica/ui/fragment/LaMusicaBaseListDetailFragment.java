/*
 * Extends the detail screen with a vertical RecyclerView. After the base class builds and fills
 * the shared views, it finds the list, gives it a linear layout manager and an item animator, and
 * attaches the adapter the subclass supplies.
 */
package com.raltalin.lamusica.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.LMPagerListBaseAdapter;

public abstract class LaMusicaBaseListDetailFragment extends LaMusicaBaseDetailFragment{

    private RecyclerView mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call runs setCustomDetailView before mList is assigned below, so
        // getRecyclerView cannot reach this view's list from inside that hook.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mList = (RecyclerView) view.findViewById(R.id.detail_fragment_scrollview);
        mList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        mList.setLayoutManager(layoutManager);
        mList.setItemAnimator(new DefaultItemAnimator());
        mList.setAdapter(getAdapter());

        return view;
    }

    public RecyclerView getRecyclerView(){
        return mList;
    }

    protected abstract LMPagerListBaseAdapter getAdapter();
}
