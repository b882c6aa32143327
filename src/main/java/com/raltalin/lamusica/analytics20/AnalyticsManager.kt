/*
 * Collects the app's analytics in one singleton that sends events to Mixpanel and copies session
 * events to Firebase Analytics. Callers first call initializeFirebaseAnalytics to store the
 * context. Before calling sendEvent or logEvent, they put event values in the shared
 * eventPropertiesExtras bundle and set the current ContentBase; those methods read that state to
 * build a JSONObject, track and flush it, then log it. startSession opens a timed session and
 * sends its Start event; pauseTimer and resumeTimer add up played time, and the matching End event
 * in sendEvent calls stopSession, which fills duration. Podcast episodes seen since the last
 * podcast or playlist End event are counted in trackList.
 */
package com.raltalin.lamusica.analytics20

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.widget.Chronometer
import com.google.firebase.analytics.FirebaseAnalytics
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.raltalin.lamusica.model20.ContentBase
import com.raltalin.lamusica.model20.PodcastEpisodeSession
import com.raltalin.lamusica.model20.PodcastEpisodeV2
import com.raltalin.lamusica.util20.UserPropertiesUtil
import com.raltalin.lamusica.util20.VariantSelector
import kotlin.math.roundToInt
import org.json.JSONException
import org.json.JSONObject

object AnalyticsManager {

    /**
     * These strings are property names in the JSON sent to Mixpanel and keys in
     * eventPropertiesExtras; CHROMECAST_ACTION and ACTION share the value "action", so both write
     * the same property.
     */
    const val TAG = "AnalyticsManager"
    const val ACTION = "action"
    const val ID = "id"
    const val TITLE = "title"
    const val TYPE = "type"
    const val TEMP_ID = "temporalId"
    const val TEMP_TITLE = "temporalTitle"
    const val TEMP_EP_ID = "temporalEpisodeId"
    const val TEMP_EP_TITLE = "temporalEpisodeTitle"
    const val RESOURCE_ID = "resourceId"
    const val RESOURCE_TYPE = "resourceType"
    const val RESOURCE_TITLE = "resourceTitle"
    const val CHART_ID = "chartId"
    const val CHART_TITLE = "chartTitle"
    const val FROM_STATION_TITLE = "fromStationTitle"
    const val TO_STATION_TITLE = "toStationTitle"
    const val ORIGIN_TYPE = "originType"
    const val TRACK_TITLE = "trackTitle"
    const val TRACK_ID = "trackId"
    const val CHAT_SESSION_DURATION = "chatSessionDuration"
    const val PODCAST_ID = "podcastId"
    const val ARTIST = "artist"
    const val SOURCE = "source"
    const val CALL_SIGN = "callSign"
    const val PODCAST_TITLE = "podcastTitle"
    const val MOMENT_LENGHT = "momentLength"
    const val COMPLETION_PERCENTAGE = "completionPercentage"
    const val TOTAL_MOMENTS_WATCHED = "totalMomentsWatched"
    const val TOTAL_MESSAGES_SENT = "totalMessagesSent"
    const val TOTAL_MOMENTS_SKIPPED = "totalMomentsSkipped"
    const val PERCENT_COMPLETE = "percentComplete"
    const val SKIPPED_AT_SECOND = "skippedAtSecond"
    const val SKIPPED = "skipped"
    const val TOTAL_TRACKS_COMPLETED = "totalTracksCompleted"
    const val TOTAL_EPISODES_COMPLETED = "totalEpisodesCompleted"
    const val FORMAT = "format"
    const val PLAYLIST_TITLE = "playlistTitle"
    const val PLAYLIST_ID = "playlistId"
    const val DOWNVOTE = "downvote"
    const val SENT_FEEDBACK_EMAIL = "sentFeedbackEmail"
    const val LEFT_APP_STORE_REVIEW = "leftAppStoreReview"
    const val SUBMITTED_CONTACT_FORM = "submittedContactForm"
    const val CHART_TRACK_TITLE = "chartTrackTitle"
    const val CHART_TRACK_ID = "chartTrackId"
    const val SHOW_TITLE = "showTitle"
    const val QUERY = "query"
    const val CONTENT_TITLE = "contentTitle"
    const val CONTENT_TYPE = "contentType"
    const val VOICE_NOTE = "voicenote"
    const val CONTENT_ID = "contentID"
    const val CATEGORY_ID = "categoryID"
    const val HOME_SECTION = "home"
    const val BROWSER = "browser"
    const val EXTERNAL_BROWSER = "external-browser"
    const val CAMPAIGN_NAME = "campaignName"
    const val CLICK_THROUGH = "clickthrough"
    const val CHROMECAST_ACTION = "action"
    const val DID_USE_CHROMECAST = "didUseChromecast"
    const val RADIO_SECTION = "radio"
    const val SECTION = "section"
    const val NOTIFICATION_TITLE = "notificationTitle"
    const val NOTIFICATION_TYPE = "notificationType"
    const val UNIT_TITLE = "unitTitle"
    const val DURATION = "duration"
    const val ANDROID = "android"
    const val BUFFER_ATTEMPTS = "bufferAttempts"
    const val BUFFER_TIME = "bufferTime"
    const val PATH = "path"
    const val SHARE = "share"
    const val ORIENTATION = "orientation"
    const val LENGHT = "length"
    const val UPVOTE = "upvote"
    const val WATCHED = "watched"
    const val IMPRESSION = "impression"
    const val SKIP = "skip"
    private const val STREAM_TYPE_AUDIO = "audio"
    private const val STREAM_TYPE_VIDEO = "video"

    /**
     * The Start event of the session now open, set by startSession and cleared by every End event
     * that sendEvent handles with stopSession; isRunningLivestreamSession compares against it.
     */
    private var mixPanelSession: MixPanelEvent? = null
    /**
     * Set only by initializeFirebaseAnalytics. sendEvent and logEvent dereference it with !!, so
     * they throw if called before that method; startSession instead returns without doing
     * anything.
     */
    private var context: Context? = null
    private var currentEpisodeSession: PodcastEpisodeSession? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Timer for the open session; only its base value is read, as a start point for
     * elapsedRealtime differences.
     */
    private var sessionTimer: Chronometer? = null
    /**
     * Length of the last stopped session in seconds, written by stopSession and exposed rounded
     * through duration.
     */
    private var sessionDuration = 0f
    /**
     * Seconds of play added up at each pauseTimer call since the session started or was last
     * stopped, not the time spent paused.
     */
    private var pausedTime = 0f
    private var contentBase: ContentBase? = null
    private var onHoldContentBase: ContentBase? = null
    /**
     * Shared values that callers fill before an event. Keys stay until removed, so a value set for
     * one event can be read by a later one; only the share branches of sendEvent remove keys.
     */
    val eventPropertiesExtras: Bundle = Bundle()
    var  parallaxCampaignName: String = ""
    var  parallaxLocation: String = "International DMA"
    private var isSessionActive = false
    private var isPaused = false
    /**
     * Distinct episode ids passed to setPodcastSessionData since the last PodcastSessionEnd or
     * PlaylistSessionEnd, which both report its size and clear it.
     */
    val trackList = mutableListOf<String>()
    /**
     * Id of the podcast whose session startPodcastSession opened; stopSession resets it to an
     * empty string, so the same podcast can start a new session after any End event.
     */
    var currentSessionId = ""
        private set


    /**
     * Example: a stopped session of 49.6 seconds reads as 50; before any session has stopped it
     * reads 0.
     */
    val duration: Int
        get() = sessionDuration.roundToInt()

    fun getIsSessionActive(): Boolean = isSessionActive

    fun getIsPaused(): Boolean = isPaused

    fun initializeFirebaseAnalytics(context: Context) {
        this.context = context
        // The "Validation" event sent right after getting the instance carries a single
        // "Integration" = "OK" parameter, so Firebase receives something as soon as analytics is
        // set up.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val bundle = Bundle().apply {
            putString("Integration", "OK")
        }
        firebaseAnalytics?.logEvent("Validation", bundle)
    }

    fun setContentBase(contentBase: ContentBase) {
        this.contentBase = contentBase
    }

    fun getContentBase(): ContentBase? {
        return contentBase
    }

    /**
     * Keeps the current ContentBase so resumeContentBase can restore it after another item has
     * been set; if contentBase is null, any earlier saved item is kept.
     */
    fun onHoldContentBase() {
        contentBase?.apply { onHoldContentBase = this }
    }

    /**
     * Does nothing if nothing was ever put on hold; the saved item stays saved, so it can be
     * restored more than once.
     */
    fun resumeContentBase() {
        onHoldContentBase?.apply { contentBase = this }
    }

    /**
     * Starts a timed record of the episode now playing, then sends EpisodeAction only the first
     * time this episode id is seen since trackList was last cleared.
     */
    fun setPodcastSessionData(
        isAudio: Boolean, podcastEpisode: PodcastEpisodeV2
    ) {
        val podcastEpisodeId = podcastEpisode.id
        val podcastEpisodeTitle = podcastEpisode.title
        val streamType = if (isAudio) STREAM_TYPE_AUDIO else STREAM_TYPE_VIDEO

        // currentEpisodeSession must be set before addPodcastEpisodeToList, because the
        // EpisodeAction branch of sendEvent reads its id, title and format.
        currentEpisodeSession = PodcastEpisodeSession(
            podcastEpisodeId, podcastEpisodeTitle, streamType, Chronometer(context).apply {
                base = SystemClock.elapsedRealtime()
                start()
            }
        )
        addPodcastEpisodeToList(podcastEpisode.id) {
            sendEvent(MixPanelEvent.EpisodeAction)
        }
    }

    /** FirebaseAnalytics **/

    private fun reportFirebaseAnalytics(
        eventType: String,
        eventProperties: JSONObject
    ) {
        // Without initializeFirebaseAnalytics nothing is sent to Firebase, though sendEvent and
        // logEvent still track with Mixpanel.
        val instance = firebaseAnalytics ?: return

        val eventPropertiesKey = eventProperties.keys()
        // A new local bundle that shadows the shared eventPropertiesExtras field, so the shared
        // values are not changed here.
        val eventPropertiesExtras = Bundle()
        //Log section
        Log.d(TAG, "*********--FIREBASE ANALYTICS--*********")
        Log.d(TAG, "$eventType: $eventProperties")
        //Log section
        while (eventPropertiesKey.hasNext()) {
            try {
                val key = eventPropertiesKey.next()
                eventPropertiesExtras.putString(key, eventProperties.getString(key))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        instance.logEvent(eventType, eventPropertiesExtras)
    }

    /**
     * With the default true, the result adds the play time stored by pauseTimer to the time since
     * the last start or resume. Example: play 30 s, pause, resume, play 20 s, stop gives 30 + 20 =
     * 50. If stopped while paused, only the stored 30 counts. With false, only the time since the
     * last start or resume is used, here 20.
     */
    private fun stopSession(includePauseTime: Boolean = true) {
        sessionTimer?.let {
            sessionDuration =
                if (!includePauseTime) (SystemClock.elapsedRealtime() - it.base) / 1000f
                else if (isPaused) pausedTime else pausedTime + ((SystemClock.elapsedRealtime() - it.base) / 1000f)
        }
        // Clears the pause state and the podcast id so the next session starts from zero;
        // sessionTimer is kept, and if it is null, sessionDuration keeps its old value.
        pausedTime = 0f
        isSessionActive = false
        isPaused = false
        currentSessionId = ""
    }

    /**
     * Sets mixPanelSession and restarts the timer before sending, so the Start branch of sendEvent
     * sees the new session. pausedTime is not cleared here; that happens only in stopSession.
     */
    fun startSession(event: MixPanelEvent) {
        if (context == null) return
        mixPanelSession = event
        sessionTimer = Chronometer(context).apply {
            base = SystemClock.elapsedRealtime()
            start()
        }
        isSessionActive = true
        sendEvent(event)
    }

    /**
     * Adds the seconds since the last start or resume to pausedTime. Calling it twice without
     * resumeTimer counts the same span twice.
     */
    fun pauseTimer(){
        sessionTimer?.apply {
            pausedTime += ((SystemClock.elapsedRealtime() - base) / 1000f)
        }
        isPaused = true
    }

    /**
     * Moves the timer base to now, so the next pauseTimer or stopSession counts only play after
     * this point.
     */
    fun resumeTimer(){
        sessionTimer?.apply {
            base = SystemClock.elapsedRealtime()
            start()
        }
        isPaused = false
    }

    /**
     * Mixpanel's timeEvent starts a clock for the named event; the next track of that name gets
     * its elapsed time. Start events therefore time their End event.
     */
    private fun startTrackEventTime(mixpanel: MixpanelAPI, event: MixPanelEvent) {
        mixpanel.timeEvent(event.name)
    }

    private fun resetMixPanelSession() {
        mixPanelSession = null
    }

    fun isRunningLivestreamSession(): Boolean = mixPanelSession == MixPanelEvent.LivestreamSessionStart

    /**
     * Only a podcast id different from the open one starts a session. The callback runs after the
     * id is stored and before PodcastSessionStart is sent, so it can put SOURCE into the extras
     * that event reads.
     */
    fun startPodcastSession(podcastId: String, sendAnalytics: () -> Unit) {
        if (currentSessionId != podcastId) {
            currentSessionId = podcastId
            sendAnalytics()
            startSession(MixPanelEvent.PodcastSessionStart)
        }
    }

    private fun addPodcastEpisodeToList(episodeId: String, sendEpisodeAction: () -> Unit) {
        if (episodeId !in trackList) {
            trackList.add(episodeId)
            sendEpisodeAction()
        }
    }

    /**
     * Each map key's enum name becomes the property name on the Mixpanel people profile; values
     * are passed through as they are.
     */
    fun registerUserProperties(userProperties: Map<MixPanelUserProperties, Any>) {
        val mixpanel = MixpanelAPI.getInstance(context, VariantSelector.getMixPanelApiKey(), false)
        val personProperties = mixpanel.people
        for ((propertyId, propertyValue) in userProperties) {
            personProperties[propertyId.name] = propertyValue
        }
        //Log section
        Log.d(TAG, "*********-- M I X P A N E L - U S E R P R O P E R T I E S --*********")
        for ((propertyId, propertyValue) in userProperties) {
            Log.d(TAG, "MixPanel -- $propertyId -- Property: $propertyValue\n")
        }
        //Log section
    }

    /**
     * Super properties registered with Mixpanel are attached to every later event tracked by that
     * instance, including the ones sent by sendEvent and logEvent.
     */
    fun registerSuperProperties(superProperties: Map<MixPanelSuperProperties, Any>) {
        val mixPanel = MixpanelAPI.getInstance(context, VariantSelector.getMixPanelApiKey(), false)
        val props = JSONObject()
        for ((propertyId, propertyValue) in superProperties) {
            props.put(propertyId.name, propertyValue)
        }
        mixPanel.registerSuperProperties(props)
        //Log section
        Log.d(TAG, "*********-- M I X P A N E L - S U P E R P R O P E R T I E S --*********")
        for ((propertyId, propertyValue) in superProperties) {
            Log.d(TAG, "MixPanel -- $propertyId -- Property: $propertyValue\n")
        }
        //Log section
    }

    /**
     * Returns without sending if UserPropertiesUtil.allowTrackData is false. Otherwise it builds
     * the properties for the event from eventPropertiesExtras, contentBase or
     * currentEpisodeSession, then tracks and flushes them in Mixpanel. It copies session events to
     * Firebase and logs the result. actionType is used only by the branches that read it, and
     * shareType only by GenericAction.
     */
    fun sendEvent(eventType: MixPanelEvent, actionType: String = "", shareType: ShareType? = null) {
        if (!UserPropertiesUtil.allowTrackData(context!!)) return
        val mixPanel = MixpanelAPI.getInstance(context, VariantSelector.getMixPanelApiKey(), false)
        val eventPropertiesJSON = JSONObject()
        // Bundle.getString returns null for a missing key and JSONObject.put with null drops the
        // property, so a missing text extra is left out of the event; a missing getInt or getLong
        // extra is sent as 0.
        when (eventType) {
            MixPanelEvent.SearchAction -> {
                eventEnumQuery(eventPropertiesJSON)
            }
            MixPanelEvent.ContactAction -> {
                eventPropertiesJSON.put(TYPE, actionType)
            }
            MixPanelEvent.AppSessionStart -> {
                startTrackEventTime(mixPanel, MixPanelEvent.AppSessionEnd)
            }
            MixPanelEvent.LivestreamSessionStart -> {
                startTrackEventTime(mixPanel, MixPanelEvent.LivestreamSessionEnd)
                eventPropertiesJSON.put(ID, eventPropertiesExtras.getString(CONTENT_ID))
                eventPropertiesJSON.put(TITLE, eventPropertiesExtras.getString(SHOW_TITLE))
                eventPropertiesJSON.put(SOURCE, eventPropertiesExtras.getString(SOURCE))
            }
            // Each End branch calls stopSession before tracking, so duration already holds this
            // session's length when sendEvent returns.
            MixPanelEvent.LivestreamSessionEnd -> {
                stopSession()
                resetMixPanelSession()
                eventPropertiesJSON.put(ID, eventPropertiesExtras.getString(CONTENT_ID))
                eventPropertiesJSON.put(TITLE, eventPropertiesExtras.getString(SHOW_TITLE))
                eventPropertiesJSON.put(BUFFER_ATTEMPTS, eventPropertiesExtras.getInt(BUFFER_ATTEMPTS))
                eventPropertiesJSON.put(BUFFER_TIME, eventPropertiesExtras.getLong(BUFFER_TIME))
            }
            MixPanelEvent.ChatSessionStart -> {
                startTrackEventTime(mixPanel, MixPanelEvent.ChatSessionEnd)
                eventPropertiesJSON.put(RESOURCE_TYPE, eventPropertiesExtras.getString(CONTENT_TYPE))
                eventPropertiesJSON.put(RESOURCE_TITLE, eventPropertiesExtras.getString(CONTENT_TITLE))
                eventPropertiesJSON.put(RESOURCE_ID, eventPropertiesExtras.getString(CONTENT_ID))
            }
            // Unlike ChatSessionStart, this branch reads the resource from contentBase, not from
            // the extras, and it does not call stopSession.
            MixPanelEvent.ChatSessionEnd -> {
                eventPropertiesJSON.put(RESOURCE_TYPE, contentBase?.type)
                eventPropertiesJSON.put(RESOURCE_TITLE, contentBase?.title?.en)
                eventPropertiesJSON.put(RESOURCE_ID, contentBase?.id)
                eventPropertiesJSON.put(TOTAL_MESSAGES_SENT, eventPropertiesExtras.getInt(TOTAL_MESSAGES_SENT))
            }
            MixPanelEvent.PodcastSessionStart -> {
                startTrackEventTime(mixPanel, MixPanelEvent.PodcastSessionEnd)
                eventPropertiesJSON.put(ID, contentBase?.id)
                eventPropertiesJSON.put(TITLE, contentBase?.title?.en)
                eventPropertiesJSON.put(SOURCE, eventPropertiesExtras.getString(SOURCE))
            }
            // The count is read before trackList is cleared. Example: three distinct episodes
            // played give totalEpisodesCompleted = 3, and the list starts empty for the next
            // session.
            MixPanelEvent.PodcastSessionEnd -> {
                stopSession()
                resetMixPanelSession()
                val totalTracksCompleted = trackList.size
                trackList.clear()

                eventPropertiesJSON.put(ID, contentBase?.id)
                eventPropertiesJSON.put(TITLE, contentBase?.title?.en)
                eventPropertiesJSON.put(TOTAL_EPISODES_COMPLETED, totalTracksCompleted)
            }
            // Empty strings stand in for a missing episode session, so these three properties are
            // always present, while the podcast fields are dropped when contentBase is null.
            MixPanelEvent.EpisodeAction -> {
                eventPropertiesJSON.put(ID, currentEpisodeSession?.id ?: "")
                eventPropertiesJSON.put(TITLE, currentEpisodeSession?.title ?: "")
                eventPropertiesJSON.put(FORMAT, currentEpisodeSession?.type ?: "")
                eventPropertiesJSON.put(PODCAST_ID, contentBase?.id)
                eventPropertiesJSON.put(PODCAST_TITLE, contentBase?.title?.en)
            }
            MixPanelEvent.PlaylistSessionStart -> {
                startTrackEventTime(mixPanel, MixPanelEvent.PlaylistSessionEnd)
                eventPropertiesJSON.put(ID, contentBase?.id)
                eventPropertiesJSON.put(TITLE, contentBase?.title?.en)
                eventPropertiesJSON.put(SOURCE, eventPropertiesExtras.getString(SOURCE))
            }
            // Reads the same trackList that setPodcastSessionData fills; its size goes out as
            // totalTracksCompleted.
            MixPanelEvent.PlaylistSessionEnd -> {
                stopSession()
                resetMixPanelSession()
                val totalTracksCompleted = trackList.size
                trackList.clear()

                eventPropertiesJSON.put(ID, contentBase?.id)
                eventPropertiesJSON.put(TITLE, contentBase?.title?.en)
                eventPropertiesJSON.put(TOTAL_TRACKS_COMPLETED, totalTracksCompleted)
            }
            MixPanelEvent.MomentsFeedSessionStart -> {
                startTrackEventTime(mixPanel, MixPanelEvent.MomentsFeedSessionEnd)
                eventPropertiesJSON.put(SOURCE, eventPropertiesExtras.getString(SOURCE))
            }
            MixPanelEvent.MomentsFeedSessionEnd -> {
                stopSession()
                resetMixPanelSession()
                eventPropertiesJSON.put(TOTAL_MOMENTS_WATCHED, eventPropertiesExtras.getInt(TOTAL_MOMENTS_WATCHED))
                eventPropertiesJSON.put(TOTAL_MOMENTS_SKIPPED, eventPropertiesExtras.getInt(TOTAL_MOMENTS_SKIPPED))
            }
            MixPanelEvent.VideoSessionStart -> {
                startTrackEventTime(mixPanel, MixPanelEvent.VideoSessionEnd)
                eventPropertiesJSON.put(ID, contentBase?.id)
                eventPropertiesJSON.put(TITLE, contentBase?.title?.en)
                eventPropertiesJSON.put(SOURCE, eventPropertiesExtras.getString(SOURCE))
                eventPropertiesJSON.put(LENGHT, eventPropertiesExtras.getInt(DURATION))
            }
            MixPanelEvent.VideoSessionEnd -> {
                stopSession()
                resetMixPanelSession()
                eventPropertiesJSON.put(ID, contentBase?.id)
                eventPropertiesJSON.put(TITLE, contentBase?.title?.en)
                // The extra is read under PERCENT_COMPLETE but sent under the name
                // completionPercentage.
                eventPropertiesJSON.put(COMPLETION_PERCENTAGE, eventPropertiesExtras.getInt((PERCENT_COMPLETE)))
            }
            MixPanelEvent.StationSessionStart -> {
                startTrackEventTime(mixPanel, MixPanelEvent.StationSessionEnd)
                eventPropertiesJSON.put(ID, contentBase?.id)
                eventPropertiesJSON.put(TITLE, contentBase?.title?.en)
                eventPropertiesJSON.put(CALL_SIGN, eventPropertiesExtras.getString(CALL_SIGN))
                eventPropertiesJSON.put(SOURCE, eventPropertiesExtras.getString(SOURCE))
            }
            MixPanelEvent.StationSessionEnd -> {
                stopSession()
                resetMixPanelSession()
                eventPropertiesJSON.put(ID, contentBase?.id)
                eventPropertiesJSON.put(TITLE, contentBase?.title?.en)
                eventPropertiesJSON.put(CALL_SIGN, eventPropertiesExtras.getString(CALL_SIGN))
            }
            MixPanelEvent.ChartViewed -> {
                eventPropertiesJSON.put(ID, eventPropertiesExtras.getString(CHART_ID))
                eventPropertiesJSON.put(TITLE, eventPropertiesExtras.getString(CHART_TITLE))
            }
            MixPanelEvent.ChartAction -> {
                eventPropertiesJSON.put(ID, eventPropertiesExtras.getString(CHART_TRACK_ID))
                eventPropertiesJSON.put(TITLE, eventPropertiesExtras.getString(CHART_TRACK_TITLE))
                eventPropertiesJSON.put(CHART_ID, eventPropertiesExtras.getString(CHART_ID))
                eventPropertiesJSON.put(CHART_TITLE, eventPropertiesExtras.getString(CHART_TITLE))
                eventPropertiesJSON.put(TYPE, actionType)
            }
            MixPanelEvent.TrackAction -> {
                eventPropertiesJSON.put(ID, eventPropertiesExtras.getString(TRACK_ID))
                eventPropertiesJSON.put(TITLE, eventPropertiesExtras.getString(TRACK_TITLE))
                eventPropertiesJSON.put(TYPE, actionType)
                eventPropertiesJSON.put(ARTIST, eventPropertiesExtras.getString(ARTIST))
                eventPropertiesJSON.put(PLAYLIST_ID, contentBase?.id)
                eventPropertiesJSON.put(PLAYLIST_TITLE, contentBase?.title?.en)
            }
            MixPanelEvent.NotificationCenterAction -> {
                eventPropertiesJSON.put(NOTIFICATION_TITLE, eventPropertiesExtras.getString(UNIT_TITLE))
                eventPropertiesJSON.put(NOTIFICATION_TYPE, eventPropertiesExtras.getString(NOTIFICATION_TYPE))
                eventPropertiesJSON.put(TYPE, actionType)
            }
            MixPanelEvent.MomentAction -> {
                eventPropertiesJSON.put(ID, contentBase?.id)
                eventPropertiesJSON.put(TITLE, contentBase?.title?.en)
                eventPropertiesJSON.put(TYPE, actionType)
                eventPropertiesJSON.put(LENGHT, eventPropertiesExtras.getInt(MOMENT_LENGHT))
                eventPropertiesJSON.put(COMPLETION_PERCENTAGE, eventPropertiesExtras.getInt(COMPLETION_PERCENTAGE))
                eventPropertiesJSON.put(SOURCE, eventPropertiesExtras.getString(SOURCE))
            }
            MixPanelEvent.GenericAction -> {
                when (shareType) {
                    // One-off TEMP_ values take priority over contentBase and are removed after
                    // use, so the next podcast share falls back to contentBase unless new ones are
                    // set.
                    ShareType.podcastShare -> {
                        eventPropertiesJSON.put(ACTION, actionType)
                        eventPropertiesJSON.put(RESOURCE_TYPE, "podcast")
                        eventPropertiesJSON.put(
                            RESOURCE_TITLE, eventPropertiesExtras.getString(TEMP_TITLE) ?: contentBase?.title?.en
                        )
                        eventPropertiesJSON.put(
                            RESOURCE_ID, eventPropertiesExtras.getString(TEMP_ID) ?: contentBase?.id
                        )
                        eventPropertiesExtras.remove(TEMP_ID)
                        eventPropertiesExtras.remove(TEMP_TITLE)
                    }
                    // A missing shareType is handled like these share types: the resource comes
                    // from contentBase, including its own type.
                    null, ShareType.stationShare, ShareType.videoShare, ShareType.momentShare, ShareType.playlistShare -> {
                        eventPropertiesJSON.put(ACTION, actionType)
                        eventPropertiesJSON.put(RESOURCE_TYPE, contentBase?.type)
                        eventPropertiesJSON.put(RESOURCE_TITLE, contentBase?.title?.en)
                        eventPropertiesJSON.put(RESOURCE_ID, contentBase?.id)
                    }
                    ShareType.livestreamShare -> {
                        eventPropertiesJSON.put(ACTION, actionType)
                        eventPropertiesJSON.put(RESOURCE_TYPE, "livestream")
                        eventPropertiesJSON.put(RESOURCE_TITLE, eventPropertiesExtras.getString(SHOW_TITLE))
                        eventPropertiesJSON.put(RESOURCE_ID, eventPropertiesExtras.getString(CONTENT_ID))
                    }
                    // Episode title and id come from the TEMP_EP_ extras when set, otherwise from
                    // currentEpisodeSession, otherwise an empty string. All four TEMP_ keys are
                    // then removed.
                    ShareType.episodeShare -> {
                        eventPropertiesJSON.put(ACTION, actionType)
                        eventPropertiesJSON.put(RESOURCE_TYPE, "podcast-episode")
                        eventPropertiesJSON.put(
                            RESOURCE_TITLE, eventPropertiesExtras.getString(TEMP_EP_TITLE) ?: (currentEpisodeSession?.title ?: "")
                        )
                        eventPropertiesJSON.put(
                            RESOURCE_ID, eventPropertiesExtras.getString(TEMP_EP_ID) ?: currentEpisodeSession?.id ?: ""
                        )
                        eventPropertiesExtras.remove(TEMP_ID)
                        eventPropertiesExtras.remove(TEMP_TITLE)
                        eventPropertiesExtras.remove(TEMP_EP_ID)
                        eventPropertiesExtras.remove(TEMP_EP_TITLE)
                    }

                    else -> {
                        //No Op
                    }
                }
            }
            else -> {

            }
        }

        // Flushing right after each track sends the event queue now, not in a later batch.
        mixPanel.track(eventType.name, eventPropertiesJSON)
        mixPanel.flush()

        // This firebaseAnalytics will track every mixPanel Session.
        when (eventType) {
            // Only the Start and End events of the timed sessions go to Firebase, with the same
            // properties Mixpanel received.
            MixPanelEvent.ChatSessionStart,
            MixPanelEvent.ChatSessionEnd,
            MixPanelEvent.LivestreamSessionStart,
            MixPanelEvent.LivestreamSessionEnd,
            MixPanelEvent.PodcastSessionStart,
            MixPanelEvent.PodcastSessionEnd,
            MixPanelEvent.PlaylistSessionStart,
            MixPanelEvent.PlaylistSessionEnd,
            MixPanelEvent.MomentsFeedSessionStart,
            MixPanelEvent.MomentsFeedSessionEnd,
            MixPanelEvent.VideoSessionStart,
            MixPanelEvent.VideoSessionEnd,
            MixPanelEvent.StationSessionStart,
            MixPanelEvent.StationSessionEnd -> reportFirebaseAnalytics(
                eventType.name,
                eventPropertiesJSON
            )
            else -> {
            }
        }
        //Log section
        Log.d(TAG, "*********-- M I X P A N E L - A N A L Y T I C S --*********")
        val input: CharSequence = eventPropertiesJSON.toString()
        // Splitting on commas is only for the debug log; a value that holds a comma is printed
        // across two log lines.
        val attributesArray = input.split(",".toRegex()).toTypedArray()
        Log.d(TAG, "MixPanel -- ${eventType.name} -- Attributes\n")
        repeat(attributesArray.size) { i ->
            Log.d(TAG, "MixPanel -- ${attributesArray[i].trimIndent()}")
        }
        //Log section
    }

    /**
     * An event named by a string ("OpenedItem", "StationAction", "FeedSession"): the shared extras
     * go with it as its properties, and actionType, when given, as its type. Mixpanel and Firebase
     * both get it.
     */
    fun logEvent(eventType: String, actionType: String = "") {
        if (!UserPropertiesUtil.allowTrackData(context!!)) return
        val eventPropertiesJSON = JSONObject()
        // Copies every key in the shared extras, including ones left over from earlier events, and
        // sends values as they are stored.
        for (key in eventPropertiesExtras.keySet()) eventPropertiesJSON.put(key, eventPropertiesExtras.get(key))
        // TYPE is added only for a non-empty actionType, so the default call sends the extras
        // alone.
        if (actionType.isNotEmpty()) eventPropertiesJSON.put(TYPE, actionType)
        val mixPanel = MixpanelAPI.getInstance(context, VariantSelector.getMixPanelApiKey(), false)
        mixPanel.track(eventType, eventPropertiesJSON)
        mixPanel.flush()
        reportFirebaseAnalytics(eventType, eventPropertiesJSON)
    }

    /**
     * Builds the SearchAction properties from the extras: the query plus the type, title and id of
     * the chosen content, each sent under the resource names.
     */
    private fun eventEnumQuery(eventPropertiesJSON: JSONObject) {
        eventPropertiesJSON.put(QUERY, eventPropertiesExtras.getString(QUERY))
        eventPropertiesJSON.put(
            RESOURCE_TYPE, eventPropertiesExtras.getString(CONTENT_TYPE)
        )
        eventPropertiesJSON.put(
            RESOURCE_TITLE, eventPropertiesExtras.getString(CONTENT_TITLE)
        )
        eventPropertiesJSON.put(RESOURCE_ID, eventPropertiesExtras.getString(CONTENT_ID))
    }
}
