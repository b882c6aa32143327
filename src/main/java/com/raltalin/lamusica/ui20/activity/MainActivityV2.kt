package com.raltalin.lamusica.ui20.activity

import android.app.ActivityManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.model20.PodcastContent
import com.raltalin.lamusica.model20.PodcastEpisodeV2
import com.raltalin.lamusica.model20.StationContent
import com.raltalin.lamusica.ui20.fragment.home.HomeFragment
import com.raltalin.lamusica.ui20.fragment.podcasts.PodcastsFragment
import com.raltalin.lamusica.util20.FIRST_RUN_KEY
import com.raltalin.lamusica.util20.InjectorUtils
import com.raltalin.lamusica.util20.MediaNavigationUtil
import com.raltalin.lamusica.util20.NetworkQualityLiveData
import com.raltalin.lamusica.util20.PersistentStorage
import com.raltalin.lamusica.util20.SourceType
import com.raltalin.lamusica.util20.UserPropertiesUtil
import com.raltalin.lamusica.util20.deeplinking.DeepLinkingUtil
import com.raltalin.lamusica.util20.deeplinking.WL_WEB_LINK
import com.sothree.slidinguppanel.SlidingUpPanelLayout

const val FAVORITE_STATION = "stations"
const val FAVORITE_VIDEO = "videos"
const val FAVORITE_LIVESTREAM = "livestreams"
const val FAVORITE_PLAYLIST = "playlists"
const val FAVORITE_PODCAST_EPISODE = "podcasts-episode"
const val FAVORITE_PODCAST = "podcasts"

/**
 * Log tag shared by auth-related logging, such as SetExternalUserIdHandler.
 */
const val USER_AUTH = "UserAuth"

/**
 * The main screen: the toolbar, the tab screens over the bottom navigation, and the sliding panel
 * that holds the player. It plays what the screens pick through MainActivityViewModel.
 */
class MainActivityV2 : AppCompatActivity() {

    lateinit var toolbar: Toolbar
    lateinit var slidingUpPanelLayout: SlidingUpPanelLayout
    lateinit var mainActivityViewModel: MainActivityViewModel

    private lateinit var navigationViewModel: NavigationViewModel
    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var actionBarTitle: TextView

    /** False on a low-RAM device: home cards then show images instead of looping videos. */
    var isHighPerformingDevice = true

    /** True while the default network's downstream is under 5 Mbps (NetworkQualityLiveData). */
    var POOR_BANDWIDTH = false

    /** The signed-in user's last id token; null when nobody is signed in. */
    private var idToken: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_v2)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setCustomView(R.layout.action_bar_title)
        actionBarTitle = supportActionBar!!.customView.findViewById(R.id.action_bar_title)

        mainActivityViewModel = ViewModelProvider(this, InjectorUtils.provideMainActivityViewModel(this))
            .get(MainActivityViewModel::class.java)
        navigationViewModel = ViewModelProvider(this).get(NavigationViewModel::class.java)
        navigationViewModel.isMiniPlayerVisible.value = false

        slidingUpPanelLayout = findViewById(R.id.sliding_layout)
        slidingUpPanelLayout.addPanelSlideListener(mainActivityViewModel)
        slidingUpPanelLayout.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
        mainActivityViewModel.lamusicaPanelState.observe(this) { state ->
            navigationViewModel.isMiniPlayerVisible.value = state != SlidingUpPanelLayout.PanelState.HIDDEN
        }
        mainActivityViewModel.playerType.observe(this) { type ->
            if (type == MainActivityViewModel.PLAYER_EXIT) {
                mainActivityViewModel.onHoldPlayer = -1
                mainActivityViewModel.contentId.postValue("")
                mainActivityViewModel.stopContent()
                slidingUpPanelLayout.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
            }
        }

        bottomNavigationView = findViewById(R.id.bottom_navigation)
        bottomNavigationView.setOnItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }

        isHighPerformingDevice = !(getSystemService(ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice
        NetworkQualityLiveData(this).observe(this) { isPoor ->
            POOR_BANDWIDTH = isPoor
        }

        // The video splash of StartActivityV2 plays until the main screen has been reached once.
        PersistentStorage.getInstance(this).setBooleanPreference(FIRST_RUN_KEY, false)

        if (savedInstanceState == null) {
            showTab(R.id.navigation_home)
        }
    }

    private fun showTab(itemId: Int) {
        val fragment: Fragment = when (itemId) {
            R.id.navigation_podcasts -> PodcastsFragment.newInstance(null)
            else -> HomeFragment.newInstance()
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_container, fragment)
            .commitAllowingStateLoss()
    }

    fun fromVideosToHomeFragment() {
        bottomNavigationView.selectedItemId = R.id.navigation_home
    }

    fun setActionBarCustomTitle(title: String) {
        actionBarTitle.text = title
    }

    /**
     * Plays what a screen picked, by the MEDIA_TYPE in extras: stations and playlists through the
     * service, podcasts and livestreams once their content is loaded. isPreview opens the player
     * expanded, else collapsed.
     */
    fun playFromMediaId(
        mediaId: String,
        extras: Bundle,
        isPreview: Boolean,
        sourceType: SourceType = SourceType.HOME
    ) {
        AnalyticsManager.eventPropertiesExtras.putString("source", sourceType.name.lowercase())
        mainActivityViewModel.desiredState =
            if (isPreview) SlidingUpPanelLayout.PanelState.EXPANDED else SlidingUpPanelLayout.PanelState.COLLAPSED
        when (extras.getString(MediaNavigationUtil.MEDIA_TYPE)) {
            "station" -> {
                sendAnalyticsSessionReport()
                mainActivityViewModel.playFromMediaId(mediaId, extras)
                mainActivityViewModel.playerType.value = MainActivityViewModel.PLAYER_CHAT_STATION
            }
            "playlist" -> {
                sendAnalyticsSessionReport()
                mainActivityViewModel.playFromMediaId(mediaId, extras)
                mainActivityViewModel.playerType.value = MainActivityViewModel.PLAYER_PLAYLIST
            }
            "podcast" -> mainActivityViewModel.getSinglePodcast(this, mediaId)
            "podcast-episode" -> mainActivityViewModel.getSinglePodcast(
                this,
                extras.getString(MediaNavigationUtil.MEDIA_PARENT_ID, ""),
                mediaId,
                extras.getLong(MediaNavigationUtil.MEDIA_START_POSITION, 0),
                sourceType
            )
            "livestream" -> mainActivityViewModel.getSingleLivestream(mediaId, UserPropertiesUtil.userDMAId(this))
        }
    }

    /**
     * Keeps the station as the last one played and, with autoPlay, plays it. isFavorite tells
     * whether the user has the station among the favorites.
     */
    fun playStation(stationContent: StationContent, autoPlay: Boolean = true, isFavorite: Boolean = false) {
        UserPropertiesUtil.saveLastPlayingStation(this, stationContent)
        mainActivityViewModel.stationImage.value = stationContent.images.thumbnail.portrait
        if (autoPlay) {
            val extras = Bundle().apply {
                putString(MediaNavigationUtil.MEDIA_ID, stationContent.id)
                putString(MediaNavigationUtil.MEDIA_TYPE, stationContent.type)
                putBoolean(MediaNavigationUtil.MEDIA_RESUMED, false)
            }
            playFromMediaId(stationContent.id, extras, true, SourceType.RADIO)
        }
    }

    fun playPodcastAudio(podcastId: String?, episode: PodcastEpisodeV2, extras: Bundle, uri: Uri, source: SourceType) {
        AnalyticsManager.eventPropertiesExtras.putString("source", source.name.lowercase())
        podcastId?.let { mainActivityViewModel.podcastId.value = it }
        mainActivityViewModel.podcastEpisode.value = episode
        mainActivityViewModel.playFromUri(episode.id, extras, uri)
        mainActivityViewModel.playerType.value = MainActivityViewModel.PLAYER_PODCAST
    }

    fun playPodcastVideo(podcastId: String, episode: PodcastEpisodeV2, source: SourceType) {
        AnalyticsManager.eventPropertiesExtras.putString("source", source.name.lowercase())
        mainActivityViewModel.podcastId.value = podcastId
        mainActivityViewModel.podcastEpisode.value = episode
        mainActivityViewModel.playerType.value = MainActivityViewModel.PLAYER_PODCAST_VIDEO
    }

    /** Hands the podcast to the screens that show it, through the view model. */
    fun showSinglePodcastFragment(podcastId: String, content: PodcastContent) {
        mainActivityViewModel.podcastId.value = podcastId
        mainActivityViewModel.podcast.value = content
    }

    /** Ends the running analytics session of the content being played, by its type. */
    fun sendAnalyticsSessionReport() {
        if (AnalyticsManager.getIsSessionActive()) {
            when (AnalyticsManager.getContentBase()?.type) {
                "station" -> AnalyticsManager.sendEvent(MixPanelEvent.StationSessionEnd)
                "playlist" -> AnalyticsManager.sendEvent(MixPanelEvent.PlaylistSessionEnd)
                "podcast" -> AnalyticsManager.sendEvent(MixPanelEvent.PodcastSessionEnd)
                "video" -> AnalyticsManager.sendEvent(MixPanelEvent.VideoSessionEnd)
                "livestream" -> AnalyticsManager.sendEvent(MixPanelEvent.LivestreamSessionEnd)
            }
        }
    }

    /** Keeps a web link (e.g. a home banner's) to be opened by verifyDeepLink. */
    fun setAndRegisterDeepLink(url: String) {
        DeepLinkingUtil.registerWebLink(this, url)
    }

    /** Opens the kept deep link, if any, once. */
    fun verifyDeepLink() {
        val deepLink = DeepLinkingUtil.getDeepLink(this) ?: return
        DeepLinkingUtil.clearDeepLink(this)
        if (deepLink.extras.media_type == WL_WEB_LINK) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deepLink.contentId)))
            return
        }
        val extras = Bundle().apply {
            putString(MediaNavigationUtil.MEDIA_ID, deepLink.extras.media_id)
            putString(MediaNavigationUtil.MEDIA_TYPE, deepLink.extras.media_type)
            putString(MediaNavigationUtil.MEDIA_PARENT_ID, deepLink.extras.media_parent_id)
            putBoolean(MediaNavigationUtil.MEDIA_RESUMED, deepLink.extras.media_resumed)
            putLong(MediaNavigationUtil.MEDIA_START_POSITION, deepLink.extras.media_start_position)
        }
        playFromMediaId(deepLink.contentId, extras, deepLink.expandPlayer, SourceType.EXTERNAL)
    }

    /** Loads the latest chart and opens it in the player. */
    fun showTop() {
        mainActivityViewModel.getLatest()
        mainActivityViewModel.playerType.value = MainActivityViewModel.PLAYER_CHART
    }

    fun getIdToken(): String? = idToken

    /** Gives the signed-in user's id token, or null when nobody is signed in. */
    fun getIdToken(callback: (String?) -> Unit) {
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            idToken = null
            callback(null)
            return
        }
        user.getIdToken(false).addOnCompleteListener { task ->
            idToken = if (task.isSuccessful) task.result?.token else null
            callback(idToken)
        }
    }
}
