/*
 * Binds to PlayerService from onStart to onStop and hands the bound service to subclasses through
 * onServiceConnected and onServiceDisconnected. The getters pass queries on to mService and return
 * null or false while it is null. mService is left for subclasses to set. The player state is a
 * plain int kept by this fragment, and setting it changes nothing in the service.
 */
package com.raltalin.lamusica.ui.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.raltalin.lamusica.model.Metadata;
import com.raltalin.lamusica.model.player.Playlist;
import com.raltalin.lamusica.model.player.Radio;
import com.raltalin.lamusica.model.player.Track;
import com.raltalin.lamusica.model.userdata.AlgorithmicStation;
import com.raltalin.lamusica.model.ExploreBase;
import com.raltalin.lamusica.network.stations.MusicGraphHelper;
import com.raltalin.lamusica.service.PlayerService;

/**
 * Base of the player fragments: binds PlayerService while the fragment is started, hands the
 * service to onServiceConnected, keeps the player state (0 playing, 1 paused) and answers what the
 * service is playing.
 */
public abstract class BasePlayerFragment extends BaseFragment {

    protected PlayerService mService;
    /**
     * Starts at 1, the paused value, until setPlayerState changes it.
     */
    private int mPlayerState = 1;
    /**
     * True only when bindService accepted the bind, so onStop unbinds once for each successful
     * bind.
     */
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to LaMusicaPlayerBinder, so this expects the binder PlayerService
            // returns.
            BasePlayerFragment.this.onServiceConnected(((PlayerService.LaMusicaPlayerBinder) binder).getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the connection to the service is lost, not on unbindService;
            // subclasses hear of it through onServiceDisconnected.
            BasePlayerFragment.this.onServiceDisconnected();
        }
    };

    protected abstract void onServiceConnected(PlayerService playerService);

    protected abstract void onServiceDisconnected();

    @Override
    public void onStart() {
        super.onStart();
        Context context = getActivity();
        // BIND_AUTO_CREATE creates the service if it is not running and keeps it alive while the
        // bind lasts.
        mBound = context.bindService(new Intent(context, PlayerService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // unbindService throws IllegalArgumentException for a connection that is not bound, hence
        // the flag.
        if (mBound) {
            getActivity().unbindService(mConnection);
            mBound = false;
        }
    }

    public void setPlayerState(int playerState) {
        mPlayerState = playerState;
    }

    public int getPlayerState() {
        return mPlayerState;
    }

    public boolean isPlayingContent() {
        return mService != null && mService.isPlayingContent();
    }

    public Metadata getCurrentMetadata() {
        return mService != null ? mService.getCurrentMetadata() : null;
    }

    public Radio getCurrentRadioStation() {
        return mService != null ? mService.getCurrentRadioStation() : null;
    }

    public Track getCurrentTrack() {
        return mService != null ? mService.getCurrentTrack() : null;
    }

    public Playlist getPlaylist() {
        return mService != null ? mService.getPlaylist() : null;
    }

    public boolean playlistHasId() {
        return mService != null && mService.playlistHasId();
    }

    public ExploreBase getCurrentExploreItem() {
        return mService != null ? mService.getCurrentExploreItem() : null;
    }

    public String getCurrentMixState() {
        return mService != null ? mService.getCurrentMixState() : null;
    }

    public MusicGraphHelper getMusicGraphHelper() {
        return mService != null ? mService.getMusicGraphHelper() : null;
    }

    public AlgorithmicStation getAlgorithmicStation() {
        return mService != null ? mService.getAlgorithmicStation() : null;
    }

    /**
     * Asks the service to redraw its notification, e.g. after a like.
     */
    protected void refreshNotificationValues() {
        // Does nothing while no service is held.
        if (mService != null) {
            mService.setNotificationValues();
        }
    }
}
