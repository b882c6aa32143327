/*
 * Shows a vertical list of contests that a JSONDownloader fills from a fixed contests URL, next to
 * a WebView in the same layout that can show one contest page. loadContestPage loads a URL and
 * makes the WebView visible, and showHideWebView toggles it. Building the view also sets the
 * toolbar title and hides the mini player through MainActivity.
 */
package com.raltalin.lamusica.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltalin.lamusica.JSON.JSONDownloader;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.ContestAdapter;
import com.raltalin.lamusica.ui.activity.MainActivity;
import com.raltalin.lamusica.util.Navigator;
import com.raltalin.lamusica.util.ToolbarUtil;

public class ContestPagerFragment extends Fragment implements View.OnClickListener, Navigator.NavWebViewListener, Navigator.NavListener {
    public static final String jsonURL = "https://api.radio-app.example/api/contests";
    public static final String TAG = ContestPagerFragment.class.getSimpleName();
    private WebView mWebView;
    private RecyclerView recyclerView;

    public static ContestPagerFragment newInstance() {
        return new ContestPagerFragment();
    }

    public ContestPagerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_contest_pager, container, false);
        ToolbarUtil.setActionBarTitle(this, R.string.nav_contest);

        mWebView = (WebView) root.findViewById(R.id.contest_webview);
        // JavaScript is enabled for contest pages; returning false from shouldOverrideUrlLoading
        // keeps every link inside this WebView instead of handing it to another app.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_contest_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // A RecyclerView shows no items until it has a layout manager, so this is set before the
        // downloader is started.
        recyclerView.setLayoutManager(linearLayoutManager);

        // The downloader gets the context, the URL and the RecyclerView, and execute() starts it.
        JSONDownloader jsondownloader = new JSONDownloader(getContext(), jsonURL, recyclerView);
        jsondownloader.execute();

        new ContestAdapter(getContext(), this);

        ((MainActivity) getActivity()).showHideMiniPlayer(false);
        return root;
    }



    public void loadContestPage(String url) {
        mWebView.loadUrl(url);
        showHideWebView(true);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void showHideWebView(boolean show) {
        // GONE also removes the WebView from layout, so it takes no space when hidden.
        if (show) {
            mWebView.setVisibility(View.VISIBLE);
        } else {
            mWebView.setVisibility(View.GONE);
        }
    }
    @Override
    public boolean isWebViewVisible() {
        return false;
    }
    @Override
    public boolean isNavUpEnable() {
        return false;
    }

}
