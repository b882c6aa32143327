package com.raltalin.lamusica.ui20.fragment.radios

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raltalin.lamusica.model20.ChatContest
import com.raltalin.lamusica.model20.StationContent
import com.raltalin.lamusica.network20.v2.repository.ChatApiRepository
import com.raltalin.lamusica.network20.v2.repository.LivestreamApiRepository
import com.raltalin.lamusica.network20.v2.repository.StationApiRepository
import com.raltalin.lamusica.util20.DateFormat
import kotlinx.coroutines.launch

class RadiosViewModel : ViewModel() {
    private val stationApiRepository = StationApiRepository()

    var stationsList = MutableLiveData<ArrayList<StationContent>>()
    var currentStationId = MutableLiveData<String>()
    var currentStation = MutableLiveData<StationContent>()
    var previewStation = MutableLiveData<StationContent>()

    fun loadRadioStations() {

        viewModelScope.launch {
            val response = stationApiRepository.getAllRadioStations()

            // A null response leaves the previous list in place rather than clearing it.
            response?.let {
                stationsList.value = it.items
            }
        }

    }

    fun loadStation(stationId: String) {
        // Repeating the same id skips the request, so an already shown station is not refetched; a
        // new id first clears currentStation so the old station never shows while the new one
        // loads.
        if (currentStationId.value != stationId) {
            currentStation.value = null

            currentStationId.value = stationId
            viewModelScope.launch {
                val response = stationApiRepository.getSingleStation(stationId)

                response?.let {
                    if (!it.items.isNullOrEmpty()) {
                        // Only the first item counts; its own id, not the requested one, is used
                        // to load the contest for the current time in DateFormat.ISODateTZ form.
                        currentStation.value = it.items[0]
                        getContest(
                            it.items[0].id,
                            DateFormat.ISODateTZ
                        )
                    }
                }
            }
        }
    }

    fun getPreviewStation(stationId: String) {
        viewModelScope.launch {
            val response = stationApiRepository.getSingleStation(stationId)

            response?.let {
                // postValue lets the update be posted from any thread; several calls before the
                // main thread runs deliver only the last value.
                if (!it.items.isNullOrEmpty()) {
                    previewStation.postValue(it.items[0])
                }
            }
        }
    }

    fun getSingleStation(stationId: String, callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            val response = stationApiRepository.getSingleStation(stationId)

            response?.let {
                // The callback is invoked only when a response arrives, so a null response never
                // calls it.
                if (it.items.isNullOrEmpty()) {
                    callback(false)
                    return@let
                }
                currentStation.postValue(it.items[0])

                //When we need to get the Radio station, we will let the callBACK know if item.chat.isEnabled
                callback(it.items[0].chat.isEnabled)
            }
        }
    }

    fun loadPreviewStation(stationId: String) {
        viewModelScope.launch {
            val response = stationApiRepository.getSingleStation(stationId)

            response?.let {
                if (!it.items.isNullOrEmpty()) {
                    previewStation.value = it.items[0]
                }
            }
        }
    }

    fun resetPreviewStation() {
        previewStation.value = null
    }

    /**
     * We now check the actual livestreams that are currently running, compare them to the livestreams of
     * the station and return a livestream id if there is a matching running livestream
     * If there is no match or if there are no livestreams running, we return null
     */
    val hasLivestreamNow = MutableLiveData<String?>(null)
    private val livestreamApiRepository = LivestreamApiRepository()
    fun checkCurrentLiveStreams(relatedLivestreams: ArrayList<String>) {
        viewModelScope.launch {
            val response = livestreamApiRepository.checkCurrentLiveStreams()

            response?.let {
                hasLivestreamNow.value =
                    if (it.items.isNotEmpty()) {
                        val runningLivestreamIDs =
                            it.items.map { livestream -> livestream.id } //This is the list of currently running livestreams
                        val intersectingLivestreams =
                            runningLivestreamIDs.intersect(relatedLivestreams.toSet())

                        //If there are no matching livestreams, return null. If there are matching livestreams, return the first one
                        if (intersectingLivestreams.isNotEmpty()) {
                            intersectingLivestreams.first()
                        } else {
                            null
                        }
                    } else {
                        null
                    }
            } ?: run {
                hasLivestreamNow.value = null
            }
        }
    }

    /**
     * Same matching as the overload above, but the result goes to the caller instead of
     * hasLivestreamNow, so a preview never changes the current station's state.
     */
    fun checkCurrentLiveStreams(
        relatedLivestreams: ArrayList<String>,
        runningLivestreamPreview: (String?) -> Unit
    ) {
        viewModelScope.launch {
            val response = livestreamApiRepository.checkCurrentLiveStreams()

            response?.let {
                runningLivestreamPreview(
                    if (it.items.isNotEmpty()) {
                        val runningLivestreamIDs =
                            it.items.map { livestream -> livestream.id } //This is the list of currently running livestreams
                        val intersectingLivestreams =
                            runningLivestreamIDs.intersect(relatedLivestreams.toSet())

                        //If there are no matching livestreams, return null. If there are matching livestreams, return the first one
                        if (intersectingLivestreams.isNotEmpty()) {
                            intersectingLivestreams.first()
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                )
            } ?: run {
                runningLivestreamPreview(null)
            }
        }
    }

    /**
     * Contest to join the livestream
     */

    private val chatApiRepository = ChatApiRepository()
    val stationContest: MutableLiveData<ArrayList<ChatContest>> = MutableLiveData()

    fun getContest(stationId: String, date: String) {

        viewModelScope.launch {
            val contest = chatApiRepository.getContest(stationId, date)

            contest?.let {
                stationContest.value = it.data
            }
        }
    }

    /**
     * Check if this user has joined the contest
     */
    private val mutableHasParticipated = MutableLiveData<Boolean>()
    /**
     * Exposed read-only so only this class can change the participation flag.
     */
    val hasParticipated: LiveData<Boolean>
        get() = mutableHasParticipated
}
