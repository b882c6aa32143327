package com.raltalin.lamusica.service;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Build;
import android.service.chooser.ChooserTarget;
import android.service.chooser.ChooserTargetService;

import java.util.List;

/**
 * This service can be used to generate targets for sharing to for Android M+
 */
@TargetApi(Build.VERSION_CODES.M)
public class ChooserService extends ChooserTargetService {


    /**
     * Called by the system to query for ChooserTargets. The system will call this
     * method periodically to update the list of targets.
     *
     * @param targetActivityName Informational component name of the app activity to which
     * the targets returned by the service will be required to deliver the user
     * @param matchedFilter The IntentFilter that the user has matched to trigger the request
     * for targets.
     * @return A list of ChooserTargets that the system may present to the user.
     */
    @Override
    public List<ChooserTarget> onGetChooserTargets(ComponentName targetActivityName,
            IntentFilter matchedFilter) {
        // Returning null offers no direct share targets.
        return null;
    }


}
