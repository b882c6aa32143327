/*
 * Shows radio stations as a horizontal carousel that snaps to one station at a time. The visible
 * station drives a muted, looping background video and the state of its play, pause and follow
 * buttons. Station data comes from RadiosViewModel, while the activity-scoped
 * MainActivityViewModel supplies the playing content ID, playback state and favorites. Scroll
 * settles, button taps and each of these updates funnel into onPageChanged, which reloads the
 * video and refreshes the icons for currentPosition. Station videos are queued for download
 * through Fetch into the app files directory, and loadVideo plays that local copy once it exists.
 * A new ExoPlayer is built in each onResume and released in onPause.
 */
package com.raltalin.lamusica.ui20.fragment.radios

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.model20.StationContent
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.activity.MainActivityViewModel
import com.raltalin.lamusica.ui20.activity.NavigationViewModel
import com.raltalin.lamusica.ui20.fragment.radios.adapters.RadioStationsAdapter
import com.raltalin.lamusica.util20.ActionBarUtil
import com.raltalin.lamusica.util20.InjectorUtils
import com.raltalin.lamusica.util20.ShareUtil
import com.raltalin.lamusica.util20.favorites.FavoriteCallback
import com.tonyodev.fetch2.EnqueueAction
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request

import java.io.File

/**
 * Handles clicks for all six buttons itself: onClick compares the clicked view against the stored
 * view references.
 */
class RadiosFragment : Fragment(), View.OnClickListener {
    /**
     * Last PlaybackStateCompat state code from the music service; together with contentId it
     * decides whether the play or the pause icon shows.
     */
    private var state: Int = 0
    /**
     * ID of the content playing in the activity, empty until MainActivityViewModel first emits;
     * onShare shares this ID, not the visible station's.
     */
    private var contentId = ""
    private var mainActivityV2: MainActivityV2? = null
    /**
     * prepareFileListForDownload appends requests here and hands the whole list to Fetch; nothing
     * removes entries.
     */
    private val filesToDownload : MutableList<Request> = mutableListOf()
    private lateinit var followIcon :ImageView
    private lateinit var player: SimpleExoPlayer
    private lateinit var playerView: PlayerView
    private lateinit var share :ImageView
    private lateinit var play :ImageView
    private lateinit var pause :ImageView
    private lateinit var radioStationsAdapter: RadioStationsAdapter
    private lateinit var radiosViewModel: RadiosViewModel
    /**
     * Set in onCreate and non-null afterwards, which the !! in prepareFileListForDownload depends
     * on.
     */
    private var fetch: Fetch? = null
    private lateinit var mainActivityViewModel: MainActivityViewModel
    /**
     * Adapter index of the station on screen; only onPageChanged assigns it, and every action
     * aimed at the visible station reads it.
     */
    private var currentPosition = 0
    private var radioStations: ArrayList<StationContent> = ArrayList()
    private lateinit var stationsList: RecyclerView
    private lateinit var radioLeftArrow :ImageView
    private lateinit var radioRightArrow :ImageView
    private var radioContainer: FrameLayout? = null
    private lateinit var navigationViewModel: NavigationViewModel

    companion object {
        fun newInstance() = RadiosFragment()
    }

    /**
     * Life cycle methods
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be a MainActivityV2; the cast throws otherwise.
        activity?.let {
            mainActivityV2 = it as MainActivityV2
            // Scoped to the activity, so it is the same instance the activity and other fragments
            // use.
            mainActivityViewModel = ViewModelProviders.of(
                it, InjectorUtils.provideMainActivityViewModel(it)
            ).get(
                MainActivityViewModel::class.java
            )
            navigationViewModel = ViewModelProviders.of(it).get(NavigationViewModel::class.java)

            // Observed with the fragment as owner rather than the view, so emissions can arrive
            // while no view exists; updateListBottomPadding tolerates that through its null-safe
            // container.
            navigationViewModel.isMiniPlayerVisible.observe(this) { isMiniPlayerVisible ->
                if(isMiniPlayerVisible != null)
                    updateListBottomPadding(isMiniPlayerVisible)
            }
        }

        // At most three station videos download at once.
        val fetchConfiguration: FetchConfiguration = FetchConfiguration.Builder(requireContext())
            .setDownloadConcurrentLimit(3)
            .build()

        fetch = Fetch.getInstance(fetchConfiguration)
        // Needed for onPrepareOptionsMenu to run, where the action bar gets recolored.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.radios_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        radioStationsAdapter = RadioStationsAdapter(context, this)
        stationsList = view.findViewById(R.id.stations_list)
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        stationsList.layoutManager = layoutManager
        stationsList.addOnScrollListener(scrollListener)
        stationsList.adapter = radioStationsAdapter
        // Snapping leaves exactly one station in view after a scroll, which lets getCurrentItem
        // use the first visible position as the current station.
        val pagerSnapHelper: SnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(stationsList)
        radioContainer = view.findViewById(R.id.radio_container)
        radioLeftArrow = view.findViewById(R.id.radios_left_arrow)
        radioLeftArrow.setOnClickListener(this)
        radioRightArrow = view.findViewById(R.id.radios_right_arrow)
        radioRightArrow.setOnClickListener(this)

        // Action Buttons
        followIcon = view.findViewById(R.id.ic_follow)
        followIcon.setOnClickListener(this)

        share = view.findViewById(R.id.ic_share)
        share.setOnClickListener(this)

        play = view.findViewById(R.id.ic_play)
        play.setOnClickListener(this)

        pause = view.findViewById(R.id.ic_pause)
        pause.setOnClickListener(this)

        playerView = view.findViewById(R.id.radio_player_view)

        // Observe the playing content ID and the playback state
        mainActivityViewModel.contentId.observe(viewLifecycleOwner, Observer {
            contentId = it
            onPageChanged(currentPosition)
        })
        mainActivityViewModel.musicServiceConnection.playbackState.observe(
            viewLifecycleOwner,
            Observer {
                state = it.state
                onPageChanged(currentPosition)
            }
        )

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to this fragment, so the list survives a configuration change and the null check
        // below avoids reloading it.
        radiosViewModel = ViewModelProviders.of(this).get(RadiosViewModel::class.java)

        // Load the stations only if they haven't been loaded yet
        if (radiosViewModel.stationsList.value == null) {
            radiosViewModel.loadRadioStations()
        }

        // observe mutable data
        radiosViewModel.stationsList.observe(viewLifecycleOwner, Observer { stations ->
            radioStations = stations
            // loadVideo indexes radioStations at currentPosition without a bounds check, so it is
            // only called for a non-empty station list.
            if (radioStations.isNotEmpty()) loadVideo(currentPosition)
            // Downloads are queued on every emission of the station list.
            prepareFileListForDownload(radioStations)
            radioStationsAdapter.stations = stations
            radioStationsAdapter.notifyDataSetChanged()
            // A new favorites observer is registered on every stations emission; each one
            // refreshes the follow icon for currentPosition.
            mainActivityViewModel.favorites.observe(viewLifecycleOwner, Observer {
                toggleFavoriteIcon(currentPosition)
            })
        })

        // Requires isMiniPlayerVisible to hold a value by this point; the !! throws if it is still
        // null.
        updateListBottomPadding(navigationViewModel.isMiniPlayerVisible.value!!)
    }

    /**
     * Sets the bottom padding of the radio container depending on whether
     * the mini player is visible.
     */
    private fun updateListBottomPadding(isMiniPlayerVisible: Boolean) {
        // Resources would throw if this fragment were detached, so nothing is done then.
        if(!isAdded)
            return
        radioContainer?.let {
            // Picks one of two bottom-navigation heights as padding, depending on whether the mini
            // player is showing.
            val heightResId = if(isMiniPlayerVisible) R.dimen.bottom_nav_menu_height else R.dimen.design_bottom_navigation_height
            val bottomPadding = resources.getDimension(heightResId).toInt()
            radioContainer!!.setPadding(0,0,0, bottomPadding)
        }
    }

    override fun onResume() {
        super.onResume()

        // onPause released the previous player, so a fresh one is built here and onPageChanged
        // attaches the current station's video to it.
        player = SimpleExoPlayer.Builder(requireContext()).build()
        onPageChanged(currentPosition)
    }

    override fun onPause() {
        super.onPause()
        // Stop and release free the decoder while the fragment is not resumed.
        player.stop()
        player.release()
    }

    //------------------------------------------------------------------
    // Functions handling the stations list
    //------------------------------------------------------------------

    private fun hasNext() :Boolean {
        val adapter = stationsList.adapter
        return adapter != null && getCurrentItem() < adapter.itemCount - 1
    }

    /**
     * Moves one station left; does nothing on the first station.
     */
    private fun preview() {
        val currentItem = getCurrentItem()
        if (currentItem > 0) {
            setCurrentItem(currentItem - 1, true)
        }
    }

    /**
     * Moves one station right; does nothing on the last station or with no adapter.
     */
    private fun next() {
        val adapter = stationsList.adapter ?: return
        val currentItem = getCurrentItem()
        if (currentItem < adapter.itemCount - 1) {
            setCurrentItem(currentItem + 1, true)
        }
    }

    private fun getCurrentItem(): Int {
        val linearLayoutManager = stationsList.layoutManager as LinearLayoutManager
        // With the pager snapping this is the station shown once scrolling settles; it is
        // RecyclerView.NO_POSITION (-1) when the list has no items.
        return linearLayoutManager.findFirstVisibleItemPosition()
    }

    private fun onPageChanged(position: Int) {
        currentPosition = position
        if (!radioStations.isEmpty()) {
            loadVideo(currentPosition)
            // Pause shows only when the service is playing and the playing ID equals this
            // station's ID; if another station is playing, this page still shows play.
            togglePlayPauseIcon(state == PlaybackStateCompat.STATE_PLAYING && radioStations[position].id == contentId)
            toggleFavoriteIcon(position)
        }

        // The left arrow hides only on the first station.
        radioLeftArrow.visibility = if (position == 0) View.GONE else View.VISIBLE
        // The right arrow hides only when there is no next item and the position is not 0. With 3
        // stations, position 2 hides it, while position 0 keeps it visible even if the list holds
        // one station.
        radioRightArrow.visibility = if (!hasNext() && position != 0) View.GONE else View.VISIBLE
    }


    private fun togglePlayPauseIcon(isPlaying: Boolean) {
        // Play is GONE when hidden but pause is INVISIBLE, so pause keeps its layout space.
        play.visibility = if (isPlaying) View.GONE else  View.VISIBLE
        pause.visibility = if (isPlaying) View.VISIBLE else  View.INVISIBLE
    }

    private fun toggleFavoriteIcon(position: Int) {
        // getOrNull makes an out-of-range or -1 position a no-op.
        val station = radioStations.getOrNull(position) ?: return
        mainActivityV2?.let {
            val id = station.id
            followIcon.setImageResource(if (it.isFavorite(id)) R.drawable.ic_followed else R.drawable.ic_mi)
        }
    }

    private fun setCurrentItem(position: Int, smooth: Boolean) {
        if (smooth) {
            stationsList.smoothScrollToPosition(position)
        } else {
            stationsList.scrollToPosition(position)
        }
    }

    /**
     * Asks the activity to toggle the visible station as a "stations" favorite; the icon changes
     * only from the callback result, and a failure leaves it as is.
     */
    private fun onFavorite() {
        val station = radioStations.getOrNull(currentPosition) ?: return
        mainActivityV2?.let { it ->
            it.onFavorite(station.id, "stations", object : FavoriteCallback{
                override fun onComplete(isFavorite: Boolean) {
                    followIcon.setImageResource(if (isFavorite) R.drawable.ic_followed else R.drawable.ic_mi)
                }
                override fun onFailure() {}
            })
        }
    }


    private fun onShare() {
        ShareUtil.onShare(this, contentId, "stations")
        AnalyticsManager.logEvent("StationAction", "share")
    }

    /**
     * Pause goes straight to the view model, while play builds a request for the visible station
     * through playStation.
     */
    override fun onClick(view: View?) {
        if (view == followIcon) {
            onFavorite()
        } else if (view == share) {
            onShare()
        } else if (view == play) {
            playStation()
        } else if (view == pause) {
            mainActivityViewModel.pauseContent()
        } else if (view == radioRightArrow) {
            next()
        } else if (view == radioLeftArrow) {
            preview()
        }
    }

    /**
     * Runs only on high-performing devices without poor bandwidth; otherwise the player view keeps
     * whatever it showed before.
     */
    private fun loadVideo(position: Int) {
        val mainActivityV2 = activity as MainActivityV2
        if (mainActivityV2.isHighPerformingDevice && !mainActivityV2.POOR_BANDWIDTH) {
            val station = radioStations[position]
            var videoUrl = station.videoUrl
            if(videoUrl == null) {
                playerView.visibility = View.INVISIBLE
                return
            }

            val id = station.id
            // The cache name is the station id, a dash and the URL's last path segment: id abc
            // with a URL ending in /clips/intro.mp4 gives abc-intro.mp4, the same name
            // prepareFileListForDownload writes to.
            val fileName = videoUrl.substring(videoUrl.lastIndexOf('/') + 1)
            val outputFileName = "$id-$fileName"
            val cacheFile = File(requireContext().filesDir, outputFileName)

            // Any existing file is used here, even one that prepareFileListForDownload would treat
            // as too small and download again.
            if (cacheFile.exists()) {
                videoUrl = cacheFile.path
            }

            playerView.visibility = View.VISIBLE
            val mediaItem = MediaItem.fromUri(Uri.parse(videoUrl))

            // Covers calls that arrive before onResume has built a player, such as the first
            // station-list emission.
            if (!this::player.isInitialized) {
                player = SimpleExoPlayer.Builder(requireContext()).build()
            }

            player.let {
                playerView.player = player
                // Looped and muted, so the video acts as a silent backdrop while audio comes from
                // the music service.
                it.repeatMode = Player.REPEAT_MODE_ONE
                it.volume = 0f
                it.setMediaItem(mediaItem)
                it.prepare()
                it.playWhenReady = true
            }
        }
    }

    /**
     * Plays the visible station through the activity's media session, passing its id, its type and
     * a flag marking it as a fresh start rather than a resume.
     */
    fun playStation() {
        val station = radioStations.getOrNull(currentPosition) ?: return
        mainActivityV2?.let {mainActivityV2 ->
            val playParmas = Bundle()
            playParmas.putString("com.raltalin.lamusica.MEDIA_ID", station.id)
            playParmas.putString("com.raltalin.lamusica.MEDIA_TYPE", station.type)
            playParmas.putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
            mainActivityV2.playFromMediaId(station.id, playParmas, true)
        }
    }

    private fun prepareFileListForDownload(stations: ArrayList<StationContent>) {
        val mainActivityV2 = activity as MainActivityV2
        // Unlike loadVideo, this is not gated on device performance, so videos download even where
        // they are never shown.
        if (mainActivityV2.POOR_BANDWIDTH) {
            return
        }

        for (i in stations.indices) {
            Log.d("VideoDownloader", "Downloading " + stations[i].title.en + " video")
            var videoUrl: String? = stations[i].videoUrl
            if (videoUrl != null) {
                Log.d("VideoDownloader", "id: " + stations[i].id + " postion: " + i)

                val id = stations[i].id
                val fileName = videoUrl.substring(videoUrl.lastIndexOf('/') + 1)
                val outputFileName = "$id-$fileName"

                val cacheFile = File(requireContext().filesDir, outputFileName)

                // A file counts as downloaded only if it exists and is longer than 2 bytes;
                // anything smaller is requested again.
                if (cacheFile.exists() && cacheFile.length() > 2L) {
                    Log.d("VideoDownloader", "prepareFileListForDownload: File $outputFileName exists in cache")
                } else {
                    val path = cacheFile.path
                    val request: Request = Request(videoUrl, path)

                    Log.d("VideoDownloader", "prepareFileListForDownload: $outputFileName")
                    request.priority = Priority.HIGH
                    request.networkType = NetworkType.ALL
                    // The tag records the station's index in the list that was passed in.
                    request.tag = i.toString()
                    // REPLACE_EXISTING has Fetch replace any earlier download already queued for
                    // the same file.
                    request.enqueueAction = EnqueueAction.REPLACE_EXISTING
                    filesToDownload.add(request)
                }
            }
        }
        // Enqueues the accumulated list; the success callback does nothing.
        fetch!!.enqueue(filesToDownload) {
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        ActionBarUtil.setActionBarColor(this, requireContext().resources.getColor(R.color.lamusica_background_color))
    }

    /**
     * Reacts only when scrolling comes to rest, so each settle causes one onPageChanged; arrow
     * taps scroll smoothly and end up here as well.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener(){
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if(newState == RecyclerView.SCROLL_STATE_IDLE){
                onPageChanged(getCurrentItem())
            }
        }
    }

}
