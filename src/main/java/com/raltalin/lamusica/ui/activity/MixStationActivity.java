/*
 * Lets the user build or edit a custom station, either seeded by one artist or track or mixed from
 * weighted genres. Each launch method puts a mix type plus one kind of station extra. onCreate
 * reads the type, and showFragmentByArguments turns the extra into a starting item list, name,
 * background image and station ids before showing MixItUpFragment. The mix fragment and the
 * selection list fragment take turns in one container: opening the list adds a back-stack entry,
 * and either picking items or pressing back pops it and rebuilds the mix fragment from the chosen
 * items. The save methods call the network helpers, update the application's created-stations
 * cache on success and finish the activity.
 */
package com.raltalin.lamusica.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.ExploreBase;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MixStationItem;
import com.raltalin.lamusica.model.musicgraph.MusicGraphStation;
import com.raltalin.lamusica.model.senzari.ArtistData;
import com.raltalin.lamusica.model.senzari.TrackData;
import com.raltalin.lamusica.model.userdata.AlgorithmicStation;
import com.raltalin.lamusica.model.userdata.AlgorithmicStationGenre;
import com.raltalin.lamusica.network.UserHelper;
import com.raltalin.lamusica.network.stations.AlgorithmicStationHelper;
import com.raltalin.lamusica.network.stations.CreatedStations;
import com.raltalin.lamusica.network.stations.MusicGraphHelper;
import com.raltalin.lamusica.network.stations.StationCallback;
import com.raltalin.lamusica.ui.fragment.MixItUpFragment;
import com.raltalin.lamusica.ui.fragment.MixStationSelectListFragment;
import com.raltalin.lamusica.util.FavApiUtil;
import com.raltalin.lamusica.util.WindowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MixStationActivity extends LaMusicaBaseActivity implements MixItUpFragment.MixActionListener,
    MixStationSelectListFragment.OnMixItemsSelectedListener {

    private static final String TAG = MixStationActivity.class.getSimpleName();

    /**
     * Extra keys. Every launch puts the mix type, while showFragmentByArguments picks its branch
     * by which station extra is present.
     */
    public static final String EXTRA_MIX_TYPE = "arg.select_type";
    public static final String EXTRA_MIX_STATION_NAME = "arg.select_station_name";
    public static final String EXTRA_MIX_MUSIC_GRAPH_HELPER = "arg.music_graph_helper";
    public static final String EXTRA_MIX_ALGORITHMIC_STATION = "arg.algorithmic_station";
    public static final String EXTRA_STATION = "arg.station";
    private String mStationName;
    private MixStationItem.Type mStationType;
    private String mBackgroundImageUrl;

    /**
     * Seed station for artist and track mixes, which saveMusicGraphStation names and stores.
     */
    private MusicGraphStation mCurrentMusicGraphStation;
    /**
     * Set only when the screen is launched from an explore item. saveMusicGraphStation treats
     * non-null as creating a new station and null as editing an existing one.
     */
    private ExploreBase mCurrentExploreStation;
    private String mMusicBrainzId;
    /**
     * Id of the genre station being edited. A successful saveGenreStation replaces it, so later
     * saves target the same station.
     */
    private String mAlgorithmicStationId;
    private MusicGraphHelper mMusicGraphHelper;
    private AlgorithmicStationHelper mAlgorithmicHelper;

    private Toolbar mToolbar;

    public static void launch(Activity activity, MixStationItem.Type mixType, ExploreBase exploreStation) {
        Intent intent = new Intent(activity, MixStationActivity.class);
        intent.putExtra(EXTRA_MIX_TYPE, mixType.name());
        // The explore item travels as a parcelable and is read back in the EXTRA_STATION branch.
        intent.putExtra(EXTRA_STATION, exploreStation);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void launch(Activity activity, MusicGraphHelper helper) {
        Intent intent = new Intent(activity, MixStationActivity.class);
        // The mix type is taken from the helper's station, so artist and track stations reopen
        // with their own type.
        intent.putExtra(EXTRA_MIX_TYPE, helper.getStation().getCreatedStationType().name());
        intent.putExtra(EXTRA_MIX_MUSIC_GRAPH_HELPER, helper);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void launch(Activity activity, AlgorithmicStation station) {
        Intent intent = new Intent(activity, MixStationActivity.class);
        // Saved genre stations always reopen with the Genre type.
        intent.putExtra(EXTRA_MIX_TYPE, MixStationItem.Type.Genre.name());
        intent.putExtra(EXTRA_MIX_ALGORITHMIC_STATION, station);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mixitup_station);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Default helper. It is replaced when the intent carries a parcelled helper.
        mMusicGraphHelper = new MusicGraphHelper(this);
        mAlgorithmicHelper = new AlgorithmicStationHelper(getLaMusicaApplication().getFavoritingApi());

        final Bundle extras = getIntent().getExtras();
        // valueOf throws if the extra is missing or does not match a Type constant; every launch
        // method sets it.
        mStationType = MixStationItem.Type.valueOf(extras.getString(EXTRA_MIX_TYPE));
        // Placeholder name, kept only when showFragmentByArguments finds no station extra. Each
        // station branch assigns its own name.
        mStationName = "My " + extras.getString(EXTRA_MIX_STATION_NAME) + " Station";

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        showFragmentByArguments(extras);

        // Pads the toolbar container for the translucent status bar.
        WindowUtil.setInsetsForTranslucentStatusBar(getResources(), findViewById(R.id.toolbar_container));
    }

    public void showFragmentByArguments(Bundle extras) {
        List<MixStationItem> stationItems;
        TrackData trackData;
        ArtistData artistData;
        if (extras.containsKey(EXTRA_MIX_MUSIC_GRAPH_HELPER)) {
            stationItems = new ArrayList<>();
            mMusicGraphHelper = extras.getParcelable(EXTRA_MIX_MUSIC_GRAPH_HELPER);
            // The unparcelled helper gets the application set again before any request uses it.
            mMusicGraphHelper.setApplication(getApplication());
            mBackgroundImageUrl = mMusicGraphHelper.getStation().getCreatedStationImage();

            if (UserHelper.isLoggedIn()) {
                // The user id is attached only for a logged-in user.
                mMusicGraphHelper.setMusicGraphUserId(UserHelper.getUserId());
            }

            mCurrentMusicGraphStation = mMusicGraphHelper.getStation();
            mStationName = mCurrentMusicGraphStation.name;

            if (mStationType == MixStationItem.Type.Artist) {
                artistData = new ArtistData();

                artistData.setId(mCurrentMusicGraphStation.id);
                artistData.name = mCurrentMusicGraphStation.meta != null ? mCurrentMusicGraphStation.meta
                    .getFirstName() : "";
                artistData.img = mCurrentMusicGraphStation.getCreatedStationImage();
                // parseInt throws if the station's id for this field is not a plain integer; the
                // same holds for the track branch.
                artistData.braraTraId = Integer.parseInt(mCurrentMusicGraphStation.getArtistBraraTraId());
                mMusicBrainzId = artistData.musicbrainz_id;
                stationItems.add(artistData);
            } else {
                trackData = new TrackData();

                trackData.setId(mCurrentMusicGraphStation.id);
                trackData.name = mCurrentMusicGraphStation.meta != null ? mCurrentMusicGraphStation.meta
                    .getFirstName() : "";
                trackData.img = mCurrentMusicGraphStation.getCreatedStationImage();
                trackData.braraTraId = Integer.parseInt(mCurrentMusicGraphStation.getTrackBraraTraId());

                //Corner Case: tracks that do not have an artist.
                if (trackData.artist != null)
                    mMusicBrainzId = trackData.artist.musicbrainz_id;

                stationItems.add(trackData);
            }

            // A music graph station always opens with exactly one seed item, the artist or the
            // track.
            showFragmentMixUp(stationItems);
        } else if (extras.containsKey(EXTRA_MIX_ALGORITHMIC_STATION)) {
            stationItems = new ArrayList<>();
            AlgorithmicStation station = extras.getParcelable(EXTRA_MIX_ALGORITHMIC_STATION);
            // Despite the method's name, this looks the station up by id (flag false), so the
            // cached copy is preferred over the parcelled one when it exists.
            AlgorithmicStation existingStation = existAlgorithmicWithSameName(station.id, false);
            station = existingStation != null ? existingStation : station;
            if (station != null) {
                // An empty image on the station leaves the background unchanged.
                mBackgroundImageUrl = TextUtils.isEmpty(station.getCreatedStationImage()) ? mBackgroundImageUrl : station.getCreatedStationImage();
                mAlgorithmicStationId = station.id;
                mStationName = station.stationName;
                // Each saved genre becomes a Genre item carrying its mix weight. One title fills
                // both language fields, and the editorial id is taken from whichever of its two
                // fields is set.
                for (AlgorithmicStationGenre genre : station.genres) {
                    Genre newGenre = new Genre();
                    newGenre.titleEnglish = genre.title;
                    newGenre.titleSpanish = genre.title;
                    newGenre.setMixValue(genre.value);
                    newGenre.editorialID = genre.editorialID == null ? genre.editorialId : genre.editorialID;
                    station.getCreatedStationImage();
                    stationItems.add(newGenre);
                }
            }

            // With no station found, this shows the mix screen with an empty list.
            showFragmentMixUp(stationItems);
        } else if (extras.containsKey(EXTRA_STATION)) {
            stationItems = new ArrayList<>();
            mCurrentExploreStation = (ExploreBase) getIntent().getParcelableExtra(EXTRA_STATION);

            // Looks up by name using the default pattern, so an explore genre whose station was
            // saved earlier under that name reopens with its saved mix for editing.
            AlgorithmicStation algorithmicStation = existAlgorithmicWithSameName("My " + mCurrentExploreStation
                .getTitle() + " Station", true);
            if (algorithmicStation != null && algorithmicStation.genres != null &&
                !algorithmicStation.genres.isEmpty()) {
                for (AlgorithmicStationGenre genre : algorithmicStation.genres) {
                    Genre newGenre = new Genre();
                    newGenre.titleEnglish = genre.title;
                    newGenre.titleSpanish = genre.title;
                    newGenre.setMixValue(genre.value);
                    newGenre.editorialID = genre.editorialID == null ? genre.editorialId : genre.editorialID;
                    algorithmicStation.getCreatedStationImage();
                    stationItems.add(newGenre);
                }

                // The casts require the explore item to implement MixStationItem. The station's
                // own image wins, and the item's mix image is used when that is empty.
                mBackgroundImageUrl = TextUtils.isEmpty(algorithmicStation.getCreatedStationImage()) ? ((MixStationItem) mCurrentExploreStation)
                    .getMixImage() : algorithmicStation.getCreatedStationImage();
                mAlgorithmicStationId = algorithmicStation.id;
                mStationName = algorithmicStation.stationName;

            } else {
                mStationName = "My " + mCurrentExploreStation.getTitle() + " Station";
                // With no saved station of that name, the explore item itself becomes the single
                // starting item.
                stationItems.add((MixStationItem) mCurrentExploreStation);
                mBackgroundImageUrl = ((MixStationItem) mCurrentExploreStation).getMixImage();
            }

            // Only track and artist explore items get a music graph station, which
            // saveMusicGraphStation later fills in and stores.
            if (mCurrentExploreStation instanceof TrackData) {
                mCurrentMusicGraphStation = new MusicGraphStation((TrackData) mCurrentExploreStation);
            } else if (mCurrentExploreStation instanceof ArtistData) {
                mCurrentMusicGraphStation = new MusicGraphStation((ArtistData) mCurrentExploreStation);
            }

            if (mCurrentMusicGraphStation instanceof MusicGraphStation) {
                mMusicBrainzId = mCurrentMusicGraphStation.getMusicBrainzIdFromSeed();
            }

            showFragmentMixUp(stationItems);
        } else {
            // No recognised extra means the screen opens empty.
            showFragmentMixUp(null);
        }
    }

    /**
     * Shows the {@link MixItUpFragment}
     */
    public void showFragmentMixUp(@Nullable List stationItems) {
        // Null becomes an empty list, so the fragment always gets a list.
        if (stationItems == null)
            stationItems = new ArrayList<>();

        MixItUpFragment mixItUpFragment = MixItUpFragment.newInstance(mStationName, mBackgroundImageUrl,
            mMusicBrainzId, mStationType, stationItems);

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Replace without a back-stack entry makes the mix fragment the container's base screen.
        fragmentTransaction.replace(R.id.mixitup_root_fragment_container, mixItUpFragment, MixItUpFragment.TAG)
            .commit();

        // The mix screen draws its own header, so the toolbar is cleared and made transparent.
        updateToolbar("", android.R.color.transparent);
    }

    @Override
    public void stationNameChange(String text) {
        // The latest typed name is kept here and used by both save methods.
        mStationName = text;
    }

    /**
     * Shows the {@link MixStationSelectListFragment} with the provided saved items
     *
     * @param stationItems MixStationItems that have been added to the station
     */
    @Override
    public void showSelectItemsFragment(List stationItems) {
        // The cast requires callers to pass an ArrayList.
        MixStationSelectListFragment mixItUpSelectionFragment = MixStationSelectListFragment.newInstance(mStationType,
            (ArrayList<MixStationItem>) stationItems);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Added to the back stack so onBackPressed can find the list fragment by tag and return to
        // the mix screen.
        fragmentTransaction.replace(R.id.mixitup_root_fragment_container, mixItUpSelectionFragment,
            MixStationSelectListFragment.TAG).addToBackStack(null).commit();

        // Only genre selection gets a visible title on a black toolbar. Artist and track lists
        // keep it transparent.
        if (mStationType == MixStationItem.Type.Genre) {
            updateToolbar(getString(R.string.title_activity_select_a_genre), android.R.color.black);
        } else {
            updateToolbar("", android.R.color.transparent);
        }
    }

    /**
     * The acton to save this station
     */
    @Override
    public void saveMusicGraphStation(List seedItems) {
        String seeds = "";
        String filterKey;

        // Only the first item seeds the station. For an artist with braraTraId 123, the seeds
        // become the catalog prefix plus 123 under artist_ids, and tracks use track_ids. An empty
        // list sends an empty seed string.
        if (mStationType == MixStationItem.Type.Artist) {
            filterKey = "artist_ids";
            if (seedItems.size() > 0)
                seeds = "7digital:" + ((ArtistData) seedItems.get(0)).braraTraId;
        } else {
            filterKey = "track_ids";
            if (seedItems.size() > 0)
                seeds = "7digital:" + ((TrackData) seedItems.get(0)).braraTraId;
        }

        Map<String, String> data = FavApiUtil.init().add(filterKey, seeds).add("catalog", "7digital").add("country",
            "us").build();
        showProgressDialog(true);
        // The old id is captured before the request, because the first-time branch overwrites the
        // station's id and the edit branch needs the old one. This line requires a music graph
        // station from showFragmentByArguments.
        final String currentStationId = mCurrentMusicGraphStation.id;
        final Activity activity = this;
        mMusicGraphHelper.createStation(data, new StationCallback() {
            @Override
            public void onSuccess(Object id) {
                if (mCurrentMusicGraphStation != null)
                    mCurrentMusicGraphStation.name = mStationName;

                // Launched from an explore item, the station is new: it takes the returned id and
                // is added to the cache. Otherwise the cached entry under the old id is updated to
                // the new one.
                if (mCurrentExploreStation != null) {//First time
                    mCurrentMusicGraphStation.id = (String) id;
                    getLaMusicaApplication().getCreatedStationsData().add(mCurrentMusicGraphStation);
                } else {//Editing stations
                    getLaMusicaApplication().getCreatedStationsData().update(mCurrentMusicGraphStation, currentStationId,
                        (String) id);
                }
                // Renaming runs only after creation succeeds. Success updates the cache again with
                // the returned value before finishing.
                mMusicGraphHelper.updateStationName(FavApiUtil.build("name", mStationName), new StationCallback() {
                    @Override
                    public void onSuccess(Object value) {
                        getLaMusicaApplication().getCreatedStationsData().update(mCurrentMusicGraphStation,
                            mCurrentMusicGraphStation.id, (String) value);
                        showProgressDialog(false);

                        activity.finish();
                    }

                    @Override
                    public void onFail(String error) {
                        // A failed rename still finishes, because the station itself was already
                        // created.
                        activity.finish();
                        showProgressDialog(false);
                    }
                });
            }

            @Override
            public void onFail(String reason) {
                // A failed creation leaves the screen open so the user can try again.
                showProgressDialog(false);
            }
        });
    }

    @Override
    public void saveGenreStation(final List genres) {
        //Show Progress Dialog
        final AlgorithmicStation algorithmicStation = new AlgorithmicStation(mStationName, genres);

        showProgressDialog(true);

        // Passing the current id, null for a new station, lets the helper edit an existing station
        // rather than create another.
        mAlgorithmicHelper.createAlgorithmicStation(mAlgorithmicStationId, mStationName, genres,
            new StationCallback() {
                @Override
                public void onSuccess(Object value) {
                    CreatedStations createdStations = getLaMusicaApplication().getCreatedStationsData();

                    mAlgorithmicStationId = String.valueOf(value);
                    algorithmicStation.setId(mAlgorithmicStationId);

                    if (createdStations != null) {
                        // The entry matching this station is removed before the new one is added.
                        createdStations.remove(algorithmicStation);
                        createdStations.add(algorithmicStation);
                    }

                    showProgressDialog(false);
                    finish();
                }

                @Override
                public void onFail(String reason) {
                    // On failure the error is only logged and the dialog hidden; the screen stays
                    // open.
                    Log.d(TAG, "Err: " + reason);
                    showProgressDialog(false);
                }
            });
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        MixStationSelectListFragment mixItUpSelectFragment = (MixStationSelectListFragment) fragmentManager
            .findFragmentByTag(MixStationSelectListFragment.TAG);
        // When the selection list is showing, back pops it and rebuilds the mix screen from the
        // list's items, so choices made there are kept. Otherwise back leaves the activity.
        if (mixItUpSelectFragment != null) {
            fragmentManager.popBackStack();
            showFragmentMixUp(mixItUpSelectFragment.getItems());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onMixItemsSelected(List<MixStationItem> selectedItems) {
        // The same pop-and-rebuild as back, using the items the user confirmed.
        getSupportFragmentManager().popBackStack();
        showFragmentMixUp(selectedItems);
    }

    private AlgorithmicStation existAlgorithmicWithSameName(String nameOrId, boolean getByName) {
        // Returns null when the application holds no created-stations data. The flag chooses
        // between looking up by name and by id.
        CreatedStations mCreatedStationsData = getLaMusicaApplication().getCreatedStationsData();

        if (mCreatedStationsData != null) {
            if (getByName) {
                return mCreatedStationsData.getAlgorithmicStationByName(nameOrId);
            } else {
                return mCreatedStationsData.getAlgorithmicStationById(nameOrId);
            }
        } else {
            return null;
        }
    }

    private void updateToolbar(String title, @ColorRes int backgroundColor) {
        setTitle(title);
        // The color resource id is resolved to a color before it is applied to the toolbar.
        mToolbar.setBackgroundColor(getResources().getColor(backgroundColor));
    }
}
