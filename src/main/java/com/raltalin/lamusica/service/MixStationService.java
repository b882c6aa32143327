package com.raltalin.lamusica.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.model.MixStationItem;
import com.raltalin.lamusica.network.stations.AlgorithmicStationHelper;
import com.raltalin.lamusica.network.stations.StationCallback;

import java.util.List;

/**
 * Background service to create an algorithmic station for Mix stations.
 */
public class MixStationService extends IntentService {

    /**
     * The {@link android.content.Intent} action to be fired.
     */
    public static final String STATION_ID_ACTION = "com.raltalin.lamusica.service.STATION_ID";

    /**
     * The {@link android.content.Intent} extra used for the algorithmic station items.
     */
    public static final String EXTRA_MIX_STATION_ITEMS = "mix.station.items";

    /**
     * The {@link android.content.Intent} extra used for the algorithmic station title.
     */
    public static final String EXTRA_MIX_STATION_TITLE = "mix.station.title";

    /**
     * The {@link android.content.Intent} extra used for the algorithmic station ID.
     */
    public static final String EXTRA_MIX_STATION_ID = "mix.station.id";

    /**
     * The {@link android.content.Intent} extra used for the algorithmic station failure reason.
     */
    public static final String EXTRA_MIX_STATION_ERROR = "mix.station.error";

    /**
     * Name of the IntentService worker thread.
     */
    private static final String WORKING_THREAD = "mix.service";

    private AlgorithmicStationHelper mAlgorithmicHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance, after super.onCreate, because the application object
        // provides the favoriting API.
        mAlgorithmicHelper = new AlgorithmicStationHelper(((LaMusicaApplication)getApplication()).getFavoritingApi());
    }

    /**
     * Creates an IntentService.
     */
    public MixStationService() {
        super(WORKING_THREAD);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // The title, station id and item list all come straight from the extras. A null intent is
        // not handled and would throw here.
        final String mixTitle = intent.getStringExtra(EXTRA_MIX_STATION_TITLE);
        final String stationId = intent.getStringExtra(EXTRA_MIX_STATION_ID);
        final List<MixStationItem> mixStationItem = intent.getParcelableArrayListExtra(EXTRA_MIX_STATION_ITEMS);

        // The callback may run after onHandleIntent returns. IntentService can stop itself once
        // the queue is empty, so delivery depends on the helper finishing in time.
        mAlgorithmicHelper.createAlgorithmicStation(stationId, mixTitle, mixStationItem, new StationCallback() {
            @Override
            public void onSuccess(final Object value) {
                Intent intent = new Intent(STATION_ID_ACTION);
                // The result value is turned into a string and sent back under the same extra key
                // used for the incoming station id.
                intent.putExtra(EXTRA_MIX_STATION_ID, String.valueOf(value));
                LocalBroadcastManager.getInstance(MixStationService.this).sendBroadcast(intent);
            }
            // A failure sends the same action with the reason and no station id.
            @Override
            public void onFail(final String reason) {
                Intent intent = new Intent(STATION_ID_ACTION);
                intent.putExtra(EXTRA_MIX_STATION_ERROR, reason);
                LocalBroadcastManager.getInstance(MixStationService.this).sendBroadcast(intent);
            }
        });
    }
}
