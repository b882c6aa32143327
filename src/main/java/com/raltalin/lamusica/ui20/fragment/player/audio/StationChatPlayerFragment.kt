/*
 * Shows the station audio player together with a live chat carried over PubNub, plus banner,
 * companion and web ads and a station contest card. Observers on the shared view models drive the
 * flow: each station emission rewires the buttons and ads, and the first station with chat enabled
 * connects as a guest to its messages and contests channels. The PubNub status callback starts a
 * chat session and loads history, the message callback routes each channel's payloads, and the
 * user profile observer later gives the chat a username and a blocklist. Outgoing text passes
 * moderation checks that either publish it or show it only locally. Panel state and lifecycle
 * pause subscriptions after a 10-minute timer and resume them later, and `chatMessages` is mutated
 * from PubNub threads while the adapter is handed copies on the main thread.
 */
package com.raltalin.lamusica.ui20.fragment.player.audio

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.Chronometer
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.ad.core.companion.AdCompanionView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.onesignal.OneSignal
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub
import com.pubnub.api.UserId
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.enums.PNStatusCategory
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.objects_api.channel.PNChannelMetadataResult
import com.pubnub.api.models.consumer.objects_api.membership.PNMembershipResult
import com.pubnub.api.models.consumer.objects_api.uuid.PNUUIDMetadataResult
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult
import com.pubnub.api.models.consumer.pubsub.PNSignalResult
import com.pubnub.api.models.consumer.pubsub.files.PNFileEventResult
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.analytics20.MixPanelSuperProperties
import com.raltalin.lamusica.model20.ChatBanner
import com.raltalin.lamusica.model20.ChatContest
import com.raltalin.lamusica.model20.Programming
import com.raltalin.lamusica.model20.StationContent
import com.raltalin.lamusica.model20.UserProfile
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.activity.NavigationViewModel
import com.raltalin.lamusica.ui20.dialog.BottomContestFormDialog
import com.raltalin.lamusica.ui20.dialog.HasParticipatedDialog
import com.raltalin.lamusica.ui20.dialog.auth.AuthCallback
import com.raltalin.lamusica.ui20.dialog.auth.EditProfileDialogFragment
import com.raltalin.lamusica.ui20.dialog.auth.UserAuthCallback
import com.raltalin.lamusica.ui20.dialog.livestream.UserChatDialog
import com.raltalin.lamusica.ui20.fragment.player.ChatConstants
import com.raltalin.lamusica.ui20.fragment.player.video.livestream.BlockMessage
import com.raltalin.lamusica.ui20.fragment.player.video.livestream.ChatMessage
import com.raltalin.lamusica.ui20.fragment.player.video.livestream.ChatMessagesAdapter
import com.raltalin.lamusica.ui20.fragment.radios.RadiosViewModel
import com.raltalin.lamusica.util20.DateFormat
import com.raltalin.lamusica.util20.PermissionUtil
import com.raltalin.lamusica.util20.PersistentStorage
import com.raltalin.lamusica.util20.SourceType
import com.raltalin.lamusica.util20.keyboard.KeyboardTriggerBehavior
import com.raltalin.lamusica.util20.keyboard.Status
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import java.io.IOException
import java.net.URISyntaxException
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A fragment representing the chat room
 * A [StationChatPlayerFragment] is a [Fragment].
 * Use the [StationChatPlayerFragment.newInstance] factory method to create an instance of this
 * fragment.
 */
class StationChatPlayerFragment : AudioPlayerFragment() {

    /**
     * Activity-scoped, so it is shared with the host; its `userProfile` is observed in
     * initUserProfileObserver.
     */
    lateinit var navigationViewModel: NavigationViewModel
    /**
     * Activity-scoped source of `currentStation`, `hasLivestreamNow` and `stationContest`, all
     * observed in onViewCreated.
     */
    lateinit var radiosViewModel: RadiosViewModel

    /**
     * Set by a cast in onCreate, so hosting this fragment in any other activity fails there with a
     * ClassCastException.
     */
    private lateinit var mainActivity: MainActivityV2
    private lateinit var radioContainer: FrameLayout
    /**
     * Receives the station gradient drawn by configGradient.
     */
    private lateinit var ratioContainer: FrameLayout
    /**
     * Hidden while the soft keyboard is open and shown again when it closes.
     */
    private lateinit var actionsLayout: FrameLayout
    /**
     * Shown only when the contest observer finds an active play, and hidden again whenever a new
     * content id arrives.
     */
    private lateinit var portraitContest: CardView
    private lateinit var portraitContestStation: TextView
    private lateinit var portraitContestDescription: TextView
    private lateinit var toLivestreamIcon: ImageView
    private lateinit var changeUsernameIcon: ImageView
    private lateinit var disableChatIcon: ImageView
    private lateinit var scheduleButtonIcon: ImageView
    private lateinit var stationOptionsIcon: LinearLayout
    /**
     * Made non-focusable in initChatViews while the profile is incomplete, so a tap reaches
     * onClick and opens the auth flow; setUserProfile makes it focusable again.
     */
    private lateinit var portratitMessageBox: EditText
    private lateinit var portraitSendMessage: ImageView
    private lateinit var coverPlaceholder: FrameLayout
    private lateinit var portraitChatMessages: ListView
    private lateinit var portraiChatOptionLayout: RelativeLayout
    /**
     * Holds the AdMob banner added in configBanner; its visibility follows the banner load result
     * and the companion ad state.
     */
    private lateinit var portraiChatHeaderLayout: LinearLayout
    private lateinit var portraitChatOptions: LinearLayout
    private lateinit var webViewAdsContainer: ConstraintLayout
    private lateinit var webViewAd: WebView
    private lateinit var companionView: AdCompanionView
    private lateinit var companionViewContainer: FrameLayout
    private lateinit var voicenoteIcon: ImageView
    private lateinit var recordingButton: FrameLayout
    private lateinit var recordingAnimation: LottieAnimationView
    /**
     * Created at most once per view in configBanner and destroyed in onDestroyView, so a recreated
     * view builds a fresh banner.
     */
    private var adView: AdView? = null
    /**
     * Despite its name, this is set by the banner's AdListener; it stops showAdCompanionView from
     * revealing a header whose banner never loaded.
     */
    private var hasLoadedCompanionAd: Boolean = false

    private lateinit var storage: PersistentStorage

    // PubNub
    private var pubnub: PubNub? = null
    /**
     * Kept after the client is built so that changeChatAsLoggedIn can set the user id on it.
     */
    private var pnConfiguration: PNConfiguration? = null

    // Livestream to Chat
    private var fetchCoroutine: Job? = null

    // Chat control
    private var backgroundChatTimerIsRunning: Boolean = false
    /**
     * Updated only while the fragment is added; see setTrackDuration.
     */
    private var trackDuration: Long = 0
    private var keyboardTriggerBehavior: KeyboardTriggerBehavior? = null
    /**
     * While true, taps on a message or on the cover close the keyboard instead of doing their
     * usual action.
     */
    private var isKeyboardOpen = false

    // Session control
    private var chatSessionTimer: Chronometer? = null
    /**
     * Counts publishes that PubNub confirmed, and is reset when the session is stopped.
     */
    private var sentMessages: Int = 0

    /**
     * Read once, when the fragment is constructed, from the remote config already held by
     * LamusicaNetworkBuilder.
     */
    private val configChat = LamusicaNetworkBuilder.remoteConfigResponse.chat

    /**
     * Used as the length in milliseconds of floodControlCountTimer, after which the repetition
     * count resets.
     */
    private val timeWindowForRepeatedMessage = configChat.timeWindowRepeatedMsg
    /**
     * A message repeated more times than this in a row is shadow-banned.
     */
    private val maxAmountRepeatedMessages = configChat.maxAmountRepeatedMsg
    /**
     * Used twice by hasReachedConsecutiveMessagesLimit: as the gap in seconds that counts as
     * quick, and as the number of quick messages allowed.
     */
    private val maxTotalMessagesPerPeriod = configChat.maxTotalMsgPerPeriod

    /**
     * Built in onCreate. Its onFinish resets repetitionCounter, so repeats stop counting once the
     * window has passed.
     */
    private var floodControlCountTimer: CountDownTimer? = null
    /**
     * Epoch seconds of the last non-empty send. Its starting value of 0 makes the first gap huge,
     * so the first message never counts as quick.
     */
    private var lastMessageTime: Long = 0

    /**
     * Matched as case-insensitive substrings by containsBannedPhrases; it starts empty, which
     * matches nothing.
     */
    private var bannedPhrases = JSONArray()

    /**
     * Counts messages sent in quick succession; it restarts at 1 after a slow gap.
     */
    private var consecutiveMessagesCounter: Int = 1

    /**
     * Counts identical messages in a row, starting at 1 for the first occurrence.
     */
    private var repetitionCounter: Int = 1
    /**
     * Trimmed text of the previous non-empty send. Its starting text means a first message that
     * reads exactly the same counts as a repeat.
     */
    private var lastMessage: String = "Last Message"
    /**
     * Snapshot of the box taken by textWatcher before each edit.
     */
    private var currentMessage: String = ""

    /**
     * Synchronized because PubNub callbacks and the main thread both add to it, and clear it. It
     * is capped at the `chat_max_messages` resource by dropping the oldest entry.
     */
    private val chatMessages: MutableList<ChatMessage> = Collections.synchronizedList(ArrayList<ChatMessage>())
    /**
     * Renders copies of `chatMessages` handed over by refreshMessages; the item click handler
     * reads those copies so positions match the screen.
     */
    private var chatMessagesAdapter: ChatMessagesAdapter? = null
    /**
     * Non-null only between pauseSubscriptions and resumeSubscriptions, so it also marks the
     * paused state.
     */
    private var previousSubscribedChannelsID: List<String>? = null
    /**
     * Replaced on every PubNub status event with the client's currently subscribed channels.
     */
    private var channelsID: List<String>? = null

    /**
     * Empty until setUserProfile runs; while empty, the failure dialog and message taps do
     * nothing.
     */
    private var username: String = ""
    /**
     * Set only by the first profile that setUserProfile receives; later profiles leave it
     * unchanged.
     */
    private var loggedUserID: String? = null
    /**
     * Messages whose id equals this cannot open the user actions dialog.
     */
    internal var chatAdminID : String = ""
    /**
     * Set by connectChatAsGuest as "messages." plus the room id, for example "messages.abc" for
     * room "abc".
     */
    private var messagesRoomID: String? = null
    /**
     * Set on each station emission as "contests." plus the station id, before connectChatAsGuest
     * subscribes to it.
     */
    private var contestRoomID: String? = null
    /**
     * Null for guests, which keeps isSuccessfullyConnectedToChannels false until
     * changeChatAsLoggedIn runs.
     */
    private var loggedInRoomID: String? = null
    /**
     * The first room connected to; while it is set, later stations do not connect again.
     */
    private var chatRoomID: String? = null

    private val CHAT_API_URL = LamusicaNetworkBuilder.remoteConfigResponse.baseUrls.chatApi
    /**
     * Maps a username to the color it was given, so one author keeps one color while the fragment
     * lives.
     */
    private val connectedUsers: MutableMap<String, String> = HashMap()
    private var randomColor: Random? = null

    /**
     * Replaced by each setUserProfile call. Incoming messages from these ids are dropped, and
     * tapping them does nothing.
     */
    internal var blockedUserList: ArrayList<String> = ArrayList()
    /**
     * Checked through hasPreviouslyReportedInSession when the user actions dialog opens.
     */
    internal val reportedUserList: ArrayList<String> = ArrayList()

    /**
     * Switched by block and unblock messages on the logged-in room; while true, every send is
     * shadow-banned.
     */
    private var isBlockedUser: Boolean = false

    /**
     * Filled by the contest observer, extended by showContestForm, and passed as arguments to the
     * contest dialogs. The same bundle is reused, so keys from earlier calls stay in it.
     */
    private var stationContestBundle: Bundle = Bundle()

    /**
     * One OkHttp client serves the blocked-rooms and admin requests and is also handed to
     * UserChatDialog.
     */
    private val client = OkHttpClient()
    /**
     * Last URL loaded into the web ad, which is opened in an external browser when the ad is
     * tapped.
     */
    private var webAdUrl = ""

    /**
     * The keyboard behavior needs the activity and is observed with the view lifecycle, so its
     * callbacks stop when the view goes away.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.let {
            keyboardTriggerBehavior = KeyboardTriggerBehavior(it).also { behavior ->
                behavior.observe(viewLifecycleOwner) { state ->
                    when (state) {
                        Status.OPEN -> onKeyboardOpen()
                        Status.CLOSED -> onKeyboardClosed()
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Hides the action controls and track information to make room for the keyboard.
     */
    private fun onKeyboardOpen() {
        isKeyboardOpen = true
        actionsLayout.visibility = GONE
        trackInformationVisibility(GONE)
    }

    private fun onKeyboardClosed() {
        isKeyboardOpen = false
        actionsLayout.visibility = VISIBLE
        trackInformationVisibility(VISIBLE)
    }

    /**
     * Forces portrait orientation, grabs the shared view models and prepares the flood-control
     * timer; no views exist yet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        chatFavoriteIconEnabled = true

        mainActivity = activity as MainActivityV2
        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        storage = PersistentStorage.getInstance(requireContext())

        radiosViewModel = ViewModelProvider(requireActivity()).get(RadiosViewModel::class.java)
        navigationViewModel = ViewModelProvider(requireActivity()).get(NavigationViewModel::class.java)

        try {
            // Counts down `timeWindowForRepeatedMessage` milliseconds and ticks every 15 s for
            // logging only. With a window of 60000, for example, it logs about four ticks and then
            // resets repetitionCounter to 1.
            floodControlCountTimer =
            object :
                    CountDownTimer(timeWindowForRepeatedMessage.toLong(), 15000) {
                override fun onTick(millisUntilFinished: Long) {
                    Log.d(TAG, "onTick: $millisUntilFinished")
                }

                override fun onFinish() {
                    Log.d(TAG, "onFinish: ")
                    repetitionCounter = 1
                }
            }
        } catch (exception: URISyntaxException) {
            exception.message?.let { Log.e(TAG, it) }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout; views are bound in onViewCreated.
        return inflater.inflate(R.layout.fragment_radio_chat_player, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binds the base class's player views before the chat-specific ones below.
        initializePlayerViews(view)
        radioContainer = view.findViewById(R.id.radio_container)
        companionView = view.findViewById(R.id.companionView)
        companionViewContainer = view.findViewById(R.id.companionViewContainer)
        coverPlaceholder = view.findViewById(R.id.cover_placeholder)
        ratioContainer = view.findViewById(R.id.ratioContainer)
        actionsLayout = view.findViewById(R.id.actions_controls)
        adVideoContainer = view.findViewById(R.id.ad_video_container)
        playerView = view.findViewById(R.id.ad_player_view)

        recordingButton = view.findViewById(R.id.recording_button)
        recordingAnimation = view.findViewById(R.id.recording_animation)
        // Stops the recording animation at frame 240, the same resting frame that
        // toggleRecordingAnimation returns to.
        recordingAnimation.cancelAnimation()
        recordingAnimation.frame = 240
        if (LamusicaNetworkBuilder.remoteConfigResponse.feature.radioRecording) {
            recordingButton.visibility = GONE
        } else {
            recordingButton.visibility = GONE
        }

        // The record listener is attached only when the media controller is ready; otherwise a
        // connection error toast is shown and tapping the animation does nothing.
        if (mainActivityViewModel.musicServiceConnection.mediaControllerIsInitialized()) {
            val transportControls = mainActivityViewModel.musicServiceConnection.transportControls
            transportControls?.let { control ->
                recordingAnimation.setOnClickListener {
                    isRecording = !isRecording
                    toggleRecordingAnimation(isRecording)
                    // The local `isRecording` flag is flipped before the custom action is sent,
                    // whatever the service then does.
                    control.sendCustomAction("com.raltalin.lamusica.RECORD_RADIO_STATION", Bundle())
                }
            }
        } else {
            Toast.makeText(context, R.string.content_connection_error, Toast.LENGTH_LONG).show()
        }

        // Stays hidden until showWebAdView gets a URL.
        webViewAdsContainer = view.findViewById(R.id.web_view_ads_container)
        webViewAdsContainer.visibility = GONE

        webViewAd = view.findViewById(R.id.web_view_ads)
        webViewAd.setOnClickListener(adClickListener)

        // Binds the chat views that the observers and listeners below use, so it must run before
        // them.
        initChatViews(view)
        showAdCompanionView(false)
        webViewAd.settings.javaScriptEnabled = true
        webViewAd.settings.domStorageEnabled = true
        webViewAd.webChromeClient = WebChromeClient()
        // onReceivedError with a WebResourceRequest is reported for any failed request of the
        // page, so one failing subresource also hides the whole web ad.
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

        thumbUp.visibility = INVISIBLE
        thumbDown.visibility = INVISIBLE

        // Collapsing gives touch back to the sliding panel and starts the 10-minute pause timer.
        // Expanding takes panel touch away, so chat scrolling is not caught by the panel, and
        // resumes any paused subscriptions.
        mainActivityViewModel.lamusicaPanelState.observe(viewLifecycleOwner) {  state ->
            state?.let {
                when (state) {
                    SlidingUpPanelLayout.PanelState.COLLAPSED -> {
                        Log.d(TAG, "SlidingUpPanelLayout COLLAPSED")
                        changeSlidingAndMiniplayerState(true)
                        startBackgroundChatCountTimer()
                    }
                    SlidingUpPanelLayout.PanelState.EXPANDED -> {
                        Log.d(TAG, "SlidingUpPanelLayout EXPANDED")
                        changeSlidingAndMiniplayerState(false)
                        resumeSubscriptions()
                    }
                    else -> {}
                }
            }
        }

        // Runs on every station emission and rewires the listeners, analytics extras, livestream
        // polling, gradient, banner and contest room. The chat itself connects only once.
        radiosViewModel.currentStation.observe(viewLifecycleOwner) { station: StationContent? ->
            station?.let { content ->
                stationOptionsIcon.setOnClickListener {
                    mainActivity.showStationOptionsDialog(station.id)
                }

                scheduleButtonIcon.setOnClickListener {
                    configSchedule(station.programming, station.gradientColor, station.images.transparent.logo)
                }

                portraitContestStation.text = station.title.en

                recordVoiceNoteBundle.apply {
                    putString("content_id", station.id)
                    putString("content_title", station.title.en)
                    putString("content_image", station.images.transparent.logo)
                    putString("content_type", "station")
                }

                AnalyticsManager.eventPropertiesExtras.apply {
                    putString("contentID", station.id)
                    putString("contentType", station.type)
                    putString("contentTitle", station.title.en)
                }

                // Stops polling the previous station's livestreams before any new poll starts.
                fetchCoroutine?.cancel()
                if (station.relatedLivestreams.isNotEmpty()) {
                    fetchCoroutine = startRepeatingLivestreamFetch(station.relatedLivestreams)
                } else {
                    // A null value hides the livestream icon through the hasLivestreamNow
                    // observer.
                    radiosViewModel.hasLivestreamNow.value = null
                }

                configGradient(station.gradientColor)
                configBanner(station.adBanner)
                // Must be set before connectChatAsGuest, which subscribes to this channel.
                contestRoomID = "contests.${station.id}"

                // Connects only while no chat room is known and the station's chat is enabled with
                // a room id. Otherwise the miniplayer is collapsed, so after a first connected
                // station any later station collapses it.
                if (chatRoomID.isNullOrEmpty() && station.chat.chatRoomId.isNotEmpty() && station.chat.isEnabled) {
                    // Runs before connecting, so an admin id given in the config is in place right
                    // away.
                    fetchChatAdminId(station.chat.chatAdminId)
                    connectChatAsGuest(station.chat.chatRoomId)
                } else {
                    mainActivity.collapseMiniplayer()
                }
            }
        }

        radiosViewModel.hasLivestreamNow.observe(viewLifecycleOwner) { livestreamId: String? ->
            toLivestreamIcon.visibility = if (livestreamId != null) VISIBLE else GONE
        }

        // Scans contests in order and stops at the first active play, filling the bundle and
        // showing the card. Each inactive play met before that hides the card: plays [inactive,
        // active] hide and then show it. A contest with no plays leaves the card unchanged.
        radiosViewModel.stationContest.observe(viewLifecycleOwner) { contest: ArrayList<ChatContest> ->
            contest.forEach { chatContest ->
                chatContest.plays?.let { plays ->
                    if (plays.isNotEmpty()) {
                        plays.forEach { play ->
                            if (play.isActive) {
                                stationContestBundle.apply {
                                    putString("contest_title", chatContest.title)
                                    putString("contest_description", play.prizeName)
                                    putString("contest_id", chatContest.id)
                                    putInt("plays_id", play.promoPlaysId)
                                    putString("terms_url", chatContest.termsUrl)
                                }
                                portraitContestDescription.text = play.prizeName
                                portraitContest.visibility = VISIBLE
                                return@observe
                            }

                            portraitContest.visibility = GONE
                        }
                    }
                }
            }
        }

        // A new content id loads that station, rebinds favorite and share, and hides the contest
        // card until the contest observer shows it again.
        mainActivityViewModel.contentId.observe(viewLifecycleOwner) { contentId ->
            if (contentId.isNotEmpty()) {
                radiosViewModel.loadStation(contentId)

                onFavorite(contentId, "stations")
                onShare(contentId, "stations")

                portraitContest.visibility = GONE
            }
        }

        companionView.setListener(adCompanionViewListener)

    }

    /**
     * Takes the current weekday in the station's own time zone and shows the schedule dialog only
     * when that day has entries. The abbreviation comes from getDisplayName(false, SHORT), so
     * "America/New_York" shows "EST" even in summer. Any exception is printed and no dialog
     * appears.
     */
    private fun configSchedule(timetable: Programming, color: String, logo: String) {
        try {
            val timeZone = TimeZone.getTimeZone(timetable.timezone)
            val tzAbbreviation = timeZone.getDisplayName(false, TimeZone.SHORT)
            val currentDay = Calendar.getInstance(timeZone).get(Calendar.DAY_OF_WEEK)
            val scheduleCurrentDay = StationHelpers.getCurrentSchedule(currentDay, timetable.times)

            if (scheduleCurrentDay.isNotEmpty()) {
                mainActivity.showStationScheduleDialog(tzAbbreviation, scheduleCurrentDay, color, logo)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * The related livestreams are checked immediately and then every 5 minutes until
     * fetchCoroutine is cancelled on the next station change or in onDestroy.
     */
    private fun startRepeatingLivestreamFetch(streams: ArrayList<String>) =
        CoroutineScope(Dispatchers.Default).launch {
            while (NonCancellable.isActive) {
                radiosViewModel.checkCurrentLiveStreams(streams)
                // Wait 5 minutes before fetching again
                delay(TimeUnit.MINUTES.toMillis(5))
            }
        }

    /**
     * Load and display bring the companion ad forward, while end and failure send it back.
     * Returning false from shouldOverrideClickThrough leaves the click to the SDK.
     */
    private val adCompanionViewListener = object : AdCompanionView.Listener {
        override fun didDisplayAd(adCompanionView: AdCompanionView) {
            Log.d("AdStream", "didDisplayAd")
            showAdCompanionView(true)
        }

        override fun didEndDisplay(adCompanionView: AdCompanionView) {
            Log.d("AdStream", "didEndDisplay")
            showAdCompanionView(false)
        }

        override fun didFailToDisplayAd(adCompanionView: AdCompanionView, error: Error) {
            Log.d("AdStream", "didFailToDisplayAd")
            showAdCompanionView(false)
        }

        override fun onRenderProcessGone(adCompanionView: AdCompanionView, didCrash: Boolean) {
            Log.d("AdStream", "onRenderProcessGone")
        }

        override fun shouldOverrideClickThrough(
            adCompanionView: AdCompanionView,
            url: Uri
        ): Boolean {
            Log.d("AdStream", "shouldOverrideClickThrough")
            return false
        }

        override fun willLeaveApplication(adCompanionView: AdCompanionView) {
            Log.d("AdStream", "willLeaveApplication")
        }

        override fun willLoadAd(adCompanionView: AdCompanionView) {
            Log.d("AdStream", "willLoadAd")
            showAdCompanionView(true)
        }
    }

    /**
     * Swaps elevation 0 and 1 between the track cover and the companion container so that the one
     * at 1 draws on top. The header banner is hidden while the companion shows, but only once a
     * banner has loaded, so a failed banner stays hidden.
     */
    private fun showAdCompanionView(show: Boolean) {
        if (show) {
            trackCover.elevation = 0f
            if (hasLoadedCompanionAd) {
                portraiChatHeaderLayout.visibility = GONE
            }
            companionViewContainer.elevation = 1f
        } else {
            trackCover.elevation = 1f
            if (hasLoadedCompanionAd) {
                portraiChatHeaderLayout.visibility = VISIBLE
            }
            companionViewContainer.elevation = 0f
        }
    }

    /**
     * Builds a top-to-bottom gradient from the station color into the app background. "#FF0000",
     * for example, fades from red at the top to the background at the bottom; an empty color gives
     * both stops the background, so the result is flat. A string Color.parseColor cannot read
     * makes it throw, and nothing here catches that.
     */
    private fun configGradient(color: String) {
        val backgroundColor = ContextCompat.getColor(
            mainActivity,
            R.color.lamusica_background_color
        )
        val gradientColor = if (color.isNotEmpty()) Color.parseColor(color) else backgroundColor
        val backgroundHorizontalGradient =
            GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(gradientColor, backgroundColor)
            )

        backgroundHorizontalGradient.cornerRadius = 0f
        ratioContainer.background = backgroundHorizontalGradient
    }

    /**
     * Builds the banner only once per view, because of the `adView == null` check, and only for a
     * non-empty, enabled tag. Banners of later stations are ignored until the view is recreated.
     * The tag is used as the ad unit id.
     */
    private fun configBanner(stationAdBanner: ChatBanner) {
        if (stationAdBanner.tag.isNotEmpty() && !stationAdBanner.isDisabled && adView == null) {
            adView = AdView(requireContext())
            adView?.adListener = object : AdListener() {
                override fun onAdOpened() {
                    super.onAdOpened()
                    Log.d(TAG, "onAdOpened")
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Log.d(TAG, "onAdLoaded")
                    hasLoadedCompanionAd = true
                    portraiChatHeaderLayout.visibility = VISIBLE
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    super.onAdFailedToLoad(error)
                    Log.e(TAG, "onAdFailedToLoad $error")
                    hasLoadedCompanionAd = false
                    portraiChatHeaderLayout.visibility = GONE
                }
            }
            adView?.adSize = AdSize.BANNER
            adView?.adUnitId = stationAdBanner.tag
            val adRequest = AdRequest.Builder().build()
            adView?.loadAd(adRequest)
            portraiChatHeaderLayout.addView(adView)
        }
    }

    /**
     * Binds the chat views, routes their clicks to onClick, and sets up the adapter and the
     * message tap handling.
     */
    private fun initChatViews(view: View) {
        portraitContest = view.findViewById(R.id.portrait_contest)
        portraitContest.setOnClickListener(this)
        portraitContest.visibility = View.GONE
        portraitContestStation = view.findViewById(R.id.contest_station)
        portraitContestDescription = view.findViewById(R.id.contest_description)
        toLivestreamIcon = view.findViewById(R.id.active_livestream)
        changeUsernameIcon = view.findViewById(R.id.change_username)
        disableChatIcon = view.findViewById(R.id.disable_chat_button)
        scheduleButtonIcon = view.findViewById(R.id.schedule_button)
        stationOptionsIcon = view.findViewById(R.id.station_dots)

        portraitChatMessages = view.findViewById(R.id.portrait_chat_messages)
        portratitMessageBox = view.findViewById(R.id.potrait_message_box)
        portraitSendMessage = view.findViewById(R.id.portrait_send_message)
        portraiChatOptionLayout = view.findViewById(R.id.portrait_chat_option_layout)
        portraiChatHeaderLayout = view.findViewById(R.id.portrait_chat_header_banner)
        portraitChatOptions = view.findViewById(R.id.portrait_chat_options)
        voicenoteIcon = view.findViewById(R.id.voice_note_icon)
        // In TRANSCRIPT_MODE_NORMAL the list scrolls to a new item only when it is already showing
        // the bottom, so reading older messages is not interrupted.
        portraitChatMessages.transcriptMode = ListView.TRANSCRIPT_MODE_NORMAL
        portratitMessageBox.addTextChangedListener(textWatcher)

        portraitSendMessage.setOnClickListener(this)
        portratitMessageBox.setOnClickListener(this)
        toLivestreamIcon.setOnClickListener(this)
        changeUsernameIcon.setOnClickListener(this)
        disableChatIcon.setOnClickListener(this)
        coverPlaceholder.setOnClickListener(this)
        voicenoteIcon.setOnClickListener(this)

        voicenoteIcon.visibility =
            if (LamusicaNetworkBuilder.remoteConfigResponse.voicenotes.active) VISIBLE else GONE

        chatMessagesAdapter = ChatMessagesAdapter(requireContext())
        portraitChatMessages.adapter = chatMessagesAdapter
        portraitChatMessages.onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Reads the adapter's copy rather than `chatMessages`, which may have changed
                    // on another thread since the last redraw.
                    val shownMessages = chatMessagesAdapter?.chatMessages ?: return
                    val message = shownMessages[position]

                    // The branches are tried in order: close an open keyboard; report a failed
                    // connection; then ignore messages with no id (such as the welcome text),
                    // guests, blocked users, the admin and one's own messages. Only what is left
                    // opens the dialog.
                    when {
                        isKeyboardOpen -> {
                            keyboardTriggerBehavior?.hideKeyboard()
                        }
                        !isSuccessfullyConnectedToChannels() -> {
                            showFailedDialog()
                        }
                        message.id.isEmpty() || usernameIsNullOrEmpty() -> {
                            return
                        }
                        blockedUserList.contains(message.id) -> {
                            return
                        }
                        chatAdminID == message.id -> {
                            return
                        }
                        loggedUserID == message.id -> {
                            return
                        }
                        else -> {
                            loggedUserID?.let {
                                // `chatRoomID` is set here, because passing the connection check
                                // needs `messagesRoomID`, which connectChatAsGuest sets together
                                // with it.
                                UserChatDialog(
                                    it,
                                    mainActivity.firebaseUser,
                                    hasPreviouslyReportedInSession(message.id),
                                    message,
                                    shownMessages.subList(0, position + 1).toCollection(ArrayList()),
                                    client,
                                    CHAT_API_URL,
                                    chatRoomID!!,
                                    UserChatDialogCallback(this@StationChatPlayerFragment)
                                ).show(fragmentManager ?: return, "user_actions")
                            }
                        }
                    }
                }
            }

        // With an incomplete profile the box cannot take focus, so the tap goes to onClick, which
        // opens the profile dialog.
        if (shouldRequestCompleteAuth())
            portratitMessageBox.isFocusable = false
    }

    /**
     * A dialog that cannot be dismissed by touching outside; only the `lbl_block_dialog_text2`
     * view closes it.
     */
    internal fun showSuccessDialog() {
        val dialog = Dialog(requireContext())
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.fragment_chat_dialog_block_confirmation)

        dialog.findViewById<TextView>(R.id.lbl_block_dialog_text2).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Guests without a username get no dialog; everyone else gets the same non-dismissable style
     * as showSuccessDialog.
     */
    private fun showFailedDialog() {
        if (usernameIsNullOrEmpty())
            return

        val dialog = Dialog(requireContext())
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.fragment_chat_failed_confirmation)

        dialog.findViewById<TextView>(R.id.lbl_block_dialog_text2).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun usernameIsNullOrEmpty() = username.isEmpty()

    /**
     * True only when the last known subscription list holds both the messages room and the
     * logged-in block room. A guest, whose `loggedInRoomID` is null, gets false.
     */
    private fun isSuccessfullyConnectedToChannels(): Boolean {
        return try {
            val channels = channelsID
            val messagesRoom = messagesRoomID
            val loggedInRoom = loggedInRoomID
            if (channels != null && messagesRoom != null && loggedInRoom != null) {
                channels.containsAll(listOf(messagesRoom, loggedInRoom))
            } else {
                false
            }
        } catch (exception: Exception) {
            false
        }
    }

    /**
     * Gives the user's name a color and asks the server for rooms where the user is blocked;
     * without a username it only logs.
     */
    private fun enableChatForUser() {
        if (usernameIsNullOrEmpty()) {
            Log.e(TAG, "Username not defined")
            return
        }
        addAndSetUsernameColor(username)
        fetchUserBlockedRooms()
    }

    /**
     * Draws a new random color for the user, overwrites any earlier one and returns it. It serves
     * both the local user and incoming authors seen for the first time.
     */
    private fun addAndSetUsernameColor(user: String): String {
        randomColor = Random()
        val randIndex: Int = randomColor!!.nextInt(ChatConstants.USER_COLORS.size)
        connectedUsers[user] = ChatConstants.USER_COLORS[randIndex]
        Log.i(TAG, "user $username - color ${ChatConstants.USER_COLORS[randIndex]}")
        return ChatConstants.USER_COLORS[randIndex]
    }

    /**
     * The username and blocklist are refreshed on every call, while the user id is taken, and the
     * chat enabled, only on the first. The focus flags are set through a Main-dispatcher launch,
     * so they change on the main thread after this call returns.
     */
    internal fun setUserProfile(userProfile: UserProfile?) {
        userProfile?.let {
            username = userProfile.chat.username
            blockedUserList = ArrayList(userProfile.bannedUsers.map { bannedUser -> bannedUser.id })
            changeUsernameIcon.setImageResource(R.drawable.user_profile_red)
            Log.d(TAG, "User id ${userProfile.id}")
            Log.d(TAG, "Blocked users $blockedUserList")

            CoroutineScope(Dispatchers.Main).launch {
                portratitMessageBox.isFocusableInTouchMode = true
                portratitMessageBox.isFocusable = true
            }

            if (loggedUserID == null) {
                loggedUserID = userProfile.id
                enableChatForUser()
            }
        }
    }

    /**
     * Appends the welcome text only while attached, with an empty id so taps ignore it and a zero
     * timestamp. `isHistoryBanner` marks the copy that separates history from live messages.
     */
    private fun addCustomMessage(isHistoryBanner: Boolean) {
        if (isAdded && context != null) {
            val text = requireContext().getString(R.string.video_chat_welcome_message)
            val author = "La Musica Team"
            val color = "#B20000"
            val id = ""
            val isShadowban = false
            val timestamp = 0L
            chatMessages.add(
                ChatMessage(
                    text,
                    author,
                    color,
                    id,
                    isShadowban,
                    timestamp,
                    isHistoryBanner
                )
            )
            refreshMessages()
        }
    }

    /**
     * Runs 600000 ms, which is 10 minutes, and ticks every second only to log. When it finishes it
     * pauses the chat subscriptions; one instance is reused by start and cancel.
     */
    private val backgroundChatCountTimer =
        object : CountDownTimer(600000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                Log.d(TAG, "BackgroundChatCountTimer running [$millisUntilFinished]")
            }

            override fun onFinish() {
                backgroundChatTimerIsRunning = false
                pauseSubscriptions()
            }
        }

    private fun isMiniplayerExpanded(): Boolean {
        return mainActivityViewModel.lamusicaPanelState.value == SlidingUpPanelLayout.PanelState.EXPANDED
    }

    /**
     * Starts the pause timer only when leaving with the panel expanded; for a collapsed panel, the
     * panel observer has already started it.
     */
    override fun onPause() {
        super.onPause()
        if (isMiniplayerExpanded()) {
            Log.d(TAG, "SlidingUpPanelLayout EXPANDED to pauseSubscriptions")
            startBackgroundChatCountTimer()
        }
    }

    /**
     * Does nothing before a PubNub client exists. It clears the chat, remembers the channels for
     * resumeSubscriptions, unsubscribes and closes the analytics session.
     */
    private fun pauseSubscriptions() {
        keyboardTriggerBehavior?.hideKeyboard()
        pubnub?.let {
            chatMessages.clear()
            previousSubscribedChannelsID = channelsID
            Log.d(TAG, "PubNub unsubscribeAll (channels: $previousSubscribedChannelsID)")
            it.unsubscribeAll()
            sendAnalyticsChatSession()
        }
    }

    /**
     * Cancels a running pause timer and resubscribes only when a pause recorded channels. Clearing
     * the record afterwards makes a second resume a no-op.
     */
    private fun resumeSubscriptions() {
        stopBackgroundChatCountTimer()
        pubnub?.let {
            previousSubscribedChannelsID?.let { channels ->
                Log.d(TAG, "PubNub subscribe again to channels: $channels")
                it.subscribe()
                    .channels(channels)
                    .withPresence()
                    .execute()
                previousSubscribedChannelsID = null
            }
        }
    }

    /**
     * Resumes the chat only when returning with the panel expanded, and syncs notification state
     * when the base class asks for it.
     */
    override fun onResume() {
        super.onResume()
        if (isMiniplayerExpanded()) {
            Log.d(TAG, "SlidingUpPanelLayout EXPANDED to resumeSubscriptions")
            resumeSubscriptions()
        }

        if (shouldCheckNotificationsEnabled) {
            updateNotificationPermission(areNotificationsEnabled())
        }
    }

    /**
     * `true` shows the miniplayer layout and lets the sliding panel take touches again; `false`
     * does the opposite.
     */
    private fun changeSlidingAndMiniplayerState(enable: Boolean) {
        miniplayerLayoutVisibility(enable)
        mainActivity.changeTouchStateOfSlidingPanel(enable)
        if (enable) {
            Log.d(TAG, "SlidingUpPanelLayout Touch enabled")
        } else {
            Log.d(TAG, "SlidingUpPanelLayout Touch disabled")
        }
    }

    /**
     * Puts the message count into the extras before stopChatSession resets it. With no running
     * session the event still goes out, with a duration of 0.
     */
    private fun sendAnalyticsChatSession() {
        AnalyticsManager.eventPropertiesExtras.putInt("totalMessagesSent", sentMessages)
        AnalyticsManager.eventPropertiesExtras.putFloat(
            "chatSessionDuration",
            stopChatSession()
        )
        AnalyticsManager.sendEvent(MixPanelEvent.ChatSessionEnd)
    }

    /**
     * Frees the banner so that configBanner builds a new one for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adView?.destroy()
        adView = null
        hasLoadedCompanionAd = false
    }

    /**
     * Gives panel touch back, stops the pause timer and livestream polling, tears down PubNub and
     * sends the final session event. It then hides the keyboard if some view still has focus.
     */
    override fun onDestroy() {
        super.onDestroy()
        changeSlidingAndMiniplayerState(true)

        backgroundChatCountTimer.cancel()
        fetchCoroutine?.cancel()
        pubnub?.let {
            it.unsubscribeAll()
            it.destroy()
        }
        sendAnalyticsChatSession()
        val inputMethodManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        requireActivity().currentFocus?.let { focusedView ->
            inputMethodManager.hideSoftInputFromWindow(
                focusedView.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    /**
     * Does nothing while the timer is already running, so repeated collapses do not restart the 10
     * minutes.
     */
    private fun startBackgroundChatCountTimer() {
        if (backgroundChatTimerIsRunning) {
            Log.d(TAG, "BackgroundChatCountTimer is already started")
            return
        }
        backgroundChatTimerIsRunning = true
        backgroundChatCountTimer.start()
        Log.d(TAG, "BackgroundChatCountTimer started")

    }

    /**
     * Does nothing when the timer is not running.
     */
    private fun stopBackgroundChatCountTimer() {
        if (!backgroundChatTimerIsRunning) {
            Log.d(TAG, "Unable to stop BackgroundChatCountTimer, it isn't running")
            return
        }
        backgroundChatTimerIsRunning = false
        backgroundChatCountTimer.cancel()
        Log.d(TAG, "BackgroundChatCountTimer stopped")
    }

    /**
     * The Chronometer only holds a start point on the elapsed-realtime clock for stopChatSession;
     * it is never added to the layout.
     */
    fun startChatSession() {
        try {
            AnalyticsManager.sendEvent(MixPanelEvent.ChatSessionStart)
            chatSessionTimer = Chronometer(context)
            chatSessionTimer?.apply {
                base = SystemClock.elapsedRealtime()
                start()
            }
        } catch (e: NullPointerException){
            e.printStackTrace()
        } catch (e: IllegalStateException){
            e.printStackTrace()
        }
    }

    /**
     * Returns the seconds since the session began and ends the session. A base of 1000000 read at
     * 1090500, for example, gives 90.5. It returns 0 when no session is running.
     */
    private fun stopChatSession(): Float {
        var elapsedSeconds: Float = 0f

        chatSessionTimer?.apply {
            stop()
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val diff = elapsedRealtime - base
            elapsedSeconds = diff / 1000F
            chatSessionTimer = null
            sentMessages = 0
        }

        return elapsedSeconds
    }

    /**
     * Drops messages from blocked ids, then trims the list by one oldest entry when it grows past
     * the cap; with a cap of 100, the 101st message removes index 0. A missing field or a detached
     * fragment throws, and the error is only logged.
     */
    private fun messageProcedure(messageData: JsonObject) {
        try {
            val chatMessage: ChatMessage = retrieveChatModel(messageData)
            if (blockedUserList.size > 0) {
                if (!blockedUserList.contains(chatMessage.id))
                    chatMessages.add(chatMessage)
            } else {
                chatMessages.add(chatMessage)
            }
            if (chatMessages.size > getString(R.string.chat_max_messages).toInt()) {
                chatMessages.removeAt(0)
            }
            Log.d(
                TAG,
                "Id: " + chatMessage.id
                        + " Username: " + chatMessage.username
                        + " Message: " + chatMessage.text
            )
            refreshMessages()
        } catch (exception: Exception) {
            exception.message?.let { Log.e(TAG, it) }
        }
    }

    /**
     * PubNub timetokens count 100-nanosecond units, so milliseconds times 10000 give the timetoken
     * of 24 hours ago; 1000 ms, for example, becomes 10000000. At most 20 messages are taken from
     * the messages room, and errors change nothing.
     */
    private fun fetchChatMessages() {
        Log.d(TAG, "PubNub fetchMessages to channels: $messagesRoomID")
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.HOUR, -24)
        val time = calendar.time
        val timeTenMillis = time.time * 10000

        pubnub!!.fetchMessages().channels(listOf(messagesRoomID)).end(timeTenMillis)
            .maximumPerChannel(20)
            .async { result, status ->
                if (!status.isError) {
                    val channels = result?.channels
                    if (!channels.isNullOrEmpty()) {
                        channels[messagesRoomID]?.let { historyMessages ->
                            chatMessages.clear()
                            for (fetchMessageItem in historyMessages) {
                                val messageData = fetchMessageItem.message.asJsonObject
                                messageProcedure(messageData)
                            }
                            addCustomMessage(true)
                            addCustomMessage(false)
                        }
                    } else {
                        // With no history, only the regular welcome is shown.
                        chatMessages.clear()
                        addCustomMessage(false)
                    }
                }
            }
    }

    /**
     * Records the room ids on every call but builds the client, listener and subscriptions only
     * the first time. Guests join under one fixed user id.
     */
    private fun connectChatAsGuest(roomId: String) {
        chatRoomID = roomId
        messagesRoomID = "messages.$roomId"
        if (pubnub == null) {
            pnConfiguration = PNConfiguration(UserId("lamusicaLurker")).apply {
                publishKey = "YOUR_PUBNUB_PUBLISH_KEY"
                subscribeKey = "YOUR_PUBNUB_SUBSCRIBE_KEY"
                // The app's setting lamusica.pubnub_origin ("host:port", plain HTTP) points the client elsewhere.
                System.getProperty("lamusica.pubnub_origin")?.let { origin = it; isSecure = false }
            }

            pubnub = PubNub(pnConfiguration!!)
            pubnub?.addListener(object : SubscribeCallback() {
                override fun status(pubnub: PubNub, status: PNStatus) {
                    // Runs for every status category, so the channel list stays current for the
                    // connection check.
                    channelsID = pubnub.getSubscribedChannels()
                    Log.d(TAG, "PubNub connected to channels: $channelsID")

                    Log.d(
                        TAG,
                        "PubNub status: " + status.category + " - uuid: " + status.uuid
                    )

                    when (status.category) {
                        PNStatusCategory.PNConnectedCategory, PNStatusCategory.PNReconnectedCategory -> {
                            // A callback that arrives after the fragment is detached is ignored.
                            if (!isAdded || context == null) return
                            // A reconnect keeps the running session; only a missing one is
                            // started.
                            if (chatSessionTimer == null)
                                startChatSession()
                            if (isMiniplayerExpanded()) {
                                // PubNub callbacks run off the main thread, so the toast is posted
                                // to the main looper, and only when the chat is on screen.
                                Handler(Looper.getMainLooper()).post {
                                    context?.let { context ->
                                        Toast.makeText(
                                            context,
                                            (context.getString(R.string.video_chat_connected) + " " + chatRoomID),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }
                            fetchChatMessages()
                        }
                        else -> {}
                    }
                }

                override fun message(pubnub: PubNub, result: PNMessageResult) {
                    Log.d(TAG, "PubNub message channel: " + result.channel + " - data: " + result.message.asJsonObject)

                    // Routes by channel. A room id that is still null matches no channel.
                    when (result.channel) {
                        loggedInRoomID -> {
                            try {
                                val dataObject = result.message.asJsonObject
                                val blockMessage: BlockMessage = retrieveBlockMessageModel(dataObject)
                                // Only block or unblock messages for this room, or for "all",
                                // change the blocked state; other types are ignored.
                                when (blockMessage.type) {
                                    "blocked" -> {
                                        if (checkBlockedRoom(blockMessage.room))
                                            changeBlockStatus(true)
                                    }
                                    "unblocked" -> {
                                        if (checkBlockedRoom(blockMessage.room))
                                            changeBlockStatus(false)
                                    }
                                    else -> {}
                                }
                            } catch (exception: Exception) {
                                exception.message?.let { Log.e(TAG, it) }
                            }
                        }
                        messagesRoomID -> {
                            val dataObject = result.message.asJsonObject
                            messageProcedure(dataObject)
                        }
                        contestRoomID -> {
                            val contestString = result.message.asJsonObject
                            val gson = Gson()
                            try {
                                val chatContest: ChatContest? =
                                    gson.fromJson(contestString, ChatContest::class.java)
                                // A parsed contest is passed to connectChatAsGuestMessage inside
                                // lifecycleScope, so the work is cancelled when the fragment is
                                // destroyed.
                                if (chatContest != null) {
                                    lifecycleScope.launch {
                                        connectChatAsGuestMessage(this@StationChatPlayerFragment, chatContest)
                                    }
                                }
                            } catch (exception: JSONException) {
                                exception.printStackTrace()
                                // On a JSONException, the contest of the current station is
                                // reloaded from the server instead.
                                radiosViewModel.let {
                                    it.currentStation.value?.run {
                                        it.getContest(
                                            this.id,
                                            DateFormat.ISODateTZ
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                override fun presence(pubnub: PubNub, pnPresenceEventResult: PNPresenceEventResult) {}

                override fun channel(
                    pubnub: PubNub,
                    pnChannelMetadataResult: PNChannelMetadataResult
                ) {
                }

                override fun uuid(pubnub: PubNub, pnUUIDMetadataResult: PNUUIDMetadataResult) {}

                override fun membership(
                    pubnub: PubNub,
                    pnMembershipResult: PNMembershipResult
                ) {
                }

                override fun file(pubnub: PubNub, result: PNFileEventResult) {}

                override fun signal(pubnub: PubNub, result: PNSignalResult) {}

                override fun messageAction(pubnub: PubNub, result: PNMessageActionResult) {}
            })

            // Subscribes to the messages room and the contest room; PubNub then reports the
            // connection through the status callback above.
            pubnub?.let {
                it.subscribe()
                    .channels(listOf(messagesRoomID))
                    .withPresence()
                    .execute()
                it.subscribe()
                    .channels(listOf(contestRoomID))
                    .withPresence()
                    .execute()
            }

            // Runs once, together with the client setup, so only one profile observer is added.
            initUserProfileObserver()
        }
    }

    /**
     * Builds the block room from the user id and subscribes to it. Its block messages can then
     * reach changeBlockStatus, and the connection check can pass.
     */
    internal fun changeChatAsLoggedIn() {
        loggedInRoomID = "user.blockGlobal.$loggedUserID"
        pnConfiguration?.uuid = loggedUserID
        pubnub?.let {
            it.subscribe()
                .channels(listOf(loggedInRoomID))
                .withPresence()
                .execute()
            Log.i(TAG, "Connecting to: $loggedInRoomID")
        }
    }

    /**
     * Observes with the activity as owner, so updates keep arriving while this fragment's view is
     * gone. Profiles that still need completing are skipped; updateUser asks the activity for
     * fresh data.
     */
    private fun initUserProfileObserver() {
        navigationViewModel.userProfile.observe(mainActivity) { user ->
            if (!shouldRequestCompleteAuth())
                setUserProfile(user)
        }
        Log.d(TAG, "Updating banned users")
        mainActivity.updateUser()
    }

    /**
     * Reuses the author's cached color, or assigns one. The timestamp is the local time of receipt
     * in seconds, not the sender's. A missing field throws to messageProcedure.
     */
    private fun retrieveChatModel(data: JsonObject): ChatMessage {
        val userColor: String = if (connectedUsers.containsKey(data["username"].asString)) {
            connectedUsers[data["username"].asString]!!
        } else {
            addAndSetUsernameColor(data["username"].asString)
        }
        val formatNumber =
            ((System.currentTimeMillis() / 1000))
        val chatMessage =
            ChatMessage(
                data["text"].asString, data["username"]
                    .asString, userColor, data["id"].asString, false,
                formatNumber
            )
        return chatMessage
    }

    /**
     * Throws when "type" or "room" is missing, which the caller catches and logs.
     */
    private fun retrieveBlockMessageModel(data: JsonObject): BlockMessage {
        return BlockMessage(data["type"].asString, data["room"].asString)
    }

    /**
     * Adds the message to the local list only, marked as shadow-banned, so only this device sees
     * it. The color is empty when the user has none yet, and the list is capped like incoming
     * messages.
     */
    private fun shadowBanMessage(text: String) {
        val usernameColor = if (connectedUsers.containsKey(username)) {
            connectedUsers[username]!!
        } else {
            ""
        }

        val time: Long = (System.currentTimeMillis() / 1000)
        val chatMessage =
            ChatMessage(text, username, usernameColor, loggedUserID!!, true, time)
        chatMessages.add(chatMessage)

        if (chatMessages.size > getString(R.string.chat_max_messages).toInt()) {
            chatMessages.removeAt(0)
        }

        refreshMessages()
    }

    /**
     * Lowercases both sides and checks for substrings, so a banned "WORLD" matches "hello world".
     * An entry that cannot be read is printed and skipped.
     */
    private fun containsBannedPhrases(phrase: String): Boolean {
        val length = bannedPhrases.length()
        for (index in 0 until length) {
            try {
                if (phrase.lowercase(Locale.getDefault())
                        .contains(bannedPhrases.getString(index).lowercase(Locale.getDefault()))
                ) {
                    Log.d("BannedPhrases", "BANNED")
                    return true
                } else {
                    Log.d(
                        "BannedPhrases",
                        phrase + " free of " + bannedPhrases.getString(index)
                    )
                }
            } catch (exception: JSONException) {
                exception.printStackTrace()
            }
        }
        return false
    }

    /**
     * Compares the gap in seconds with `maxTotalMessagesPerPeriod` and counts quick sends. With a
     * value of 5, sends 2 s apart push the counter to 2, 3, 4, 5, 6, and the sixth quick send is
     * blocked with a toast. A gap of 5 s or more resets the counter to 1.
     */
    private fun hasReachedConsecutiveMessagesLimit(): Boolean {
        val timeBetweenMessages = (System.currentTimeMillis() / 1000) - lastMessageTime
        if (timeBetweenMessages < maxTotalMessagesPerPeriod) {
            consecutiveMessagesCounter++
        } else {
            consecutiveMessagesCounter = 1
            return false
        }

        if (consecutiveMessagesCounter > maxTotalMessagesPerPeriod) {
            Toast.makeText(
                context,
                getString(R.string.consecutives_chat_messages),
                Toast.LENGTH_LONG
            ).show()
            return true
        }

        return false
    }

    /**
     * The same text as before increments the count, while new text resets it and cancels the
     * window timer. With a maximum of 2, the third identical send gives 3 > 2, is blocked, and
     * starts the timer that later resets the count.
     */
    private fun hasReachedMaxRepetitionAllowed(editText: EditText): Boolean {
        if (editText.text.toString() == lastMessage)
            repetitionCounter++
        else {
            repetitionCounter = 1
            floodControlCountTimer?.cancel()
        }

        if (repetitionCounter > maxAmountRepeatedMessages) {
            floodControlCountTimer?.start()
            return true
        }

        return false
    }

    /**
     * True when this user id was reported earlier in this fragment's life.
     */
    private fun hasPreviouslyReportedInSession(userId: String): Boolean {
        return reportedUserList.contains(userId)
    }

    /**
     * Asynchronous; the body is parsed on an OkHttp thread and handled on the main thread.
     * Failures are only printed, leaving the user unblocked locally.
     */
    private fun fetchUserBlockedRooms() {
        val request = Request.Builder().url(CHAT_API_URL + "users/blocked/" + loggedUserID).build()
        Log.d(TAG, "Requesting userBlockedRooms " + request.url)
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    try {
                        val responseJson = JSONObject(response.body!!.string())
                        CoroutineScope(Dispatchers.Main).launch {
                            handleUserBlockedRoomsResponse(
                                rObject = responseJson,
                                fragment = this@StationChatPlayerFragment
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * An admin id from the station config is used as is; otherwise the chat API is asked, and the
     * answer is applied on the main thread.
     */
    private fun fetchChatAdminId(adminId: String) {
        if (adminId.isNotEmpty()) {
            chatAdminID = adminId
            return
        }
        val request = Request.Builder().url(CHAT_API_URL + "users/admin").build()
        Log.d(TAG, "Requesting chatAdminID " + request.url)
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    try {
                        val responseJson = JSONObject(response.body!!.string())
                        CoroutineScope(Dispatchers.Main).launch {
                            handleChatAdminIdResponse(
                                rObject = responseJson,
                                fragment = this@StationChatPlayerFragment
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * The adapter gets a copy of the list with the redraw, on the main thread: the list itself
     * changes on PubNub's threads, which the list view must not see between two redraws.
     */
    private fun refreshMessages() {
        CoroutineScope(Dispatchers.Main).launch {
            chatMessagesAdapter?.let {
                it.chatMessages = ArrayList(chatMessages)
                it.notifyDataSetChanged()
            }
        }
    }

    /**
     * Dispatches by view identity after the base class has handled the click.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when(view) {
            portraitContest -> checkNotificationsPermission()
            toLivestreamIcon -> {
                // Plays the current livestream with media extras marking it as a livestream that
                // is not resumed.
                radiosViewModel.hasLivestreamNow.value?.let {
                    val bundle = Bundle().apply {
                        putString("com.raltalin.lamusica.MEDIA_ID", it)
                        putString("com.raltalin.lamusica.MEDIA_TYPE", "livestream")
                        putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
                    }
                    mainActivity.playFromMediaId(it, bundle, true, SourceType.RADIO)
                }
            }
            changeUsernameIcon -> {
                showUserProfileAuth(onlyShowUsername = true)
            }
            // Asks for RECORD_AUDIO; the answer comes back through the permission callback under
            // request code 200.
            voicenoteIcon -> {
                PermissionUtil.request(
                    this,
                    requireContext(),
                    "android.permission.RECORD_AUDIO",
                    200
                )
            }
            disableChatIcon -> mainActivity.collapseMiniplayer()
            portraitSendMessage -> sendMessage(portratitMessageBox)
            // Tapping the box opens the profile or auth flow only while the profile is incomplete.
            portratitMessageBox -> if (shouldRequestCompleteAuth()) { showUserProfileAuth() }
            coverPlaceholder -> if (isKeyboardOpen) { keyboardTriggerBehavior?.hideKeyboard() }
        }
    }

    /**
     * Checks the connection, builds the payload, asks for a complete profile if needed, and runs
     * the moderation checks; text passing all of them is published. Any exception shows a failure
     * toast.
     */
    private fun sendMessage(view: EditText) {
        if (!isSuccessfullyConnectedToChannels()) {
            showFailedDialog()
            return
        }

        val message = view.text.toString().trim()
        val messageObject = JsonObject()
        try {
            messageObject.addProperty("username", username)
            messageObject.addProperty("id", loggedUserID)
            messageObject.addProperty("text", message)

            if (shouldRequestCompleteAuth()){
                showUserProfileAuth()
                return
            }

            // Kotlin's `or` on Booleans is not short-circuit, so all four checks run and update
            // their counters even when an earlier one already triggered.
            val shadowban = isBlockedUser or
                    containsBannedPhrases(message) or
                    hasReachedConsecutiveMessagesLimit() or
                    hasReachedMaxRepetitionAllowed(view)

            // Empty input publishes nothing and leaves the box as is, though the checks above have
            // already counted it.
            if (message.isNotEmpty()) {
                if (!shadowban) {
                    sendEntry(messageObject)
                } else {
                    shadowBanMessage(message)
                }

                // Updated for shadow-banned messages too, so the repeat and speed checks also see
                // them.
                lastMessage = message
                lastMessageTime = (System.currentTimeMillis() / 1000)
                view.setText("")
                keyboardTriggerBehavior?.hideKeyboard()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(
                context,
                "Unfortunately Your Message Couldn't be sent",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Publishes only with a client and a messages room; `sentMessages` grows only when PubNub
     * confirms with a result.
     */
    private fun sendEntry(entry: JsonObject) {

        if (pubnub != null) {
            val channel = messagesRoomID
            if (!channel.isNullOrEmpty()) {
                pubnub!!.publish()
                    .channel(channel)
                    .message(entry)
                    .async { result, status ->
                        if (status.isError) {
                            Log.e(
                                TAG,
                                "Sent message failed - " + status.errorData.information
                            )
                        } else if (result != null) {
                            sentMessages++
                            Log.d(
                                TAG,
                                "Sent message successfully - Timetoken " + result.timetoken
                            )
                        }
                    }
            }
        }

    }

    /**
     * True without a profile, or with no chat username, no gender, or a birth year of 0. Unlike
     * mustCompleteProfile, it also checks the date of birth.
     */
    private fun shouldRequestCompleteAuth(): Boolean {
        val userProfile = mainActivity.userProfile ?: return true
        val chatUsername = userProfile.chat?.username ?: return true
        val gender = userProfile.gender ?: return true
        return chatUsername.isEmpty() || userProfile.dateOfBirth.year == 0 || gender.isEmpty()
    }

    /**
     * Allows any orientation while the profile dialog is open for a known user; otherwise opens
     * the sign-in dialog, whose profile is applied on success. Failure is ignored.
     */
    private fun showUserProfileAuth(onlyShowUsername: Boolean = false) {
        mainActivity.apply {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            if (userProfile != null) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                showBottomProfileDialog(onlyShowUsername)
            } else {
                showBottomUserAuthDialog(object : UserAuthCallback {
                    override fun onComplete(userProfile: UserProfile) {
                        super.onComplete(userProfile)
                        this@StationChatPlayerFragment.setUserProfile(userProfile)
                    }

                    override fun onFailure() {

                    }
                })
            }
        }
    }

    /**
     * "all" counts as a match for every room.
     */
    internal fun checkBlockedRoom(blockedRoom: String?): Boolean {
        return blockedRoom == chatRoomID || blockedRoom == "all"
    }

    /**
     * Only changes the flag; what it does takes effect at the next send.
     */
    internal fun changeBlockStatus(blocked: Boolean) {
        Log.d(TAG, "User ${if (blocked) "blocked" else "unblocked"} globally")
        isBlockedUser = blocked
    }

    override fun onMiniplayerClicked() {
        super.onMiniplayerClicked()
        mainActivity.checkStationFragment()
    }

    /**
     * A null URL only runs the base class behavior. Otherwise the URL is stored for clicks,
     * loaded, and shown in place of the cover.
     */
    override fun showWebAdView(webAdUrl: String?) {
        super.showWebAdView(webAdUrl)
        webAdUrl?.let {
            Log.d(TAG, "showWebAdView: $webAdUrl")
            this.webAdUrl = it
            webViewAd.loadUrl(it)
            coverPlaceholder.visibility = GONE
            webViewAdsContainer.visibility = VISIBLE
        }
    }

    /**
     * Puts the cover back and hides the web ad; the WebView keeps its page.
     */
    override fun hideWebAdView() {
        super.hideWebAdView()
        coverPlaceholder.visibility = VISIBLE
        webViewAdsContainer.visibility = GONE
    }

    /**
     * Opens the last loaded ad URL outside the app.
     */
    private val adClickListener = View.OnClickListener {
        when(it) {
            webViewAd -> openExternalBrowser(webAdUrl)
        }
    }

    /**
     * Ignores durations that arrive while the fragment is not added.
     */
    override fun setTrackDuration(duration: Long) {
        super.setTrackDuration(duration)
        if (isAdded) {
            trackDuration = duration
        }
    }

    /**
     * Only beforeTextChanged acts: it saves the box text before each edit.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
        }

        override fun beforeTextChanged(
            p0: CharSequence?,
            p1: Int,
            p2: Int,
            p3: Int
        ) {
            currentMessage = portratitMessageBox.text.toString()
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

    }

    /**
     * Posted to the main looper so callers on any thread can toggle it. The animation restarts
     * only when stopped, and rests at frame 240 when stopped.
     */
    override fun toggleRecordingAnimation(isRecording: Boolean) {
        super.toggleRecordingAnimation(isRecording)
        Handler(Looper.getMainLooper()).post {
            if (isRecording) {
                if (!recordingAnimation.isAnimating) {
                    recordingAnimation.playAnimation()
                }
            } else {
                if (recordingAnimation.isAnimating) {
                    recordingAnimation.cancelAnimation()
                    recordingAnimation.frame = 240
                }
            }
        }
    }

    /**
     * Adds the user's name, id, and available contact fields to the contest bundle and opens the
     * contest form with it. Keys from earlier calls stay in place when a field is now missing.
     */
    internal fun showContestForm() {
        stationContestBundle.apply {
            putString("username", username)
            putString("user_id", loggedUserID)
            mainActivity.firebaseUser?.let {
                // The display name is split on spaces and only its first two words are used. For
                // example, "Ana Maria Lopez" gives firstname "Ana" and lastname "Maria". A
                // one-word name, or none, produces no pair, so neither key is set.
                it.displayName?.split(" ")?.zipWithNext()?.firstOrNull()?.let { nameParts ->
                    val firstname = if (nameParts.first.isNotEmpty()) nameParts.first else null
                    val lastname = if (nameParts.second.isNotEmpty()) nameParts.second else null
                    firstname?.let { name -> putString("firstname", name) }
                    lastname?.let { lastname -> putString("lastname", lastname) }
                }
                // Empty phone numbers and emails are not put in the bundle.
                it.phoneNumber?.let { phone ->
                    phone.takeIf { phone.isNotEmpty() }?.let { number -> putString("phone", number) }
                }
                it.email?.let { email ->
                    email.takeIf { email.isNotEmpty() }?.let { address -> putString("email", address) }
                }
            }
        }

        val dialog = BottomContestFormDialog().apply {
            arguments = stationContestBundle
        }

        dialog.show(mainActivity.supportFragmentManager, "BottomContestFormDialog")
    }

    /**
     * Requests the notification permission when notifications are disabled,
     * otherwise continues with the user profile check.
     */
    fun checkNotificationsPermission() {
        if (!areNotificationsEnabled())
            PermissionUtil.request(
                this,
                requireContext(),
                "android.permission.POST_NOTIFICATIONS",
                2045
            )
        else {
            checkUserProfile()
        }
    }

    /**
     * Reads the contest and play ids from the bundle; `getInt` gives 0 when no play was stored. A
     * signed-in user with no token stops here; otherwise an incomplete profile gets the completion
     * dialog, and a complete one goes to the participation check. Without a profile, sign-in comes
     * first, and CheckUserProfileOnComplete continues afterwards.
     */
    override fun checkUserProfile() {
        super.checkUserProfile()
        val contestId = stationContestBundle.getString("contest_id")
        val playsId = stationContestBundle.getInt("plays_id")
        val userProfile = mainActivity.userProfile
        if (userProfile != null) {
            mainActivity.getIdToken { idToken ->
                if (idToken.isNullOrEmpty()) return@getIdToken
                if (mustCompleteProfile(userProfile)) {
                    requestCompleteProfileDialog(
                        idToken = idToken,
                        userProfile = userProfile,
                        supportFragmentManager = mainActivity.supportFragmentManager,
                        contestId = contestId!!,
                        playsId = playsId
                    )
                }
                else {
                    checkHasParticipated(idToken, contestId!!, playsId)
                }
            }
        }
        else {
            mainActivity.showBottomUserAuthDialog(object : UserAuthCallback {
                override fun onComplete(user: UserProfile) {
                    super.onComplete(user)
                    setUserProfile(user)
                    mainActivity.getIdToken(
                        CheckUserProfileOnComplete(
                            fragment = this@StationChatPlayerFragment,
                            userProfile = user,
                            activity = mainActivity,
                            contestId = contestId,
                            playsId = playsId
                        )
                    )
                }

                override fun onFailure() {

                }
            })
        }
    }

    /**
     * Requires only a chat username and a gender, unlike shouldRequestCompleteAuth.
     */
    internal fun mustCompleteProfile(userProfile: UserProfile): Boolean {
        return userProfile.chat.username.isEmpty() ||
                userProfile.gender.isEmpty()
    }

    /**
     * The positive button opens the profile editor with the contest ids; Cancel only closes the
     * dialog.
     */
    internal fun requestCompleteProfileDialog(
        idToken: String,
        userProfile: UserProfile,
        supportFragmentManager: FragmentManager,
        contestId: String,
        playsId: Int
        ) {
        AlertDialog.Builder(requireContext())
            .setTitle(resources.getString(R.string.complete_profile_title))
            .setMessage(resources.getString(R.string.complete_profile_title))
            .setPositiveButton(resources.getString(R.string.edit_profile)) { _, _ ->
                showEditProfileDialog(idToken, userProfile, supportFragmentManager, contestId, playsId)
            }
            .setNegativeButton("Cancel", null)
            .create()
            .show()
    }

    /**
     * Once the profile edit completes, the participation check runs with the same token and ids.
     */
    private fun showEditProfileDialog(
        idToken: String,
        userProfile: UserProfile,
        supportFragmentManager: FragmentManager,
        contestId: String,
        playsId: Int
    ) {
        EditProfileDialogFragment(
            idToken,
            userProfile,
            object : AuthCallback {
                override fun onTaskComplete() {
                    super.onTaskComplete()
                    checkHasParticipated(idToken, contestId, playsId)
                }
            }
        ).show(supportFragmentManager, "EditProfileDialogFragment")
    }

    private fun areNotificationsEnabled(): Boolean {
        return NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
    }

    /**
     * Runs requestParticipation on the main dispatcher in its own scope, which is not tied to this
     * fragment's lifecycle.
     */
    fun checkHasParticipated(idToken: String, contestId: String, playsId: Int) {
        CoroutineScope(Dispatchers.Main).launch {
            requestParticipation(
                idToken = idToken,
                contestId = contestId,
                playsId = playsId,
            )
        }
    }

    /**
     * Shows the participation dialog with the same contest bundle.
     */
    internal fun showHasAlreadyParticipatedDialog() {
        HasParticipatedDialog().apply {
            arguments = stationContestBundle
        }.show(requireActivity().supportFragmentManager, TAG)
    }

    /**
     * Keeps OneSignal push, the stored preference and the analytics super property in line with
     * the system notification setting.
     */
    private fun updateNotificationPermission(isEnabled: Boolean) {
        OneSignal.disablePush(!isEnabled)
        storage.setBooleanPreference("post_notifications_permission_granted", isEnabled)
        AnalyticsManager.registerSuperProperties(
            mapOf(MixPanelSuperProperties.pushNotification to isEnabled)
        )
    }

    companion object {

        /**
         * Log tag, also used as the tag of the participation dialog.
         */
        const val TAG = "StationChatPlayer"

        /**
         * Station chat BACKSTACK
         */
        const val BACKSTACK_TAG = "chatRadioPlayer"

        /**
         * Takes no arguments; the fragment gets its content from the shared view models.
         */
        fun newInstance() =
            StationChatPlayerFragment()
    }
}
