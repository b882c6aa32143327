/*
 * Shows the recovery radio stations in a two-column grid and plays the one the user taps. onCreate
 * fetches the activity's MainActivityViewModel, onViewCreated builds the adapter, its play
 * listener and the grid, and onActivityCreated takes RadiosViewModel from the activity scope. If
 * that view model holds no list yet, the station JSON is downloaded from the recovery URL with
 * OkHttp and parsed with Gson on the callback thread. The parsed items are posted to stationsList
 * on the main thread, and its observer hides the progress bar and refreshes the adapter. Because
 * the list lives in the activity-scoped view model, a recreated view reuses it without a new
 * request.
 */
package com.raltalin.lamusica.ui20.fragment.radios

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.StationApiResponse
import com.raltalin.lamusica.model20.StationContent
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.ui20.activity.MainActivityViewModel
import com.raltalin.lamusica.ui20.activity.RecoveryActivity
import com.raltalin.lamusica.ui20.fragment.radios.adapters.StationListener
import com.raltalin.lamusica.ui20.fragment.radios.adapters.StationsAdapter
import com.raltalin.lamusica.util20.InjectorUtils
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class RadiosRecoveryFragment : Fragment() {

    companion object {
        fun newInstance() = RadiosRecoveryFragment()
    }

    /**
     * Set only in onCreate when an activity is attached; playback uses it through a safe call, so
     * no activity means no playback.
     */
    private var recoveryActivity: RecoveryActivity? = null
    private lateinit var mainActivityViewModel: MainActivityViewModel
    lateinit var radiosViewModel: RadiosViewModel
    lateinit var progressBar: ProgressBar
    private lateinit var radioStationsAdapter: StationsAdapter
    private var contentId = ""
    private var radioStations = ArrayList<StationContent>()
    private lateinit var stationsList: RecyclerView
    /**
     * Each fragment instance creates its own OkHttpClient for the station request.
     */
    private val client: OkHttpClient = OkHttpClient()
    private lateinit var radioContainer: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast succeeds only when the host is a RecoveryActivity; any other host throws a
        // ClassCastException here.
        activity?.let {
            recoveryActivity = activity as RecoveryActivity
            // The view model is scoped to the activity, so every caller using the same activity
            // gets this same instance.
            mainActivityViewModel = ViewModelProvider(requireActivity(),
                InjectorUtils.provideMainActivityViewModel(this.requireContext())).get(
                MainActivityViewModel::class.java
            )
        }
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.radios_recovery_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        radioStationsAdapter = StationsAdapter(this.context).apply {
            setListener(object : StationListener {
                override fun playStation(stationContent: StationContent) {
                    // The thumbnail is published before the stream URL is checked, so it changes
                    // even when playback is then refused.
                    mainActivityViewModel.stationImage.value = stationContent.images.thumbnail.portrait
                    val bundle = Bundle()
                    // The bundle carries the station id, type and resumed flag under the app's own
                    // keys; the resumed flag is always false here.
                    bundle.putString("com.raltalin.lamusica.MEDIA_ID", stationContent.id)
                    // Played by its uri, the extras are the station's metadata: its media id is the
                    // station's, which the player loads the station by.
                    bundle.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, stationContent.id)
                    bundle.putString("com.raltalin.lamusica.MEDIA_TYPE", stationContent.type)
                    bundle.putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
                    // A station without stream settings cannot be played, so a toast is shown instead.
                    val streamUrl = stationContent.streamSettings?.streamUrlaac
                    if (streamUrl == null) {
                        Toast.makeText(context, R.string.failure_action, Toast.LENGTH_LONG)
                            .show()
                        return
                    }
                    // The station id is passed both as an argument and inside the bundle, and the
                    // AAC stream URL is parsed into the Uri to play.
                    recoveryActivity?.playFromUrl(stationContent.id, bundle,
                            Uri.parse(streamUrl))
                }
            })
        }

        progressBar = view.findViewById(R.id.loading)
        stationsList = view.findViewById(R.id.stations_list)
        // The second argument is the span count: two stations per row.
        stationsList.layoutManager = GridLayoutManager(
            stationsList.context, 2)
        stationsList.adapter = radioStationsAdapter
        radioContainer = view.findViewById(R.id.radio_container)
        // The contentId observer is tied to the view lifecycle, so it is removed when this
        // fragment's view is destroyed.
        mainActivityViewModel.contentId.observe(viewLifecycleOwner){
            contentId = it
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // No factory is passed, so RadiosViewModel's default construction is used, and its list
        // outlives this fragment's view.
        radiosViewModel = ViewModelProvider(requireActivity()).get(RadiosViewModel::class.java)

        // A null list means nothing has loaded yet. On the first open it is null, so the progress
        // bar shows and the request runs; on a later open the list is already set, no request
        // runs, and the observer delivers the stored list at once.
        if (radiosViewModel.stationsList.value == null){
            progressBar.visibility = View.VISIBLE;
            loadRadioStations(LamusicaNetworkBuilder.remoteConfigResponse.recovery.url)
        }
        // Runs on the main thread for each new list: it replaces the adapter's whole list and
        // redraws every item.
        val nameObserver = Observer<ArrayList<StationContent>> { stationList ->
            progressBar.visibility = View.GONE
        stationList!!.let {
                radioStations = it
                radioStationsAdapter.stations = it
                radioStationsAdapter.notifyDataSetChanged()
            }
        }

        // Tied to the view lifecycle, so the observer stops when the view is destroyed.
        radiosViewModel.stationsList.observe(viewLifecycleOwner, nameObserver)
    }

    private fun loadRadioStations(recoveryUrl: String) {
        // The URL comes from the remote config; when it is empty no request is made and only the
        // failure toast is shown.
        if(recoveryUrl.isEmpty()) {
            Toast.makeText(context, R.string.failure_action, Toast.LENGTH_LONG)
                .show()
            return
        }

        val request = Request.Builder()
            .url(recoveryUrl)
            .build()

        // enqueue returns at once; both callbacks run on OkHttp's threads, not the main thread.
        client.newCall(request).enqueue(object: Callback {
            // A network failure is logged, the progress bar is hidden and the failure toast is
            // shown on the main thread.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                CoroutineScope(Dispatchers.Main).launch {
                    progressBar.visibility = View.GONE
                    Toast.makeText(context, R.string.failure_action, Toast.LENGTH_LONG)
                        .show()
                }
            }
            override fun onResponse(call: Call, response: Response) {
                // use closes the response whether parsing succeeds or throws.
                response.use {
                    try {
                        val gson = Gson()
                        // Malformed JSON, or a missing body, throws here and is caught below.
                        val stationResponse = gson.fromJson(response.body!!.string(), StationApiResponse::class.java) as StationApiResponse

                        CoroutineScope(Dispatchers.Main).launch {
                            // The value is set on the main thread because LiveData.setValue must
                            // not be called from a background thread.
                            radiosViewModel.stationsList.value = stationResponse.items
                        }
                    } catch (e: Exception) {
                        // Any read or parse error is logged and then reported with the failure
                        // toast.
                        e.printStackTrace()
                        // Toast must be shown on the main thread, not on the OkHttp callback thread
                        CoroutineScope(Dispatchers.Main).launch {
                            Toast.makeText(context, R.string.failure_action, Toast.LENGTH_LONG)
                                .show()
                        }
                    }
                }
            }
        })
    }

}
