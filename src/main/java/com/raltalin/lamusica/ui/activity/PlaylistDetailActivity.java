package com.raltalin.lamusica.ui.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.DJPage;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.model.player.Radio;
import com.raltalin.lamusica.ui.fragment.DetailDjPageFragment;
import com.raltalin.lamusica.ui.fragment.DetailMoodActivityFragment;
import com.raltalin.lamusica.ui.fragment.DetailRadioStationFragment;
import com.raltalin.lamusica.util.deeplinking.DeepLinkingUtil;

/**
 * The detail page of what the player plays (EXTRA_DETAIL_OBJECT): a radio station with its brand
 * (EXTRA_BRAND), a DJ page (as a DJ's page, or, with EXTRA_IS_DJ_DETAIL false, to pick one of its
 * playlists, handed back as the result) or a mood or activity station.
 */
public class PlaylistDetailActivity extends AppCompatActivity {

    public static final String EXTRA_DETAIL_OBJECT = "extra_detail_object";
    public static final String EXTRA_BRAND = "extra_brand";
    public static final String EXTRA_IS_DJ_DETAIL = "extra_is_dj_detail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_b_activity_playlist_detail);
        // After a restore the fragment manager has already brought back the detail fragment, so
        // none is made again.
        if (savedInstanceState != null) {
            return;
        }
        Parcelable detail = getIntent().getParcelableExtra(EXTRA_DETAIL_OBJECT);
        Fragment fragment;
        if (detail instanceof Radio) {
            Brand brand = getIntent().getParcelableExtra(EXTRA_BRAND);
            fragment = DetailRadioStationFragment.newInstance((Radio) detail, brand, false);
        } else if (detail instanceof DJPage) {
            fragment = DetailDjPageFragment.newInstance((DJPage) detail,
                    getIntent().getBooleanExtra(EXTRA_IS_DJ_DETAIL, true), DeepLinkingUtil.INVALID);
        } else if (detail instanceof MoodActivityStation) {
            fragment = DetailMoodActivityFragment.newInstance((MoodActivityStation) detail);
        } else {
            // A missing or unknown detail object closes the page before any fragment is added.
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.detail_container, fragment).commit();
    }
}
