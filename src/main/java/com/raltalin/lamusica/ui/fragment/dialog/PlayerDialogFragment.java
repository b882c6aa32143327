/*
 * Builds a bottom player panel showing artwork, artist and track for the current item, a
 * music-volume slider, and share and follow buttons. Display data comes from arguments set in
 * newInstance, while actions go to a PlayerDialogListener passed alongside. Follow state starts
 * from arguments and flips locally only when the follow request reports the expected action code.
 * Simulcast items load a bundled logo drawable instead of a remote, circle-cropped image.
 */
package com.raltalin.lamusica.ui.fragment.dialog;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.network.follow.FollowCallback;
import com.raltalin.lamusica.ui.view.Slider;
import com.raltalin.lamusica.util.GlideCircleTransform;
import com.raltalin.lamusica.util.ImageUtils;
import com.raltalin.lamusica.util.WindowUtil;

public class PlayerDialogFragment extends Fragment implements View.OnTouchListener {

    public static final String TAG = PlayerDialogFragment.class.getSimpleName();

    private static final String ARG_SHARE_DISABLE_FOLLOW_BUTTON = "arg.disable_follow_button";
    private static final String ARG_FOLLOWED = "arg.track_followed";
    private static final String ARG_IS_SIMULCAST = "arg.is_simulcast";
    private static final String ARG_ALBUM_ARTWORK_URL = "arg.album_artwork_url";
    private static final String ARG_ARTIST_NAME = "arg.artist_name";
    private static final String ARG_TRACK_NAME = "arg.track_name";

    /**
     * Not stored in arguments, so after recreation it stays null until setListener is called, and
     * onTouch calls it without a null check.
     */
    private PlayerDialogListener mListener;

    /**
     * Local copy of the follow state, toggled by the follow callback; the argument value is read
     * only once in onCreate.
     */
    private boolean mFollowed;

    /**
     * When true the follow button is hidden, so only share remains.
     */
    private boolean mDisableFollowButton;

    private Slider mAudioSlider;
    private LinearLayout mShare;
    private LinearLayout mFollow;
    private ImageView mFollowIcon;
    private TextView mFollowText;
    private ImageView mAlbumArtwork;
    private TextView mArtistName;
    private TextView mTrackName;

    public interface PlayerDialogListener {
        void share();

        void shareViaTwitter();

        void shareViaFacebook();

        void dialogFollow(TextView text, ImageView icon, FollowCallback callback);
    }

    /**
     * albumArtwork is a remote image URL for normal items but the base of a drawable name for
     * simulcast items.
     */
    public static PlayerDialogFragment newInstance(boolean disableFollowButton,
                                                   String albumArtwork, String artistName, String trackName, boolean followed,
                                                   boolean isSimulcast, PlayerDialogListener listener) {
        PlayerDialogFragment f = new PlayerDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHARE_DISABLE_FOLLOW_BUTTON, disableFollowButton);
        args.putBoolean(ARG_FOLLOWED, followed);
        args.putBoolean(ARG_IS_SIMULCAST, isSimulcast);
        args.putString(ARG_ALBUM_ARTWORK_URL, albumArtwork);
        args.putString(ARG_ARTIST_NAME, artistName);
        args.putString(ARG_TRACK_NAME, trackName);
        f.setArguments(args);
        f.setListener(listener);
        return f;
    }

    public void setListener(PlayerDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDisableFollowButton = getArguments().getBoolean(ARG_SHARE_DISABLE_FOLLOW_BUTTON);
            mFollowed = getArguments().getBoolean(ARG_FOLLOWED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_player_dialog,
                container, false);
        mAudioSlider = (Slider) rootView.findViewById(R.id.slider);
        mShare = (LinearLayout) rootView.findViewById(R.id.share);
        mFollow = (LinearLayout) rootView.findViewById(R.id.follow);
        mFollowIcon = (ImageView) rootView.findViewById(R.id.follow_icon);
        mFollowText = (TextView) rootView.findViewById(R.id.follow_text);

        mAlbumArtwork = (ImageView) rootView.findViewById(R.id.player_dialog_album_artwork);
        mArtistName = (TextView) rootView.findViewById(R.id.player_dialog_artist_name);
        mTrackName = (TextView) rootView.findViewById(R.id.player_dialog_song);

        // Expects arguments from newInstance; unlike onCreate, this path does not guard against
        // them being null.
        final Bundle args = getArguments();

        String artistName = args.getString(ARG_ARTIST_NAME);
        String trackName = args.getString(ARG_TRACK_NAME);
        String albumArtworkUrl = args.getString(ARG_ALBUM_ARTWORK_URL);

        boolean isSimulcast = args.getBoolean(ARG_IS_SIMULCAST);

        if (isSimulcast) {
            Glide.with(getActivity())
                    .load(ImageUtils.getResourceId(albumArtworkUrl + "_logo", getActivity()))
                    .placeholder(R.drawable.ic_placeholder)
                    .error(R.drawable.ic_placeholder)
                    .into(mAlbumArtwork);

        } else {
            Glide.with(getActivity())
                    .load(albumArtworkUrl)
                    .transform(new GlideCircleTransform(getActivity()))
                    .placeholder(R.drawable.ic_placeholder)
                    .error(R.drawable.ic_placeholder)
                    .into(mAlbumArtwork);
        }

        // Blank and "ad|main" values both render as an empty label rather than showing the raw
        // text.
        if (TextUtils.isEmpty(artistName) || artistName.contains("ad|main")) {
            mArtistName.setText("");

        } else {
            mArtistName.setText(artistName);
        }

        if (TextUtils.isEmpty(trackName) || trackName.contains("ad|main")) {
            mTrackName.setText("");

        } else {
            mTrackName.setText(trackName);
        }

        final AudioManager audioManager = (AudioManager) getActivity().getSystemService(
                Context.AUDIO_SERVICE);

        // The slider range and start value mirror the system music stream, so its steps map
        // one-to-one to volume steps.
        mAudioSlider.setMax(audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mAudioSlider.setValue(audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC));
        mAudioSlider.setOnValueChangedListener(new Slider.OnValueChangedListener() {

            @Override
            public void onValueChanged(int value) {
                // Flags of 0 change the volume without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
            }
        });
        // The follow icon and text are set only when the button is visible.
        if (mDisableFollowButton) {
            mFollow.setVisibility(View.GONE);
        } else {
            setFollowValues();
        }

        mShare.setOnTouchListener(this);
        mFollow.setOnTouchListener(this);

        WindowUtil.addNavBarPadding(getActivity(), rootView);

        return rootView;
    }

    private void setFollowValues() {
        if (mFollowed) {
            mFollowIcon.setImageResource(R.drawable.ic_followed);
            mFollowText.setText(getString(R.string.unfollow_station));
        } else {
            mFollowIcon.setImageResource(R.drawable.ic_mi);
            mFollowText.setText(getString(R.string.follow_station));
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        final int action = motionEvent.getActionMasked();

        // Actions fire on finger down, not on release, and only for the share and follow views.
        if (view == mShare && action == MotionEvent.ACTION_DOWN) {
            mListener.share();
        } else if (view == mFollow && action == MotionEvent.ACTION_DOWN) {
            mListener.dialogFollow(mFollowText, mFollowIcon, new FollowCallback() {
                @Override
                public void onActionDone(Object response, int action) {
                    // Only a callback reporting action code 1003 flips the state; any other code
                    // leaves the button unchanged.
                    if (action == 1003) {
                        mFollowed = !mFollowed;
                        mFollowIcon.setImageResource(mFollowed ? R.drawable.ic_followed : R.drawable.ic_mi);
                        // The icon updates unconditionally, but getString needs an attached
                        // fragment, so the text changes only while added.
                        if (isAdded()) {
                            mFollowText.setText(getString(mFollowed ? R.string.unfollow_station
                                    : R.string.follow_station));
                        }
                    }
                }
            });
        }
        // Returning true consumes every touch event on both views, so no click or press handling
        // runs after this.
        return true;
    }

}
