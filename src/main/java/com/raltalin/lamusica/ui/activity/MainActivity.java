/*
 * Hosts the pages in root_fragment, a player fragment in the sliding panel and a video player
 * view, and routes the list callbacks among them. A DJ page station opens the DJ's detail page,
 * any other item plays through MusicGraph and opens the mini player on success, and a video opens
 * its player page. The panel, video view and player fragment fields that the other methods read
 * are declared in BasePlayerActivity and filled in by onCreate.
 */
package com.raltalin.lamusica.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.event.MiniPlayerEvent;
import com.raltalin.lamusica.model.BaseItem;
import com.raltalin.lamusica.model.DJPage;
import com.raltalin.lamusica.model.PagerListListener;
import com.raltalin.lamusica.model.video.VideoData;
import com.raltalin.lamusica.ui.fragment.PlayerFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.raltalin.lamusica.util.MusicGraph;
import com.raltalin.lamusica.util.Navigator;

import de.greenrobot.event.EventBus;

/**
 * The older version's main screen: its pages in root_fragment, the video player behind them and
 * the player in the sliding panel. A tapped station plays, a tapped DJ opens the DJ's page and a
 * tapped video opens its page, whose video plays behind it.
 */
public class MainActivity extends BasePlayerActivity implements PagerListListener {

    public static FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_b_activity_main);
        mSlidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        jwPlayerView = (JWPlayerView) findViewById(R.id.jwplayer_view);
        mLoadingIndicator = (ProgressBar) findViewById(R.id.loading_indicator);
        // On a fresh start the player fragment and the main pages are added here. After recreation
        // the fragment manager restores them itself, so the existing player fragment is found by
        // its tag, keeping mPlayerFragment on the one on screen.
        if (savedInstanceState == null) {
            mPlayerFragment = new PlayerFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.player_fragment, mPlayerFragment, PlayerFragment.TAG).commit();
            Navigator.with(this).showMainPagerFragment(R.id.root_fragment);
        } else {
            mPlayerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentByTag(PlayerFragment.TAG);
        }
    }

    /**
     * The player's detail page (request 11) hands back a DJ page with the playlist picked on it,
     * which then plays.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11 && resultCode == RESULT_OK && data != null) {
            DJPage djPage = data.getParcelableExtra(PlaylistDetailActivity.EXTRA_DETAIL_OBJECT);
            onPagerListStationClick(djPage, DJ_PLAYLIST);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected int getNoConnectionFragmentViewContainer() {
        return R.id.root_fragment;
    }

    /**
     * Only the COLLAPSED panel state counts as visible; an expanded or hidden panel returns false.
     */
    public boolean isMiniPlayerVisible() {
        return mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED;
    }

    /**
     * Shows or hides the mini player and tells the pages, which make room for it.
     */
    public void showHideMiniPlayer(boolean visible) {
        // Hiding is skipped while the full player is open, so it is not closed from here. The
        // event is posted either way, so the pages adjust even when the panel did not move.
        if (visible) {
            mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (!isFullPlayer()) {
            mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
        EventBus.getDefault().post(new MiniPlayerEvent(visible ? MiniPlayerEvent.VISIBLE : MiniPlayerEvent.HIDE));
    }

    @Override
    public boolean isPlaying(BaseItem baseItem) {
        // Answered by the player fragment that onCreate created or looked up.
        return mPlayerFragment.isPlaying(baseItem);
    }

    @Override
    public void onPagerListStationClick(BaseItem baseItem, int playlistType) {
        // Only a DJ_PAGE_STATION item that really is a DJPage opens the detail page. Every other
        // item is played, including a DJPage passed with any other type, such as the one from
        // onActivityResult.
        if (playlistType == DJ_PAGE_STATION && baseItem instanceof DJPage) {
            Navigator.with(this).showDetailDjPageFragment(R.id.root_fragment, (DJPage) baseItem, true);
            return;
        }
        // The result arrives through the callback: success shows the mini player, while failure
        // only shows a retry toast and leaves the panel as it was.
        MusicGraph.with(this).playStation(baseItem, new MusicGraph.Callback() {
            @Override
            public void onSuccess(Object object) {
                showHideMiniPlayer(true);
            }

            @Override
            public void onFail() {
                Toast.makeText(MainActivity.this, R.string.err_network_try_again, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPagerListVideoClick(VideoData videoData) {
        // The video page is shown in root_fragment, the same container as the other pages.
        Navigator.with(this).showVideoPlayerFragment(R.id.root_fragment, videoData);
    }

    @Override
    public void onPagerListNoContentClick(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A video page shown plays its video in the player behind the pages.
     */
    @Override
    public void onVideoPageClick(VideoData videoData) {
        loadVideo(videoData, false);
    }

    @Override
    public void onVideoPagePause() {
        // Pause and play act on the video player view behind the pages: pausing goes through the
        // base class, playing straight to the view.
        pauseJwPlayer();
    }

    @Override
    public void onVideoPagePlay() {
        jwPlayerView.play();
    }
}
