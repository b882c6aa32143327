/*
 * Drives the radio station screen: a horizontal grid of stations, the content rows and gradient of
 * the current station, and a separate preview panel that swaps with the player while another
 * station is being browsed. The NavigationViewModel and RadiosViewModel, both scoped to the
 * activity, supply the data through LiveData observers set up in onViewCreated and
 * onActivityCreated. Each current-station change rebuilds click listeners, analytics extras, the
 * voice-note bundle, the gradient, the rows and the banner, and restarts a five-minute livestream
 * poller. Ad surfaces take turns over the cover through elevation and visibility: a companion ad
 * view, a Google banner in the header and a WebView ad. StationsGridAdapter is fed the station
 * list, the current and preview ids and the playing flag, each followed by a full
 * notifyDataSetChanged.
 */
package com.raltalin.lamusica.ui20.fragment.player.audio

import android.Manifest
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ad.core.companion.AdCompanionView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.gson.Gson
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.model20.ChatBanner
import com.raltalin.lamusica.model20.Programming
import com.raltalin.lamusica.model20.StationContent
import com.raltalin.lamusica.model20.StationRows
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.activity.NavigationViewModel
import com.raltalin.lamusica.ui20.fragment.radios.RadiosViewModel
import com.raltalin.lamusica.ui20.fragment.radios.adapters.PreviewStationListener
import com.raltalin.lamusica.ui20.fragment.radios.adapters.StationContentAdapter
import com.raltalin.lamusica.ui20.fragment.radios.adapters.StationsGridAdapter
import com.raltalin.lamusica.util20.ActionBarUtil.displayHomeAsUpEnabled
import com.raltalin.lamusica.util20.ActionBarUtil.setActionBarColor
import com.raltalin.lamusica.util20.ActionBarUtil.setActionBarHomeIcon
import com.raltalin.lamusica.util20.ActionBarUtil.setActionBarTitle
import com.raltalin.lamusica.util20.ActionBarUtil.showHideActionBarCustomView
import com.raltalin.lamusica.util20.PermissionUtil
import com.raltalin.lamusica.util20.PersistentStorage
import com.raltalin.lamusica.util20.SourceType
import com.raltalin.lamusica.util20.ads.AdsManager
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StationPlayerFragmentV2 : AudioPlayerFragment() {

    /**
     * Taken from the activity's ViewModelProvider in onCreate, so it is shared with the activity
     * and its other fragments rather than owned by this fragment.
     */
    lateinit var navigationViewModel: NavigationViewModel
    lateinit var radiosViewModel: RadiosViewModel
    private lateinit var mainActivity: MainActivityV2
    private lateinit var stationsGrid: RecyclerView
    private lateinit var stationContent: RecyclerView
    private lateinit var recordingAnimation: LottieAnimationView
    private lateinit var coverPlaceholder: FrameLayout
    private lateinit var stationOptionsIcon: ImageView
    private lateinit var toLivestreamIcon: ImageView
    private lateinit var chatButtonContainer: LinearLayout
    private lateinit var scheduleButtonIcon: ImageView
    private lateinit var enableChatIcon: ImageView
    /**
     * Handle to the livestream poller started for the current station; it is cancelled before each
     * replacement and in onDestroy.
     */
    private var fetchCoroutine: Job? = null
    private lateinit var radioContainer: FrameLayout

    /**
     * Only written by setTrackDuration, and only while the fragment is added.
     */
    private var trackDuration = 0L

    private lateinit var stationsGridAdapter: StationsGridAdapter
    private lateinit var stationContentAdapter: StationContentAdapter

    private lateinit var voicenoteIcon: ImageView

    /**
     * Set only by the banner AdListener; showAdCompanionView toggles the header banner only when
     * this is true, and onDestroyView clears it.
     */
    private var hasLoadedCompanionAd = false
    private lateinit var companionView: AdCompanionView
    private lateinit var companionViewContainer: CardView
    /**
     * Created at most once per view by configBanner and destroyed and nulled in onDestroyView, so
     * a rebuilt view gets a fresh banner.
     */
    private var adView: AdView? = null
    private lateinit var headerBanner: CardView

    /**
     * Address last passed to showWebAdView; the ad WebView and the more-info button open it in the
     * external browser.
     */
    private var webAdUrl = ""
    private lateinit var webViewAd: WebView
    private lateinit var moreInfoButton: Button
    private lateinit var webViewAdsContainer: CardView

    //Preview station views
    private lateinit var previewLayout: ConstraintLayout
    /**
     * Views of the preview panel, filled by the previewStation observer and shown in place of
     * playerLayout while a preview station is set.
     */
    private lateinit var previewCoverPlaceholder: FrameLayout
    private lateinit var previewTrackCover: ImageView
    private lateinit var previewTrackTitle: TextView
    private lateinit var previewTrackArtist: TextView
    private lateinit var previewTrackAlbum: TextView
    private lateinit var previewPlayerPlay: ImageView
    private lateinit var previewLivestream: ImageView
    private lateinit var previewStationContent: RecyclerView
    private lateinit var previewStationContentAdapter: StationContentAdapter

    /**
     * TAG is used for log lines, BACKSTACK_TAG is not read here, and ARG_PREVIEW_LAUNCH_MODE is
     * the argument key read in onCreate.
     */
    companion object {
        const val TAG = "StationPlayerFragmentV2"
        const val BACKSTACK_TAG = "radioPlayer"
        const val ARG_PREVIEW_LAUNCH_MODE = "LaunchInPreviewMode"
        /**
         * Creates the fragment with its launch mode stored in the arguments bundle, so the mode
         * survives fragment recreation, unlike a constructor parameter.
         */
        fun newInstance(launchInPreviewMode: Boolean): StationPlayerFragmentV2 {
            val stationPlayerFragmentV2 = StationPlayerFragmentV2()
            val args = Bundle()
            args.putBoolean(ARG_PREVIEW_LAUNCH_MODE, launchInPreviewMode)
            stationPlayerFragmentV2.arguments = args
            return stationPlayerFragmentV2
        }
    }

    /**
     * Binds the shared view models and decides whether the screen opens with a preview station or
     * with the preview cleared.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // A cast failure here throws, so the fragment can only be hosted by MainActivityV2.
        mainActivity = (activity as MainActivityV2)

        navigationViewModel = ViewModelProvider(requireActivity()).get(NavigationViewModel::class.java)
        radiosViewModel = ViewModelProvider(requireActivity()).get(RadiosViewModel::class.java)

        // Preview mode reloads the station stored as JSON under recent_media_station and asks the
        // view model for it as a preview by id.
        if (arguments?.getBoolean(ARG_PREVIEW_LAUNCH_MODE) == true) {
            try {
                // A missing preference yields the empty default, which skips parsing; any
                // exception from storage or Gson is swallowed, leaving the preview state
                // unchanged.
                val content = PersistentStorage.getInstance(requireContext())
                    .getStringPreference("recent_media_station", "")
                if (content.isNotEmpty()) {
                    val station = Gson().fromJson(content, StationContent::class.java)
                    station?.let {
                        radiosViewModel.getPreviewStation(station.id)
                    }
                }
            } catch (e: Exception) {
            }
        } else {
            // Without preview mode any preview left in the shared RadiosViewModel from an earlier
            // visit is cleared, so the full player shows first.
            radiosViewModel.resetPreviewStation()
        }
    }

    /**
     * Runs each time the menu is prepared, reapplying the home icon, an empty title, the custom
     * view, the up arrow and the background colour to the shared action bar.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        setActionBarHomeIcon(this, R.drawable.ic_user_icon_home)
        showHideActionBarCustomView(this, true)
        setActionBarTitle(this, "")
        displayHomeAsUpEnabled(this, true)
        setActionBarColor(this, requireContext().resources.getColor(R.color.lamusica_background_color))
    }

    /**
     * Adds the search and bell actions, one menu resource each.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.search_action, menu)
        inflater.inflate(R.menu.bell_action, menu)
    }

    /**
     * Chooses the bottom padding of the rows list: the bottom_nav_menu_height dimension only while
     * the mini player is visible and no video ad is being requested, otherwise
     * design_bottom_navigation_height.
     */
    override fun updateListBottomPadding(isMiniPlayerVisible: Boolean) {
        // Resources are only reachable while attached, so calls that arrive after detaching are
        // dropped.
        if (isAdded) {
            stationContent.setPadding(
                0, 0, 0,
                if (isMiniPlayerVisible && !AdsManager.getIsRequestingVideoAds()) resources.getDimension(
                    R.dimen.bottom_nav_menu_height
                ).toInt() else resources.getDimension(R.dimen.design_bottom_navigation_height)
                    .toInt()
            )
        }
    }

    /**
     * Runs after onViewCreated, so stationsGrid and the adapters already exist when these
     * observers attach.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The grid stays hidden until a non-empty station list arrives; an empty list leaves it
        // hidden.
        stationsGrid.visibility = GONE

        /**Load radio stations**/
        if (radiosViewModel.stationsList.value == null) {
            // Loads only when nothing is cached, so returning to the screen reuses the list
            // already held by the activity-scoped view model.
            radiosViewModel.loadRadioStations()
        }
        // Each new list replaces the adapter data, then the current station is highlighted again,
        // because its index may have changed in the new list.
        radiosViewModel.stationsList.observe(viewLifecycleOwner) { stations ->
            if (stations.isNotEmpty()) {
                stationsGrid.visibility = VISIBLE
            }

            notifyStations(stations)

            radiosViewModel.currentStation.value?.let { currentStation ->
                notifyCurrentStation(currentStation.id)
            }
        }

        // Null values are skipped, so the padding only changes on a definite visibility value.
        navigationViewModel.isMiniPlayerVisible.observe(viewLifecycleOwner) { currentValue ->
            currentValue?.let { isVisible ->
                updateListBottomPadding(isVisible)
            }
        }
    }

    /**
     * Inflates without attaching, leaving the container to the fragment manager.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_radio_player_v2, container, false)
    }

    /**
     * Binds the preview panel and its own StationContentAdapter, kept apart from the main rows
     * adapter so preview rows never overwrite the current station's rows.
     */
    private fun initializePreviewView(view: View) {
        //Backup player view
        playerViewBackup = view.findViewById(R.id.ad_player_view_backup)
        // The backup ad player views are fields of the AudioPlayerFragment base class, bound here
        // from this layout.
        adVideoContainerBackup = view.findViewById(R.id.ad_video_container_backup)

        //main views
        previewLayout = view.findViewById(R.id.preview_layout)
        previewCoverPlaceholder = view.findViewById(R.id.preview_cover_placeholder)
        previewTrackCover = view.findViewById(R.id.preview_track_cover)

        previewTrackTitle = view.findViewById(R.id.preview_track_title)
        previewTrackTitle.isSelected = true
        previewTrackArtist = view.findViewById(R.id.preview_track_artist)
        previewTrackAlbum = view.findViewById(R.id.preview_track_album)
        previewStationContent = view.findViewById(R.id.preview_station_content)
        previewPlayerPlay = view.findViewById(R.id.preview_player_play)
        previewLivestream = view.findViewById(R.id.preview_active_livestream)

        previewStationContentAdapter = StationContentAdapter(requireActivity())
        previewStationContent.layoutManager =
            LinearLayoutManager(previewStationContent.context, RecyclerView.VERTICAL, false)
        previewStationContent.adapter = previewStationContentAdapter
    }

    /**
     * Binds every view, wires the adapters and click handlers, and registers the observers that
     * drive the screen; the base initializePlayerViews must run first because later lines use its
     * views, such as thumbUp and playerLayout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializePlayerViews(view)
        initializePreviewView(view)

        radioContainer = view.findViewById(R.id.radio_container)

        companionView = view.findViewById(R.id.companionView)
        companionViewContainer = view.findViewById(R.id.companionViewContainer)
        headerBanner = view.findViewById(R.id.header_banner)

        //Initialize the stations adapter
        stationsGridAdapter = StationsGridAdapter(context)
        // Tapping a grid station toggles preview: the station already playing as current clears
        // the preview, and any other station, or any station when none is current, loads as
        // preview by id.
        stationsGridAdapter.setListener(object : PreviewStationListener {
            override fun previewStation(stationContent: StationContent) {
                radiosViewModel.currentStation.value?.let {
                    if (it.id == stationContent.id) {
                        radiosViewModel.resetPreviewStation()
                    } else {
                        radiosViewModel.loadPreviewStation(stationContent.id)
                    }
                } ?: run {
                    radiosViewModel.loadPreviewStation(stationContent.id)
                }
            }
        })

        //Initialize the rows adapter
        stationContentAdapter = StationContentAdapter(requireActivity())

        // Horizontal strip of station tiles; its visibility is managed in onActivityCreated.
        stationsGrid = view.findViewById(R.id.stations_list)
        stationsGrid.layoutManager = LinearLayoutManager(
            mainActivity,
            RecyclerView.HORIZONTAL, false
        )
        stationsGrid.adapter = stationsGridAdapter

        stationContent = view.findViewById(R.id.station_content)
        stationContent.layoutManager =
            LinearLayoutManager(stationContent.context, RecyclerView.VERTICAL, false)
        stationContent.adapter = stationContentAdapter

        // The animation is stopped and held on frame 240, the same frame toggleRecordingAnimation
        // returns to when recording stops.
        recordingAnimation = view.findViewById(R.id.player_recording)
        recordingAnimation.cancelAnimation()
        recordingAnimation.setFrame(240)
        // Remote configuration decides whether recording is offered; when off, the view is GONE
        // and its click handler set later is never reachable.
        val isRecordingEnabled =
            LamusicaNetworkBuilder.remoteConfigResponse.feature.radioRecording
        recordingAnimation.visibility = if (isRecordingEnabled) VISIBLE else GONE

        coverPlaceholder = view.findViewById(R.id.cover_placeholder)

        stationOptionsIcon = view.findViewById(R.id.station_dots)
        toLivestreamIcon = view.findViewById(R.id.active_livestream)
        chatButtonContainer = view.findViewById(R.id.chat_button_container)

        scheduleButtonIcon = view.findViewById(R.id.schedule_button)
        enableChatIcon = view.findViewById(R.id.enable_chat_button)

        // Plays whatever livestream id hasLivestreamNow holds at tap time; a null value makes the
        // tap do nothing.
        toLivestreamIcon.setOnClickListener {
            radiosViewModel.hasLivestreamNow.value?.let { contentId ->
                val extras = Bundle()
                extras.putString("com.raltalin.lamusica.MEDIA_ID", contentId)
                extras.putString("com.raltalin.lamusica.MEDIA_TYPE", "livestream")
                extras.putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
                mainActivity.playFromMediaId(
                    mediaId = contentId,
                    extras = extras,
                    isPreview = true,
                    sourceType = SourceType.RADIO
                )
            }
        }

        // Chat opens through the expanded mini player rather than inside this fragment.
        enableChatIcon.setOnClickListener {
            mainActivity.expandMiniplayer()
        }

        // The ad card starts INVISIBLE rather than GONE, so it keeps its layout space while
        // showWebAdView has not yet revealed it.
        webViewAdsContainer = view.findViewById(R.id.web_view_ads_container)
        webViewAdsContainer.visibility = INVISIBLE
        webViewAd = view.findViewById(R.id.web_view_ads)
        webViewAd.setOnClickListener(adClickListener)
        moreInfoButton = view.findViewById(R.id.more_info_button)
        moreInfoButton.setOnClickListener(adClickListener)

        // Starts in the non-ad state: cover above the companion container.
        showAdCompanionView(false)

        // JavaScript and DOM storage are enabled so web ad pages that need them can render inside
        // the card.
        webViewAd.settings.javaScriptEnabled = true
        webViewAd.settings.domStorageEnabled = true
        webViewAd.webChromeClient = WebChromeClient()
        // A load error for any resource of the ad page hides the whole web ad and brings the cover
        // back.
        webViewAd.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                Log.d(TAG, "showWebAdView onReceivedError")
                hideWebAdView()
            }
        }

        // Rating thumbs and the embedded mini player layout from the base class are not used on
        // this screen.
        thumbUp.visibility = View.INVISIBLE
        thumbDown.visibility = View.INVISIBLE
        miniplayerLayout.visibility = GONE

        /** Observe the current station**/
        radiosViewModel.currentStation.observe(viewLifecycleOwner) { currentStation ->
            radiosViewModel.resetPreviewStation()
            // Listeners are rebuilt on each emission so they capture the newest station; a null
            // station leaves the previous listeners and contents in place.
            currentStation?.let { station ->

                stationOptionsIcon.setOnClickListener {
                    // Opens the options dialog for the station id captured at the last emission.
                    mainActivity.showStationOptionsDialog(station.id)
                }

                scheduleButtonIcon.setOnClickListener {
                    configSchedule(
                        station.programming,
                        station.gradientColor,
                        station.images.transparent.logo
                    )
                }

                // Moves the grid highlight and scroll to the new station, if it is in the loaded
                // list.
                notifyCurrentStation(station.id)

                // recordVoiceNoteBundle belongs to the base class; these keys describe the station
                // that a recorded voice note refers to.
                recordVoiceNoteBundle.putString("content_id", station.id)
                recordVoiceNoteBundle.putString("content_title", station.title.en)
                recordVoiceNoteBundle.putString("content_image", station.images.transparent.logo)
                recordVoiceNoteBundle.putString("content_type", "station")

                // Shared analytics extras are overwritten so later events carry this station's id,
                // type and title.
                AnalyticsManager.eventPropertiesExtras.putString("contentID", station.id)
                AnalyticsManager.eventPropertiesExtras.putString("contentType", station.type)
                AnalyticsManager.eventPropertiesExtras.putString("contentTitle", station.title.en)

                // Cancel the previous poller on every station change, otherwise each station
                // change would leave another five-minute loop running with the old livestream
                // list.
                fetchCoroutine?.cancel()
                // Stations without related livestreams get no poller, and hasLivestreamNow is
                // nulled so the livestream icon hides at once instead of keeping the last
                // station's value.
                if (station.relatedLivestreams.isNotEmpty()) {
                    fetchCoroutine = startRepeatingLivestreamFetch(station.relatedLivestreams)
                } else {
                    radiosViewModel.hasLivestreamNow.value = null
                }
                val gradientColor = station.gradientColor
                configGradient(gradientColor)
                configContent(station.rows)
                configBanner(station.adBanner)

                // Chat is offered only when the station has a room id and chat is enabled; either
                // check failing hides the button.
                val isChattingAvailable =
                    station.chat.chatRoomId.isNotEmpty() && station.chat.isEnabled

                chatButtonContainer.visibility = if (isChattingAvailable) VISIBLE else GONE
            }
        }

        /** Observe the preview station**/
        radiosViewModel.previewStation.observe(viewLifecycleOwner) { content ->
            notifyPreviewStation(content?.id ?: "")
            // A non-null preview fills the panel and swaps it in for the player; null goes to the
            // run branch, which restores the player.
            content?.let {
                // Playing from the preview hands the whole station to the activity and tags the
                // analytics section as radio first.
                previewPlayerPlay.setOnClickListener {
                    AnalyticsManager.eventPropertiesExtras.putString("section", "radio")
                    mainActivity.playStation(content)
                }

                // The current show is found in the station's own time zone, not the device's.
                val scheduleInfo = content.programming
                val tz: TimeZone = TimeZone.getTimeZone(scheduleInfo.timezone)
                val currentTimeZone =
                    tz.getDisplayName(false, TimeZone.SHORT)

                // Hour and weekday come from a calendar in that zone; for example a station in a
                // zone three hours behind the device shows 9 when the device reads 12.
                val calendar = Calendar.getInstance(tz)
                val hourOfDay = calendar[Calendar.HOUR_OF_DAY]
                val dayOfWeek = calendar[Calendar.DAY_OF_WEEK]

                // Looks up the show airing at that weekday and hour within the station's schedule
                // times.
                val currentRadioSchedule =
                    StationHelpers.getCurrentSchedule(dayOfWeek, hourOfDay, scheduleInfo.times)
                // Both the 24-hour value and its remainder by 12 are passed to hourFormat; for
                // example from 15 gives 3, and from 12 gives 0.
                val fromHour = currentRadioSchedule.from % 12
                val toHour = currentRadioSchedule.to % 12
                val currentSchedule =
                    StationHelpers.hourFormat(currentRadioSchedule.from, fromHour) + " - " +
                            StationHelpers.hourFormat(currentRadioSchedule.to, toHour) + " " +
                            currentTimeZone

                // The show name becomes the main title, the station title the second line, and the
                // time range with zone the third.
                val showTitle = currentRadioSchedule.radio_name

                previewTrackTitle.text = showTitle
                previewTrackArtist.text = content.title.en
                previewTrackAlbum.text = currentSchedule

                // Errors thrown while building the Glide request are logged instead of reaching
                // the observer.
                try {
                    //Load the station logo into the preview cover
                    val url = content.images.transparent.logo
                    // If the https logo fails to load, the error request retries the same address
                    // over http; DATA caching keeps the downloaded source on disk.
                    val builder: RequestBuilder<Drawable?> =
                        Glide.with(this)
                            .load(url)
                            .error(Glide.with(this).load(url.replace("https://", "http://")))
                            .placeholder(R.drawable.card_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)

                    builder.into(previewTrackCover)
                } catch (e: Exception) {
                    Log.d(TAG, "Glide previewTrackCover failure " + e.message)
                }

                // Same gradient and rows logic as the main player, aimed at the preview views by
                // the isPreview flag.
                val gradientColor = content.gradientColor
                configGradient(gradientColor, true)
                configContent(content.rows, true)

                //Check if a livestream is active now
                radiosViewModel.checkCurrentLiveStreams(content.relatedLivestreams) { contentId ->
                    previewLivestream.visibility = if(contentId != null) VISIBLE else GONE

                    // The click handler is set only when a livestream was found; with none, the
                    // icon is hidden, so the old handler cannot be reached.
                    contentId?.let {
                        previewLivestream.setOnClickListener {
                            val extras = Bundle()
                            extras.putString("com.raltalin.lamusica.MEDIA_ID", contentId)
                            extras.putString("com.raltalin.lamusica.MEDIA_TYPE", "livestream")
                            extras.putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
                            mainActivity.playFromMediaId(
                                mediaId = contentId,
                                extras = extras,
                                isPreview = true,
                                sourceType = SourceType.RADIO
                            )
                        }
                    }
                }

                // The preview panel replaces the player; onStationPlayersVisibilityChange keeps
                // the same pairing.
                previewLayout.visibility = VISIBLE
                playerLayout.visibility = GONE
            } ?: run {
                // Clearing the preview restores the player and hides the preview livestream icon.
                previewLivestream.visibility = GONE
                previewLayout.visibility = GONE
                playerLayout.visibility = VISIBLE
            }
        }

        /** Observe if the radio is broadcasting now**/
        radiosViewModel.hasLivestreamNow.observe(viewLifecycleOwner) { contentId ->
            contentId?.let {
                toLivestreamIcon.visibility = VISIBLE
            } ?: run {
                toLivestreamIcon.visibility = GONE
            }
        }
        // Shown until the hasLivestreamNow observer first delivers, which happens once the view
        // lifecycle starts, then it follows that value.
        toLivestreamIcon.visibility = VISIBLE

        //Observe the player states
        mainActivityViewModel.musicServiceConnection.playbackState.observe(
            viewLifecycleOwner
        ) { player ->
            if (isAdded) {
                // Only STATE_PLAYING counts as playing; paused, buffering and the rest all clear
                // the flag in the grid adapter.
                notifyPlayingState(player.state == PlaybackStateCompat.STATE_PLAYING)
            }
        }

        // The voice-note button asks for microphone permission with request code 200; the outcome
        // is handled by the permission result callback, not here.
        voicenoteIcon = view.findViewById(R.id.voice_note_icon)
        voicenoteIcon.setOnClickListener {
            PermissionUtil.request(
                this@StationPlayerFragmentV2,
                requireContext(),
                Manifest.permission.RECORD_AUDIO,
                200
            )
        }
        // Remote configuration decides whether the voice-note button appears at all.
        val isVoiceNoteActive =
            LamusicaNetworkBuilder.remoteConfigResponse.voicenotes.active
        voicenoteIcon.visibility = if (!isVoiceNoteActive) GONE else VISIBLE

        //Observe the selected content id
        mainActivityViewModel.contentId.observe(viewLifecycleOwner) { contentId ->
            if (contentId.isNotEmpty()) {
                // A non-empty content id loads that station and rebinds the favourite and share
                // actions for the stations type; an empty id is ignored.
                radiosViewModel.loadStation(contentId)
                onFavorite(contentId, "stations")
                onShare(contentId, "stations")
            }
        }

        // The record handler is attached only if the media controller already exists when the view
        // is created; otherwise a connection error toast shows and recording stays unreachable for
        // this view.
        if (mainActivityViewModel.musicServiceConnection.mediaControllerIsInitialized()) {
            mainActivityViewModel.musicServiceConnection
                .transportControls?.let { transportControls ->
                    recordingAnimation.setOnClickListener {
                        // Flips the base-class recording flag, updates the animation and asks the
                        // playback service to record through a custom action with empty extras.
                        isRecording = !isRecording
                        toggleRecordingAnimation(isRecording)
                        transportControls.sendCustomAction(
                            "com.raltalin.lamusica.RECORD_RADIO_STATION",
                            Bundle()
                        )
                    }
                }
        } else {
            Toast.makeText(
                context,
                R.string.content_connection_error,
                Toast.LENGTH_LONG
            ).show()
        }

        /**Companion ad listener**/
        companionView.setListener(adCompanionViewListener)
    }

    /**
     * Hidden hides both layouts; shown picks the preview panel when a preview station is set and
     * the player otherwise, so the two are never visible together.
     */
    override fun onStationPlayersVisibilityChange(visible: Boolean) {
        super.onStationPlayersVisibilityChange(visible)

        //Player
        if (!visible) {
            previewLayout.visibility = GONE
            playerLayout.visibility = GONE
        } else {
            if (radiosViewModel.previewStation.value != null) {
                previewLayout.visibility = VISIBLE
                playerLayout.visibility = GONE
            } else {
                previewLayout.visibility = GONE
                playerLayout.visibility = VISIBLE
            }
        }
    }

    /**
     * Pushes the playing flag to the grid adapter and redraws all tiles.
     */
    private fun notifyPlayingState(isPlaying: Boolean) {
        stationsGridAdapter.playingStation = isPlaying
        stationsGridAdapter.notifyDataSetChanged()
    }

    /**
     * Replaces the adapter's list with the observed list object and redraws all tiles.
     */
    private fun notifyStations(stations: ArrayList<StationContent>) {
        stationsGridAdapter.stations = stations
        stationsGridAdapter.notifyDataSetChanged()
    }

    /**
     * An empty id is passed when no preview is set.
     */
    private fun notifyPreviewStation(contentId: String) {
        stationsGridAdapter.previewStationId = contentId
        stationsGridAdapter.notifyDataSetChanged()
    }

    /**
     * Finds the station's index by linear search; with list a, b, c and id b the index is 1, so b
     * is highlighted and the grid scrolls to position 1.
     */
    private fun notifyCurrentStation(contentId: String) {
        //scrollToPosition
        var indexPos = -1
        radiosViewModel.stationsList.value?.let { stationsList ->
            for ((index, station) in stationsList.withIndex()) {
                if (station.id == contentId) {
                    indexPos = index
                    break
                }
            }

            // An id missing from the list, or a list not loaded yet, changes neither highlight nor
            // scroll.
            if (indexPos != -1) {
                stationsGridAdapter.currentStationId = contentId
                stationsGridAdapter.notifyDataSetChanged()
                stationsGrid.scrollToPosition(indexPos)
            }
        }
    }

    /**
     * Layers the cover and the companion container by elevation; with an ad the container rises
     * above the cover, without one the cover rises.
     */
    private fun showAdCompanionView(showAd: Boolean) {
        if (showAd) {
            trackCover.elevation = 0f
            // The header banner is hidden while a companion ad shows, and shown again after it
            // ends, but only if the banner has loaded.
            if (hasLoadedCompanionAd) {
                headerBanner.visibility = GONE
            }
            companionViewContainer.elevation = 1f
        } else {
            trackCover.elevation = 1f
            if (hasLoadedCompanionAd) {
                headerBanner.visibility = VISIBLE
            }
            companionViewContainer.elevation = 0f
        }
    }

    /**
     * Builds a top-to-bottom gradient from the station colour to the app background and applies it
     * to the main or preview cover, then tints that player's buttons.
     */
    private fun configGradient(color: String?, isPreview: Boolean = false) {
        val defaultCustomGradient = mainActivity.resources.getColor(R.color.lamusica_background_color)
        // A null or empty colour makes both stops the background colour, a flat fill; a string
        // Color.parseColor rejects throws from here.
        val colors = intArrayOf(
            if (!color.isNullOrEmpty()) Color.parseColor(color) else defaultCustomGradient,
            defaultCustomGradient
        )
        val gd = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            colors
        )
        gd.cornerRadius = 0.0f
        // Only the preview placeholder and its buttons change when isPreview is set; the main
        // player views stay as they were.
        if (isPreview) {
            previewCoverPlaceholder.background = gd

            if (!color.isNullOrEmpty()) {
                setButtonsColor(color, listOf(previewPlayerPlay, previewLivestream))
            }
        } else {
            coverPlaceholder.background = gd

            if (!color.isNullOrEmpty()) {
                setButtonsColor(color, listOf(playerPlay, playerPause, toLivestreamIcon))
            }
        }
    }

    /**
     * SCREEN blending lightens each icon toward the station colour instead of replacing its
     * pixels.
     */
    private fun setButtonsColor(color: String, views: List<ImageView>) {
        views.forEach {
            it.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SCREEN)
        }
    }

    /**
     * Adds a Google banner to the header when the station has a non-empty tag and the banner is
     * not disabled.
     */
    private fun configBanner(stationAdBanner: ChatBanner) {
        if (stationAdBanner.tag.isNotEmpty() && !stationAdBanner.isDisabled) {
            // Only the first qualifying station of a view lifetime creates the banner; later
            // stations, even with another tag, keep it until onDestroyView.
            if (adView == null) {
                /**Add Google Ads banner*/
                adView = AdView(requireContext())
                adView?.let { adView ->
                    adView.adListener = object : AdListener() {
                        override fun onAdOpened() {
                            super.onAdOpened()
                            Log.d("StationChatPlayer", "onAdOpened")
                        }

                        // The header appears only after a successful load, and the loaded flag
                        // lets showAdCompanionView hide and restore it around companion ads.
                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            Log.d("StationChatPlayer", "onAdLoaded")
                            hasLoadedCompanionAd = true
                            headerBanner.visibility = VISIBLE
                        }

                        // A failed load hides the header and clears the flag, so companion ads no
                        // longer toggle it.
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            super.onAdFailedToLoad(loadAdError)
                            Log.e("StationChatPlayer", "onAdFailedToLoad $loadAdError")
                            hasLoadedCompanionAd = false
                            headerBanner.visibility = GONE
                        }
                    }
                    adView.setAdSize(AdSize.BANNER)
                    adView.adUnitId = stationAdBanner.tag
                    adView.loadAd(AdRequest.Builder().build())
                    // The header card becomes the owner of the banner view; onDestroyView destroys
                    // it.
                    headerBanner.addView(adView)
                }
            }
        }
    }

    /**
     * An empty row list is ignored, so the rows from the previous station stay on screen.
     */
    private fun configContent(layout: ArrayList<StationRows>, isPreview: Boolean = false) {
        if (layout.isNotEmpty()) {
            if (isPreview) {
                previewStationContentAdapter.stationRows = layout
                previewStationContentAdapter.notifyDataSetChanged()
            } else {
                stationContentAdapter.stationRows = layout
                stationContentAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Opens the schedule dialog for the station's current weekday in its time zone, with the
     * zone's short name, colour and logo.
     */
    private fun configSchedule(schedule: Programming, color: String, logo: String) {
        try {
            val tz =
                TimeZone.getTimeZone(schedule.timezone)
            val currentTimeZone =
                tz.getDisplayName(false, TimeZone.SHORT)
            val dayOfWeek = Calendar.getInstance(tz)[Calendar.DAY_OF_WEEK]
            // This overload takes only the weekday, returning that day's schedule rather than a
            // single show.
            val activeSchedule =
                StationHelpers.getCurrentSchedule(dayOfWeek, schedule.times)
            // A day with no entries opens no dialog.
            if (activeSchedule.isNotEmpty()) {
                mainActivity.showStationScheduleDialog(
                    currentTimeZone,
                    activeSchedule,
                    color,
                    logo
                )
            }
        } catch (e: Exception) {
            // Any failure here, such as time-zone or schedule errors, is printed and the dialog
            // simply does not open.
            e.printStackTrace()
        }
    }

    //Fetch embedded livestreams every 5 minutes
    private fun startRepeatingLivestreamFetch(relatedLivestreams: ArrayList<String>): Job =
        CoroutineScope(Dispatchers.Default).launch {
            // NonCancellable.isActive is always true, so the loop ends only when delay throws on
            // cancellation of the returned job.
            while (NonCancellable.isActive) {
                // Runs on Dispatchers.Default in its own scope, not tied to the view lifecycle;
                // the check runs at once, then after each five-minute wait.
                radiosViewModel.checkCurrentLiveStreams(relatedLivestreams)
                delay(TimeUnit.MINUTES.toMillis(5))
            }
        }

    /**
     * Releases the banner and resets its loaded flag so a recreated view starts with no banner.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adView?.destroy()
        adView = null
        hasLoadedCompanionAd = false
    }

    /**
     * The poller's scope is independent of the fragment, so it is cancelled here.
     */
    override fun onDestroy() {
        super.onDestroy()
        fetchCoroutine?.cancel()
    }

    /**
     * Both the WebView and the more-info button open the stored ad address; other views sharing
     * the listener do nothing.
     */
    private val adClickListener = View.OnClickListener { view ->
        if (view == webViewAd || view == moreInfoButton) {
            openExternalBrowser(webAdUrl)
        }
    }

    /**
     * Keeps the cover and companion layering in step with the companion ad lifecycle: loading or
     * displaying raises the ad, and ending or failing lowers it.
     */
    private val adCompanionViewListener = object : AdCompanionView.Listener {
        override fun didDisplayAd(adCompanionView: AdCompanionView) {
            Log.d("AdStream", "didDisplayAd")
            showAdCompanionView(true)
        }

        override fun didEndDisplay(companionView: AdCompanionView) {
            Log.d("AdStream", "didEndDisplay")
            showAdCompanionView(false)
        }

        override fun didFailToDisplayAd(companionView: AdCompanionView, error: Error) {
            Log.d("AdStream", "didFailToDisplayAd")
            showAdCompanionView(false)
        }

        override fun onRenderProcessGone(companionView: AdCompanionView, didDie: Boolean) {
            Log.d("AdStream", "onRenderProcessGone")
        }

        override fun shouldOverrideClickThrough(
            companionView: AdCompanionView,
            point: Uri
        ): Boolean {
            Log.d("AdStream", "shouldOverrideClickThrough")
            // Returning false leaves click-through handling to AdCompanionView.
            return false
        }

        override fun willLeaveApplication(companionView: AdCompanionView) {
            Log.d("AdStream", "willLeaveApplication")
        }

        // Raises the container as soon as loading starts, before the ad displays.
        override fun willLoadAd(companionView: AdCompanionView) {
            Log.d("AdStream", "willLoadAd")
            showAdCompanionView(true)
        }
    }

    /**
     * A null address does nothing beyond the base call; otherwise the ad page loads and its card
     * replaces the cover in place.
     */
    override fun showWebAdView(adUrl: String?) {
        super.showWebAdView(adUrl)
        adUrl?.let {
            Log.d(TAG, "showWebAdView: $adUrl")
            webAdUrl = adUrl
            webViewAd.loadUrl(adUrl)
            // INVISIBLE instead of GONE keeps the cover's space so the layout does not shift under
            // the ad.
            coverPlaceholder.visibility = INVISIBLE
            webViewAdsContainer.visibility = VISIBLE
        }
    }

    /**
     * Reverses showWebAdView and is also called from the WebView's error callback; webAdUrl is
     * kept.
     */
    override fun hideWebAdView() {
        super.hideWebAdView()
        coverPlaceholder.visibility = VISIBLE
        webViewAdsContainer.visibility = INVISIBLE
    }

    /**
     * The duration is stored only while attached; calls after detach reach only the base class.
     */
    override fun setTrackDuration(duration: Long) {
        super.setTrackDuration(duration)
        if (isAdded) {
            trackDuration = duration
        }
    }

    /**
     * Posts to the main looper so callers on any thread can toggle it; the isAnimating checks keep
     * repeated calls from restarting or resetting the animation, and stopping returns it to frame
     * 240.
     */
    override fun toggleRecordingAnimation(isRecordingVoiceNote: Boolean) {
        super.toggleRecordingAnimation(isRecordingVoiceNote)
        Handler(Looper.getMainLooper()).post {
            if (isRecordingVoiceNote) {
                if (!recordingAnimation.isAnimating) {
                    recordingAnimation.playAnimation()
                }
            } else {
                if (recordingAnimation.isAnimating) {
                    recordingAnimation.cancelAnimation()
                    recordingAnimation.setFrame(240)
                }
            }
        }
    }
}
