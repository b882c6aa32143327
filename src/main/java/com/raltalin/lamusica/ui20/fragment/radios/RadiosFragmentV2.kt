/*
 * Lists radio stations in a two-column grid and starts playback of a tapped station.
 * RadiosViewModel is scoped to this fragment; it loads the stations once and publishes them to the
 * adapter. The activity-scoped MainActivityViewModel supplies the current content id. On creation,
 * a station saved in preferences makes the activity open its single-station screen straight away.
 * Taps come back through StationListener.playStation, which looks up the station's favorite state
 * and then asks MainActivityV2 to play it. The list's bottom padding follows the visibility of the
 * mini-player.
 */
package com.raltalin.lamusica.ui20.fragment.radios

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.model20.StationContent
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.activity.MainActivityViewModel
import com.raltalin.lamusica.ui20.fragment.BaseNavigationFragment
import com.raltalin.lamusica.ui20.fragment.radios.adapters.StationListener
import com.raltalin.lamusica.ui20.fragment.radios.adapters.StationsAdapter
import com.raltalin.lamusica.util20.InjectorUtils
import com.raltalin.lamusica.util20.PersistentStorage

class RadiosFragmentV2 : BaseNavigationFragment(),
    StationListener {

    companion object {
        fun newInstance() = RadiosFragmentV2()
    }

    private lateinit var mainActivityViewModel: MainActivityViewModel
    private lateinit var radiosViewModel: RadiosViewModel

    private var stationsList: RecyclerView? = null
    lateinit var progressBar: ProgressBar
    private lateinit var radioStationsAdapter: StationsAdapter
    private var radioStations: ArrayList<StationContent> = ArrayList()

    private var radioContainer: FrameLayout? = null
    private var contentId = ""

    private var mainActivityV2: MainActivityV2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This block runs only while the fragment is attached, and the host must be MainActivityV2
        // or the cast throws.
        activity?.let {
            mainActivityV2 = it as MainActivityV2
            mainActivityViewModel = ViewModelProvider(
                requireActivity(),
                InjectorUtils.provideMainActivityViewModel(
                    requireContext()
                )
            ).get(
                MainActivityViewModel::class.java
            )
            // If the stored JSON parses to a station, the single-station screen opens at once. An
            // empty preference skips the check, and any exception from reading or parsing leaves
            // the station list showing.
            try {
                val preferences = PersistentStorage.getInstance(requireContext())
                val currentRadioSerialized = preferences.getStringPreference("recent_media_station", "")
                if (currentRadioSerialized.isNotEmpty()) {
                    val gson = Gson()
                    val radioStation = gson.fromJson(currentRadioSerialized, StationContent::class.java)
                    if (radioStation != null) {
                        mainActivityV2?.showSingleStationFragment(true)
                    }
                }
            } catch (exception: java.lang.Exception) {
            }
        }

        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.radios_recovery_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is created before it is attached to the list; its listener is set only when
        // the station data arrives.
        radioStationsAdapter = StationsAdapter(context)

        progressBar = view.findViewById(R.id.loading)
        stationsList = view.findViewById(R.id.stations_list)
        stationsList!!.layoutManager = GridLayoutManager(stationsList!!.context, 2)
        stationsList!!.adapter = radioStationsAdapter

        radioContainer = view.findViewById(R.id.radio_container)

        // This observes with the view lifecycle as owner, so the observer is dropped when the
        // fragment's view is destroyed.
        mainActivityViewModel.contentId.observe(viewLifecycleOwner) { asString ->
            contentId = asString
        }

        // The mini-player visibility must already hold a value at this point, or the !! throws.
        val isPlayerVisible = navigationViewModel.isMiniPlayerVisible.value!!
        updateListBottomPadding(isPlayerVisible)
    }

    override fun updateListBottomPadding(isMiniPlayerVisible: Boolean) {
        // resources can only be read while the fragment is attached, and this override can be
        // called from the base fragment at any time.
        if (isAdded) {
            stationsList?.setPadding(
                0,
                0,
                0,
                if (isMiniPlayerVisible) {
                    resources.getDimension(R.dimen.bottom_nav_menu_height).toInt()
                } else {
                    resources.getDimension(R.dimen.design_bottom_navigation_height).toInt()
                }
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view model belongs to this fragment, so loaded stations survive view recreation. The
        // spinner is shown and a load started only when nothing has been loaded yet, which avoids
        // a second request.
        radiosViewModel = ViewModelProvider(this).get(RadiosViewModel::class.java)
        if (radiosViewModel.stationsList.value == null) {
            progressBar.visibility = View.VISIBLE
            radiosViewModel.loadRadioStations()
        }

        // Each result hides the spinner and replaces all of the adapter's data with the new list.
        radiosViewModel.stationsList.observe(viewLifecycleOwner) { result ->
            progressBar.visibility = View.GONE
            radioStations = result
            radioStationsAdapter.setListener(this)
            radioStationsAdapter.stations = result
            radioStationsAdapter.notifyDataSetChanged()
        }
    }

    override fun playStation(stationContent: StationContent) {
        // The lookup's result is passed on as isFavorite, and autoPlay is false. If the fragment
        // is detached when the result arrives, context is null and nothing plays.
        radiosViewModel.getSingleStation(stationContent.id) { result ->
            AnalyticsManager.eventPropertiesExtras.putString("section", "radio")
            val activity = context as MainActivityV2?
            activity?.let {
                it.playStation(
                    stationContent,
                    autoPlay = false,
                    isFavorite = result
                )
            }
        }
    }
}
