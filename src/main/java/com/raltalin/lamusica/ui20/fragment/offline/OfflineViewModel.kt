/*
 * Holds the shared LiveData for the most recently selected offline item.
 */
package com.raltalin.lamusica.ui20.fragment.offline

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class OfflineViewModel : ViewModel() {
    var offlineMediaPlayed = MutableLiveData<OfflineMediaPlayed>()
}
