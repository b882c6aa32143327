package com.raltalin.lamusica.ui20.activity

import android.app.ActivityManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.auth.FirebaseAuth
import com.onesignal.OneSignal
import com.google.firebase.auth.FirebaseUser
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.model20.AuthFeedback
import com.raltalin.lamusica.model20.PodcastContent
import com.raltalin.lamusica.model20.PodcastEpisodeV2
import com.raltalin.lamusica.model20.Schedule
import com.raltalin.lamusica.model20.StationContent
import com.raltalin.lamusica.model20.UserProfile
import com.raltalin.lamusica.model20.UserProfileInfo
import com.raltalin.lamusica.ui20.dialog.auth.AuthCallback
import com.raltalin.lamusica.ui20.dialog.auth.BottomUserAuthDialog
import com.raltalin.lamusica.ui20.dialog.auth.CheckEmailDialogFragment
import com.raltalin.lamusica.ui20.dialog.auth.UserAuthCallback
import com.raltalin.lamusica.ui20.dialog.auth.UserAuthDialogFragment
import com.raltalin.lamusica.ui20.dialog.auth.UserProfileDialogFragment
import com.raltalin.lamusica.ui20.fragment.BaseNavigationFragment
import com.raltalin.lamusica.ui20.fragment.home.HomeFragment
import com.raltalin.lamusica.ui20.fragment.notifications.NotificationCenterFragment
import com.raltalin.lamusica.ui20.fragment.player.PlayerController
import com.raltalin.lamusica.ui20.fragment.player.audio.ScheduleDialogFragment
import com.raltalin.lamusica.ui20.fragment.player.audio.StationPlayerFragmentV2
import com.raltalin.lamusica.ui20.fragment.playlists.PlaylistsFragment
import com.raltalin.lamusica.ui20.fragment.podcasts.PodcastsFragment
import com.raltalin.lamusica.ui20.fragment.podcasts.podcast.PODCAST_AUTHORS
import com.raltalin.lamusica.ui20.fragment.podcasts.podcast.PODCAST_DESCRIPTION
import com.raltalin.lamusica.ui20.fragment.podcasts.podcast.PODCAST_DETAIL_ID
import com.raltalin.lamusica.ui20.fragment.podcasts.podcast.PODCAST_FAVORITED
import com.raltalin.lamusica.ui20.fragment.podcasts.podcast.PODCAST_IMAGE
import com.raltalin.lamusica.ui20.fragment.podcasts.podcast.PODCAST_SUBTITLE
import com.raltalin.lamusica.ui20.fragment.podcasts.podcast.PODCAST_TITLE
import com.raltalin.lamusica.ui20.fragment.podcasts.podcast.PodcastDetailDialogFragment
import com.raltalin.lamusica.ui20.fragment.podcasts.podcast.SinglePodcastFragment
import com.raltalin.lamusica.ui20.fragment.podcasts.podcast.episode.EPISODE_FAVORITED
import com.raltalin.lamusica.ui20.fragment.podcasts.podcast.episode.EPISODE_INDEX
import com.raltalin.lamusica.ui20.fragment.podcasts.podcast.episode.EpisodeDetailDialogFragment
import com.raltalin.lamusica.ui20.fragment.podcasts.podcast.episode.PODCAST_PARENT_ID
import com.raltalin.lamusica.ui20.fragment.podcasts.podcast.episode.PODCAST_PARENT_TITLE
import com.raltalin.lamusica.ui20.fragment.radios.RadiosFragmentV2
import com.raltalin.lamusica.ui20.fragment.search.SearchFragment
import com.raltalin.lamusica.ui20.fragment.settings.fragment.AppSettingsFragment
import com.raltalin.lamusica.ui20.fragment.videos.MomentsFragment
import com.raltalin.lamusica.ui20.fragment.videos.ShowFragment
import com.raltalin.lamusica.ui20.fragment.videos.VideosSectionFragment
import com.raltalin.lamusica.util20.FIRST_RUN_KEY
import com.raltalin.lamusica.util20.InjectorUtils
import com.raltalin.lamusica.util20.MediaNavigationUtil
import com.raltalin.lamusica.util20.NetworkQualityLiveData
import com.raltalin.lamusica.util20.PersistentStorage
import com.raltalin.lamusica.util20.USERNAME_KEY
import com.raltalin.lamusica.util20.USER_BIRTHDAY_KEY
import com.raltalin.lamusica.util20.USER_GENDER_KEY
import com.raltalin.lamusica.util20.ShareUtil
import com.raltalin.lamusica.util20.SourceType
import com.raltalin.lamusica.util20.UserPropertiesUtil
import com.raltalin.lamusica.util20.deeplinking.DeepLinkingUtil
import com.raltalin.lamusica.util20.deeplinking.WL_WEB_LINK
import com.raltalin.lamusica.util20.favorites.FavoriteCallback
import com.raltalin.lamusica.util20.favorites.FavoritesManager
import com.raltalin.lamusica.util20.feedback.FeedbackCallback
import com.raltalin.lamusica.util20.feedback.FeedbackUtil
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import java.io.File
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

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
    @get:JvmName("idToken")
    var idToken: String? = null
        private set

    /** The signed-in user (firebase-auth), or null. */
    val firebaseUser: FirebaseUser?
        get() = FirebaseAuth.getInstance().currentUser

    /** The signed-in user's profile, once loaded; null when nobody is signed in. */
    val userProfile: UserProfile?
        get() = navigationViewModel.userProfile.value

    /** Told whether the sign-in that showUserAuthDialog or showBottomUserAuthDialog asked for happened. */
    private var userAuthCallback: UserAuthCallback? = null

    /** Gets the picture that editProfilePicture lets the user pick. */
    private var pictureCallback: AuthCallback? = null

    private val pickPicture = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri ?: return@registerForActivityResult
        val file = File(cacheDir, "profile_picture")
        contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        pictureCallback?.onPictureUpdated(file)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_v2)
        ShareUtil.setBottomSheetLayout(findViewById(R.id.bottomsheet))

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setCustomView(R.layout.action_bar_title)
        actionBarTitle = supportActionBar!!.customView.findViewById(R.id.action_bar_title)

        mainActivityViewModel = ViewModelProvider(this, InjectorUtils.provideMainActivityViewModel(this))
            .get(MainActivityViewModel::class.java)
        navigationViewModel = ViewModelProvider(this).get(NavigationViewModel::class.java)
        navigationViewModel.isMiniPlayerVisible.value = false
        // The signed-in user's profile brings the favorites, and ends a sign-in that a screen asked for.
        navigationViewModel.userProfile.observe(this) { profile ->
            mainActivityViewModel.favorites.value = profile?.favorites ?: arrayListOf()
            if (profile != null) {
                // The profile tab and the profile editor show these.
                val birth = profile.dateOfBirth
                PersistentStorage.getInstance(this).apply {
                    profile.chat.username.let { if (it.isEmpty()) removeKey(USERNAME_KEY) else setStringPreference(USERNAME_KEY, it) }
                    setStringPreference(USER_GENDER_KEY, profile.gender)
                    setStringPreference(USER_BIRTHDAY_KEY, if ((birth.year ?: 0) == 0 || birth.month == null) "" else GregorianCalendar(birth.year!!, birth.month!! - 1, 1)
                        .getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " ${birth.day}, ${birth.year}")
                }
                OneSignal.setExternalUserId(profile.id, SetExternalUserIdHandler(profile.id))
                userAuthCallback?.onComplete(profile)
                userAuthCallback = null
            }
        }
        // A new user's profile is loaded once the backend has made it.
        navigationViewModel.dateCreated.observe(this) { updateUser() }
        updateUser()

        slidingUpPanelLayout = findViewById(R.id.sliding_layout)
        slidingUpPanelLayout.addPanelSlideListener(mainActivityViewModel)
        slidingUpPanelLayout.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
        mainActivityViewModel.lamusicaPanelState.observe(this) { state ->
            navigationViewModel.isMiniPlayerVisible.value = state != SlidingUpPanelLayout.PanelState.HIDDEN
        }
        mainActivityViewModel.playerType.observe(this) { type ->
            when (type) {
                MainActivityViewModel.PLAYER_CHAT_STATION -> PlayerController.switchToRadioChatPlayer(this)
                MainActivityViewModel.PLAYER_PLAYLIST -> PlayerController.switchToPlaylistPlayer(this)
                MainActivityViewModel.PLAYER_PODCAST -> PlayerController.switchToPodcastPlayer(this)
                MainActivityViewModel.PLAYER_VIDEO -> PlayerController.switchToVideoPlayer(this)
                MainActivityViewModel.PLAYER_LIVESTREAM_CHAT -> PlayerController.switchToLivestreamChatPlayer(this)
                MainActivityViewModel.PLAYER_LIVESTREAM -> PlayerController.switchToLivestreamPlayer(this)
                MainActivityViewModel.PLAYER_PODCAST_VIDEO -> PlayerController.switchToPodcastVideoPlayer(this)
                MainActivityViewModel.PLAYER_CHART -> PlayerController.switchToChartPlayer(this)
                MainActivityViewModel.PLAYER_SHOW_EPISODE -> PlayerController.switchToShowEpisodePlayer(this)
                MainActivityViewModel.PLAYER_EXIT -> {
                    mainActivityViewModel.onHoldPlayer = -1
                    mainActivityViewModel.contentId.postValue("")
                    mainActivityViewModel.stopContent()
                    PlayerController.verifyAndDestroyCurrentFragment(this)
                    slidingUpPanelLayout.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
                    return@observe
                }
                else -> return@observe
            }
            slidingUpPanelLayout.panelState = mainActivityViewModel.desiredState
        }

        // A tapped moment (playFromMediaId) opens the moments feed at it, once the moments have loaded.
        mainActivityViewModel.moments.observe(this) {
            val momentVideoId = mainActivityViewModel.getAndResetMomentVideo()
            if (momentVideoId.isNotEmpty()) supportFragmentManager.beginTransaction()
                .replace(R.id.main_container, MomentsFragment.newInstance(momentVideoId))
                .addToBackStack(null)
                .commitAllowingStateLoss()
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

        // The video splash of StartActivityV2 plays until the main screen has been reached once;
        // that first start opens the permissions onboarding.
        if (PersistentStorage.getInstance(this).getBooleanPreference(FIRST_RUN_KEY, true)) {
            com.raltalin.lamusica.ui20.fragment.permissions.PermissionFragment().show(supportFragmentManager, "PERMISSIONS")
        }
        PersistentStorage.getInstance(this).setBooleanPreference(FIRST_RUN_KEY, false)

        if (savedInstanceState == null) {
            showTab(R.id.navigation_home)
        }
    }

    private fun showTab(itemId: Int) {
        val fragment: Fragment = when (itemId) {
            R.id.navigation_podcasts -> PodcastsFragment.newInstance(null)
            R.id.navigation_radios -> RadiosFragmentV2.newInstance()
            R.id.navigation_playlists -> PlaylistsFragment.newInstance()
            R.id.navigation_videos -> VideosSectionFragment.newInstance()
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

    fun getBottomNavigationView(): BottomNavigationView? = bottomNavigationView

    fun showHideBottomNavigationView(visibility: Int) {
        bottomNavigationView.visibility = visibility
    }

    /** Shows the full player: the sliding panel expanded. */
    fun expandMiniplayer() {
        slidingUpPanelLayout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
    }

    /** Shows the mini player: the sliding panel collapsed. */
    fun collapseMiniplayer() {
        slidingUpPanelLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
    }

    /** Hides the player's panel, or shows it again as the mini player when it is hidden. */
    fun showHideMiniPlayer(show: Boolean) {
        if (!show) slidingUpPanelLayout.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
        else if (slidingUpPanelLayout.panelState == SlidingUpPanelLayout.PanelState.HIDDEN) collapseMiniplayer()
    }

    fun changeTouchStateOfSlidingPanel(enable: Boolean) {
        slidingUpPanelLayout.isTouchEnabled = enable
    }

    fun keepScreenOn(keepOn: Boolean) {
        if (keepOn) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /** Uploads a recorded voice note for the content (contentType "station" or "livestream"). */
    fun sendVoiceNote(file: File, contentId: String, contentType: String) {
        getIdToken { idToken ->
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("content_id", contentId)
                .addFormDataPart("content_type", contentType)
                .addFormDataPart("file", file.name, file.asRequestBody("audio/mp4".toMediaType()))
                .build()
            mainActivityViewModel.uploadVoiceNote(idToken, body)
        }
    }

    /**
     * Plays what a screen picked, by the MEDIA_TYPE in extras: stations and playlists through the
     * service, podcasts and livestreams once their content is loaded, a moment in the moments feed.
     * isPreview opens the player expanded, else collapsed.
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
            "video" -> mainActivityViewModel.getSingleVideo(this, mediaId) { _, _ ->
                mainActivityViewModel.playerType.value = MainActivityViewModel.PLAYER_VIDEO
            }
            "moment" -> {
                mainActivityViewModel.setMomentVideo(mediaId)
                mainActivityViewModel.getMomentsVideos(this)
            }
            "show-episode" -> {
                mainActivityViewModel.getShow(extras.getString(MediaNavigationUtil.MEDIA_PARENT_ID, ""), mediaId)
                mainActivityViewModel.playerType.value = MainActivityViewModel.PLAYER_SHOW_EPISODE
            }
        }
    }

    /**
     * Keeps the station as the last one played and plays it: with autoPlay in the expanded player,
     * else in the mini player (the radio tab's picks). isFavorite tells whether the user has the
     * station among the favorites.
     */
    fun playStation(stationContent: StationContent, autoPlay: Boolean = true, isFavorite: Boolean = false) {
        UserPropertiesUtil.saveLastPlayingStation(this, stationContent)
        mainActivityViewModel.stationImage.value = stationContent.images.thumbnail.portrait
        val extras = Bundle().apply {
            putString(MediaNavigationUtil.MEDIA_ID, stationContent.id)
            putString(MediaNavigationUtil.MEDIA_TYPE, stationContent.type)
            putBoolean(MediaNavigationUtil.MEDIA_RESUMED, false)
        }
        playFromMediaId(stationContent.id, extras, autoPlay, SourceType.RADIO)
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

    /** Hands the podcast to the screens that show it (its slug to their share links) and opens its screen. */
    fun showSinglePodcastFragment(podcastId: String, content: PodcastContent) {
        ShareUtil.setAudioContentSlug(content.slug)
        mainActivityViewModel.podcastId.value = podcastId
        mainActivityViewModel.podcast.value = content
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_container, SinglePodcastFragment.newInstance(podcastId), SinglePodcastFragment.TAG)
            .addToBackStack(SinglePodcastFragment.TAG)
            .commitAllowingStateLoss()
    }

    /** The podcast's detail dialog: cover, texts, favorite and share. */
    fun showPodcastDetailFragment(content: PodcastContent) {
        val es = Locale.getDefault().language == "es"
        PodcastDetailDialogFragment().apply {
            arguments = bundleOf(
                PODCAST_DETAIL_ID to content.id,
                PODCAST_TITLE to if (es) content.title.es else content.title.en,
                PODCAST_SUBTITLE to if (es) content.subtitle.es else content.subtitle.en,
                PODCAST_AUTHORS to if (es) content.authors.es else content.authors.en,
                PODCAST_DESCRIPTION to if (es) content.description.es else content.description.en,
                PODCAST_FAVORITED to isFavorite(content.id),
                PODCAST_IMAGE to content.images.detail.portrait
            )
        }.show(supportFragmentManager, "PodcastDetailDialogFragment")
    }

    /** The episode screen: the episode goes through the view model, the podcast in the arguments. */
    fun showSinglePodcastEpisodeFragment(podcastId: String, title: String, episode: PodcastEpisodeV2, index: Int) {
        mainActivityViewModel.podcastEpisode.value = episode
        EpisodeDetailDialogFragment().apply {
            arguments = bundleOf(
                PODCAST_PARENT_ID to podcastId,
                PODCAST_PARENT_TITLE to title,
                EPISODE_INDEX to index,
                EPISODE_FAVORITED to isFavorite(podcastId)
            )
        }.show(supportFragmentManager, "EpisodeDetailDialogFragment")
    }

    /** Opens the show's screen over the tab, on the back stack. */
    fun showSingleShowFragment(showId: String) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_container, ShowFragment.newInstance().apply {
                arguments = Bundle().apply {
                    putString(ShowFragment.ARG_SHOW_ID, showId)
                    putBoolean(ShowFragment.ARG_SHOW_FAVORITED, isFavorite(showId))
                }
            })
            .addToBackStack(null)
            .commitAllowingStateLoss()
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

    /** Today's programming of a station, over its colour and logo. */
    fun showStationScheduleDialog(tz: String, schedule: ArrayList<Schedule>, color: String, logo: String) {
        ScheduleDialogFragment(tz, schedule, color, logo).show(supportFragmentManager, ScheduleDialogFragment.TAG)
    }

    /** The station options sheet: a tap on its row adds or removes the station from the favorites. */
    fun showStationOptionsDialog(stationId: String) {
        val dialog = BottomSheetDialog(this)
        val sheet = layoutInflater.inflate(R.layout.station_options_sheet, null)
        val favoriteIcon = sheet.findViewById<ImageView>(R.id.station_option_favorite_icon)
        favoriteIcon.setImageResource(if (isFavorite(stationId)) R.drawable.ic_heart_red else R.drawable.ic_heart_grey)
        sheet.setOnClickListener {
            onFavorite(stationId, FAVORITE_STATION, StationFavoriteCallback(favoriteIcon, dialog))
        }
        dialog.setContentView(sheet)
        dialog.show()
    }

    /** A tap on the station's mini player: the station screen opens, unless it shows already. */
    fun checkStationFragment() {
        if (supportFragmentManager.findFragmentById(R.id.main_container) !is StationPlayerFragmentV2) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_container, StationPlayerFragmentV2.newInstance(false), StationPlayerFragmentV2.TAG)
                .addToBackStack(StationPlayerFragmentV2.BACKSTACK_TAG)
                .commitAllowingStateLoss()
        }
    }

    /**
     * The toolbar's search and bell open the search and the notification center over the screen,
     * on the back stack; the back arrow that those screens show goes back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val fragment: Fragment = when (item.itemId) {
            R.id.search_action -> SearchFragment.newInstance()
            R.id.bell_action -> NotificationCenterFragment.newInstance()
            android.R.id.home -> {
                // On a tab the home icon is the user icon: it opens the settings.
                if (supportFragmentManager.findFragmentById(R.id.main_container) is BaseNavigationFragment) AppSettingsFragment.newInstance()
                else {
                    onBackPressed()
                    return true
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_container, fragment)
            .addToBackStack(null)
            .commitAllowingStateLoss()
        return true
    }

    /** Opens the station screen; in preview mode it previews the last station instead of playing it. */
    fun showSingleStationFragment(launchInPreviewMode: Boolean) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_container, StationPlayerFragmentV2.newInstance(launchInPreviewMode), StationPlayerFragmentV2.TAG)
            .addToBackStack(StationPlayerFragmentV2.BACKSTACK_TAG)
            .commitAllowingStateLoss()
    }

    /** Loads the signed-in user's profile again, with the favorites and the banned users. */
    fun updateUser() {
        getIdToken { token -> navigationViewModel.getUserProfile(token) }
    }

    /** Signs the user out: the profile, with its favorites, goes too. */
    fun signOutProfile() {
        FirebaseAuth.getInstance().signOut()
        idToken = null
        navigationViewModel.removeUserProfile()
    }

    fun signInWithEmailAndPassword(email: String, password: String, authCallback: AuthCallback) {
        authCallback.onTaskLoading()
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                authCallback.onTaskComplete()
                updateUser()
                authCallback.onDismissDialog()
            } else {
                onAuthFailure(authCallback)
            }
        }
    }

    /** Signs a new user up; the backend then makes the user's profile (dateCreated, see onCreate). */
    fun createUserWithEmailAndPassword(email: String, password: String, authCallback: AuthCallback) {
        authCallback.onTaskLoading()
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                authCallback.onTaskComplete()
                getIdToken { token -> navigationViewModel.createUserProfile(token) }
                authCallback.onDismissDialog()
            } else {
                onAuthFailure(authCallback)
            }
        }
    }

    /** Sends the password reset email, then tells the user to look for it. */
    fun sendPasswordResetEmail(email: String, authCallback: AuthCallback) {
        authCallback.onTaskLoading()
        FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                authCallback.onTaskComplete()
                authCallback.onDismissDialog()
                CheckEmailDialogFragment().show(supportFragmentManager, "UserAuth")
            } else {
                onAuthFailure(authCallback)
            }
        }
    }

    /** Facebook sign-in: facebook-login is not in the build, so it fails. */
    fun facebookSignIn(authCallback: AuthCallback) {
        onAuthFailure(authCallback)
    }

    /** Google sign-in: play-services-auth is not in the build, so it fails. */
    fun googleSignIn(authCallback: AuthCallback) {
        onAuthFailure(authCallback)
    }

    /** A sign-in, sign-up or reset that failed: the user is told, and so is a screen waiting for the sign-in. */
    private fun onAuthFailure(authCallback: AuthCallback) {
        authCallback.onTaskComplete()
        Toast.makeText(this, R.string.auth_failed, Toast.LENGTH_SHORT).show()
        userAuthCallback?.onFailure()
    }

    /** Saves the username, gender and birth date; the dialog hears when it is done. */
    fun updateUserProfile(userProfileInfo: UserProfileInfo, authCallback: AuthCallback) {
        authCallback.onTaskLoading()
        getIdToken { token -> navigationViewModel.updateUserProfileInfo(token, userProfileInfo, authCallback) }
    }

    /** Lets the user pick a profile picture from the gallery; the callback gets it as a file. */
    fun editProfilePicture(authCallback: AuthCallback) {
        pictureCallback = authCallback
        pickPicture.launch("image/*")
    }

    /** Uploads the profile picture the user picked, if any. */
    fun saveProfilePicture(file: File?) {
        file ?: return
        getIdToken { token ->
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.name, file.asRequestBody("image/jpeg".toMediaType()))
                .build()
            navigationViewModel.uploadProfilePicture(token, body)
        }
    }

    /** The sign-in dialog; the callback hears whether the user signed in. */
    fun showUserAuthDialog(userAuthCallback: UserAuthCallback) {
        this.userAuthCallback = userAuthCallback
        UserAuthDialogFragment().show(supportFragmentManager, "UserAuth")
    }

    /** The sign-in sheet; the callback hears whether the user signed in. */
    fun showBottomUserAuthDialog(userAuthCallback: UserAuthCallback) {
        this.userAuthCallback = userAuthCallback
        BottomUserAuthDialog().show(supportFragmentManager, BottomUserAuthDialog.TAG)
    }

    /** The profile editor; onlyShowUsername leaves out the birthday and the gender. */
    fun showUserProfileDialog(onlyShowUsername: Boolean) {
        UserProfileDialogFragment(onlyShowUsername).show(supportFragmentManager, "UserAuth")
    }

    /** The chat's profile editor: the one of showUserProfileDialog. */
    fun showBottomProfileDialog(onlyShowUsername: Boolean) {
        showUserProfileDialog(onlyShowUsername)
    }

    /** The system's settings screen of this app (the onboarding's tracking question). */
    fun openAppSettings() {
        startActivity(Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
    }

    fun dismissDialogFragment(dialogFragment: DialogFragment) {
        dialogFragment.dismiss()
    }

    /** Whether the content is among the user's favorites. */
    fun isFavorite(id: String): Boolean = mainActivityViewModel.favorites.value?.any { it.id == id } ?: false

    /**
     * Adds the content to the user's favorites (collection FAVORITE_*), or takes it out when it is
     * one; a signed-out user signs in first.
     */
    fun onFavorite(id: String, collection: String, callback: FavoriteCallback) {
        getIdToken { token ->
            if (token == null) {
                showBottomUserAuthDialog(object : UserAuthCallback {
                    override fun onComplete(userProfile: UserProfile) = onFavorite(id, collection, callback)
                    override fun onFailure() = callback.onFailure()
                })
            } else {
                FavoritesManager(token).apply { favorites = mainActivityViewModel.favorites }
                    .onFavorite(id, collection, callback)
            }
        }
    }

    /** A "like" or "dislike" of a track or an episode; a signed-out user signs in first. */
    fun onLikeDislike(resourceId: String, resourceParentId: String, type: String, action: String, feedbackCallback: FeedbackCallback) {
        if (firebaseUser == null) {
            showBottomUserAuthDialog(OnLikeDislikeAuthCallback(action, this, resourceId, resourceParentId, type, feedbackCallback))
            return
        }
        when (action) {
            "like" -> onLike(resourceId, resourceParentId, type, action, feedbackCallback)
            "dislike" -> onDislike(resourceId, resourceParentId, type, action, feedbackCallback)
        }
    }

    /** A like: on a liked resource it is taken back, on a disliked one it replaces the dislike. */
    fun onLike(resourceId: String, resourceParentId: String, type: String, action: String, feedbackCallback: FeedbackCallback) {
        sendFeedback(AuthFeedback(resourceId, resourceParentId, type, action), 101, feedbackCallback)
    }

    /** A dislike: on a disliked resource it is taken back, on a liked one it replaces the like. */
    fun onDislike(resourceId: String, resourceParentId: String, type: String, action: String, feedbackCallback: FeedbackCallback) {
        sendFeedback(AuthFeedback(resourceId, resourceParentId, type, action), 100, feedbackCallback)
    }

    /**
     * Sends the feedback by the resource's state in FeedbackUtil (101 liked, 100 disliked, 102
     * neither): the same state again is deleted, the other one updated, none created.
     */
    private fun sendFeedback(authFeedback: AuthFeedback, sameState: Int, feedbackCallback: FeedbackCallback) {
        getIdToken { token ->
            if (token == null) {
                feedbackCallback.onFailure()
                return@getIdToken
            }
            when (FeedbackUtil.hasUserLikeOrDislikeTrack(this, authFeedback.resourceId)) {
                sameState -> mainActivityViewModel.deleteLikeOrDislike(this, token, authFeedback, feedbackCallback)
                102 -> mainActivityViewModel.createLikeOrDislike(this, token, authFeedback, feedbackCallback)
                else -> mainActivityViewModel.updateLikeOrDislike(this, token, authFeedback, feedbackCallback)
            }
        }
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
