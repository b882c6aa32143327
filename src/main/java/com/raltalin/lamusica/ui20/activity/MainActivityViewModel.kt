/*
 * Holds the state that MainActivityV2 and its screens share, and forwards playback calls to the
 * media service's transport controls. The LiveData here covers the chosen player type, the sliding
 * panel's state and offset, favorites, loaded videos, livestreams and podcasts, subscriptions and
 * chart votes. Most loaders launch a coroutine in viewModelScope, call a repository, and then
 * either store the first item in a LiveData or call back into the activity. Setting playerType is
 * what makes the activity switch players. Podcast audio runs getSinglePodcast, then
 * getEpisodeById, which pages through episodes to find the id, then EpisodeArtworkTarget, which
 * calls MainActivityV2.playPodcastAudio.
 */
package com.raltalin.lamusica.ui20.activity

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.analytics20.MixPanelUserProperties
import com.raltalin.lamusica.model20.AdvertisementSettings
import com.raltalin.lamusica.model20.AuthFeedback
import com.raltalin.lamusica.model20.Chart
import com.raltalin.lamusica.model20.ChartVote
import com.raltalin.lamusica.model20.Content
import com.raltalin.lamusica.model20.Favorites
import com.raltalin.lamusica.model20.LivestreamContent
import com.raltalin.lamusica.model20.PodcastContent
import com.raltalin.lamusica.model20.PodcastEpisodeV2
import com.raltalin.lamusica.model20.PodcastsResponse
import com.raltalin.lamusica.model20.RecEngineFollowCreator
import com.raltalin.lamusica.model20.SubscribedContent
import com.raltalin.lamusica.model20.Subscription
import com.raltalin.lamusica.model20.UserPreferences
import com.raltalin.lamusica.model20.VideoContent
import com.raltalin.lamusica.model20.VoteData
import com.raltalin.lamusica.model20.radioTrack
import com.raltalin.lamusica.network20.v2.repository.AuthRepository
import com.raltalin.lamusica.network20.v2.repository.ChartsApiRepository
import com.raltalin.lamusica.network20.v2.repository.LivestreamApiRepository
import com.raltalin.lamusica.network20.v2.repository.PodcastApiRepository
import com.raltalin.lamusica.network20.v2.repository.UserApiRepository
import com.raltalin.lamusica.network20.v2.repository.VideoApiRepository
import com.raltalin.lamusica.service20.LaMusicaServiceConnection
import com.raltalin.lamusica.util20.MediaNavigationUtil
import com.raltalin.lamusica.util20.ShareUtil
import com.raltalin.lamusica.util20.SourceType
import com.raltalin.lamusica.util20.ads.AdsManager
import com.raltalin.lamusica.util20.deeplinking.DeepLink
import com.raltalin.lamusica.util20.feedback.FeedbackCallback
import com.raltalin.lamusica.util20.feedback.FeedbackUtil
import com.raltalin.lamusica.util20.feedback.UserFeedbackCallback
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import java.util.Locale

import kotlin.math.ceil

import kotlinx.coroutines.launch

import okhttp3.RequestBody

private const val TAG = "MainActivityViewModel"

private const val POSITION_UPDATE_INTERVAL_MILLIS = 100L
private const val SUBSCRIPTIONS = "subscriptions"

/**
 * Also serves as the sliding panel's listener: MainActivityV2 registers it on the panel, so every
 * slide and state change of the panel lands in panelSlideOffset and lamusicaPanelState.
 */
class MainActivityViewModel constructor(
    val musicServiceConnection: LaMusicaServiceConnection
): ViewModel(), SlidingUpPanelLayout.PanelSlideListener {

    /**
     * These are the values of playerType. MainActivityV2 maps each one to a PlayerController
     * switch, and PLAYER_EXIT stops the content and hides the panel. A value with no case in that
     * when, such as the initial -1 or PLAYER_SINGLE_STATION, leaves the panel as it is.
     */
    companion object{
        const val PLAYER_CHAT_STATION = 100
        const val PLAYER_PLAYLIST = 101
        const val PLAYER_PODCAST = 102
        const val PLAYER_VIDEO = 103
        const val PLAYER_LIVESTREAM_CHAT = 104
        const val PLAYER_LIVESTREAM = 105
        const val PLAYER_PODCAST_VIDEO = 106
        const val PLAYER_SINGLE_STATION = 107
        const val PLAYER_CHART = 108
        const val PLAYER_SHOW_EPISODE = 109

        const val PLAYER_EXIT = 130
    }

    /**
     * The empty list is posted, so the value stays null until the main looper runs the post.
     * isFavorite in the activity treats null as "not a favorite". The activity later replaces the
     * list with the loaded profile's favorites.
     */
    val favorites: MutableLiveData<ArrayList<Favorites>> = MutableLiveData<ArrayList<Favorites>>().apply { postValue(arrayListOf()) }
    var stationImage =  MutableLiveData<String>()
    var deeplink= MutableLiveData<DeepLink>()

    /**
     * This is the panel state the activity applies after a player switch. The activity's
     * playFromMediaId sets it before changing playerType: EXPANDED for a preview, COLLAPSED
     * otherwise.
     */
    var desiredState = SlidingUpPanelLayout.PanelState.EXPANDED
    var onHoldPlayer = -1
    /**
     * Set by onPanelStateChanged whenever the panel changes state.
     */
    var wasMiniPlayerVisible= MutableLiveData<Boolean>()
    /**
     * The initial -1 means no player.
     */
    var playerType = MutableLiveData<Int>().apply { postValue(-1) }
    var lamusicaPanelState = MutableLiveData<SlidingUpPanelLayout.PanelState>().apply { postValue(
        SlidingUpPanelLayout.PanelState.HIDDEN) }
    /**
     * The panel's slide offset as last reported by onPanelSlide.
     */
    val panelSlideOffset = MutableLiveData<Float>().apply { postValue(0f) }

    private val videoApiRepository = VideoApiRepository()
    private val livestreamApiRepository = LivestreamApiRepository()
    var videoContent = MutableLiveData<VideoContent>()
    var livestreamContent = MutableLiveData<LivestreamContent>()
    /**
     * Holds the moment that a tap asked for until the moments arrive; getAndResetMomentVideo reads
     * it and clears it.
     */
    var momentVideoId = MutableLiveData<String?>(null)
    val moments = MutableLiveData<ArrayList<Content>>()
    val showEpisode = MutableLiveData<Content>()

    private val podcastApiRepository = PodcastApiRepository()
    val podcast = MutableLiveData<PodcastContent>()
    val podcastEpisode = MutableLiveData<PodcastEpisodeV2>()
    val podcastId = MutableLiveData<String>()
    /**
     * The pagination timestamp of the last episodes page, sent with the next getEpisodes call; it
     * is empty when a response had none. getEpisodeById and findEpisodeByIndex share it for every
     * podcast.
     */
    private var timestamp = ""
    /**
     * The playback position in milliseconds, refreshed by checkPlaybackPosition.
     */
    val mediaPosition = MutableLiveData<Long>().also { it.postValue(0) }
    /**
     * Keeps the checkPlaybackPosition chain reposting; onCleared sets it to false.
     */
    private var updatePosition = true
    private val handler = Handler(Looper.getMainLooper())
    val mediaRootId = MutableLiveData<String>().also { it.postValue("") }

    /**
     * The media id last handed to the service. playFromMediaId skips a repeat of it, and the
     * activity clears it on PLAYER_EXIT so that the same content can start again.
     */
    val contentId = MutableLiveData<String>().also { it.postValue("") }
    var currentContentId = MutableLiveData<String>().also { it.postValue("") }

    val userApiRepository = UserApiRepository()
    val preferences = MutableLiveData<UserPreferences?>().also { it.value = UserPreferences() }
    /**
     * Starts as an empty list, set synchronously, which is what lets likeDislikeRadioTrack read it
     * with !!.
     */
    val radioTracks = MutableLiveData<ArrayList<radioTrack>>().also { it.value = arrayListOf() }

    private val authRepository = AuthRepository()
    private val mutableSubscriptions: MutableLiveData<List<Subscription>> = MutableLiveData()
    val subscriptions: LiveData<List<Subscription>> get() = mutableSubscriptions
    // Chart & Votes
    private val chartsApiRepository = ChartsApiRepository()
    val chart = MutableLiveData<Chart>()
    private val mutableChartVotes: MutableLiveData<ArrayList<ChartVote>> = MutableLiveData()
    val chartVotes : LiveData<ArrayList<ChartVote>> get() = mutableChartVotes

    /**
     * postValue merges fast slides, so observers get only the latest offset once the main looper
     * runs.
     */
    override fun onPanelSlide(panel: View, slideOffset: Float) {
        panelSlideOffset.postValue(slideOffset)
    }

    override fun onPanelStateChanged(panel: View?, previousState: SlidingUpPanelLayout.PanelState?, newState: SlidingUpPanelLayout.PanelState?) {
        // True only on the step from a visible state into HIDDEN. For example, COLLAPSED to HIDDEN
        // gives true, while HIDDEN to HIDDEN and HIDDEN to COLLAPSED give false.
        wasMiniPlayerVisible.value = (newState==SlidingUpPanelLayout.PanelState.HIDDEN&&previousState!=SlidingUpPanelLayout.PanelState.HIDDEN)
        // Because the value is posted, the activity's observer updates isMiniPlayerVisible only
        // after the main looper runs the post.
        lamusicaPanelState.postValue(newState)
    }

    fun setMomentVideo(videoId:String){
        momentVideoId.value = videoId
    }

    /**
     * Reads the value and clears it, so a later moments update does not open the same moment
     * again; null counts as empty.
     */
    fun getAndResetMomentVideo(): String {
        val videoId = momentVideoId.value ?: ""
        setMomentVideo("")
        return videoId
    }

    /**
     * Loads one video. With a result, it stores the first item, makes it the analytics content,
     * and calls back with its long-format flag and id; the activity uses that callback to switch
     * to PLAYER_VIDEO. A null response does nothing, and an empty list shows the connection-error
     * toast.
     */
    fun getSingleVideo(context: Context,videoId:String,isLongFormatVideo:(Boolean, String) -> Unit){
        viewModelScope.launch {
            videoApiRepository.getSingleVideo(
                videoId = videoId
            )?.let { singleVideoResponse ->
                if(singleVideoResponse.items.isNotEmpty()){
                    singleVideoResponse.items[0].also {
                        videoContent.value = it
                        AnalyticsManager.setContentBase(it)
                        isLongFormatVideo(it.isLongFormat, it.id)
                    }
                }else{
                    Toast.makeText(context,context.resources.getString(R.string.content_connection_error),Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Posts the moments list, which the activity observes in order to open the moments feed at the
     * tapped moment.
     */
    fun getMomentsVideos(context: Context) {
        viewModelScope.launch {
            videoApiRepository.getMoments()?.let { momentsResponse ->
                if(momentsResponse.items.isNotEmpty()){
                    moments.postValue(momentsResponse.items)
                }else{
                    Toast.makeText(context,context.resources.getString(R.string.content_connection_error),Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Attaches the show's advertisement settings to the episode before posting it, so observers of
     * showEpisode get both together.
     */
    fun getShowVideo(showId:String, episodeId:String, advertisementSettings: AdvertisementSettings) {
        viewModelScope.launch {
            videoApiRepository.getShowEpisode(showId,episodeId)?.let { showResponse ->
                if(showResponse.items.isNotEmpty()){
                    showEpisode.postValue(showResponse.items[0].also {
                        it.advertisementSettings = advertisementSettings
                    })
                }
            }
        }
    }

    /**
     * Loads in two steps: first the show, for its advertisement settings, then the episode through
     * getShowVideo. If the show list comes back empty, the episode is never fetched.
     */
    fun getShow(showId: String, episodeId: String){
        viewModelScope.launch {
            videoApiRepository.getShow(showId)?.let { showResponse ->
                if(showResponse.items.isNotEmpty()){
                    getShowVideo(showId, episodeId, showResponse.items[0].advertisementSettings)
                }
            }
        }
    }

    /**
     * Only a running livestream opens a player. A stopped one still becomes the analytics content
     * and sets campaignName, but nothing is shown.
     */
    fun getSingleLivestream(livestreamId:String,dmaId:String){
        viewModelScope.launch {
            livestreamApiRepository.getSingleLivestreamByIdOrSlug(
                livestreamIdOrSlug = livestreamId,
                dmaId = dmaId
            )?.let { singleLivestreamResponse ->
                singleLivestreamResponse.items.firstOrNull()?.also {
                    AnalyticsManager.setContentBase(it)
                    AnalyticsManager.eventPropertiesExtras.putString("campaignName", it.bannerAd.tag)
                    when(it.isRunning){
                        true ->{
                            if(it.chatEnabled){
                                // playerType is posted while livestreamContent below is set at
                                // once, so the content is already in place when the activity's
                                // observer switches players.
                                playerType.postValue(PLAYER_LIVESTREAM_CHAT)
                            }else{
                                playerType.postValue(PLAYER_LIVESTREAM)
                            }
                            livestreamContent.value = it
                        }
                        else ->{}
                    }
                }
            }
        }
    }

    /**
     * Opens the podcast's screen once the podcast has loaded; a null response or an empty list
     * opens nothing.
     */
    fun getSinglePodcast(mainActivityV2: MainActivityV2, podcastId:String){
        viewModelScope.launch {
            podcastApiRepository.getSinglePodcast(
                podcastId = podcastId
            )?.let { singlePodcastResponse ->
                singlePodcastResponse.items.firstOrNull()?.also {
                    ShareUtil.setAudioContentSlug(it.slug)
                    AdsManager.setAdvertisementSettings(it.advertisementSettings)
                    mainActivityV2.showSinglePodcastFragment(
                        podcastId = podcastId,
                        content = it
                    )
                }
            }
        }
    }

    /**
     * Refreshes only the podcast LiveData, the share slug and the ad settings, with no navigation;
     * findEpisodeByIndex calls it when moving to the next episode.
     */
    fun getSinglePodcast(podcastId:String) {
        viewModelScope.launch {
            podcastApiRepository.getSinglePodcast(
                podcastId = podcastId
            )?.let { singlePodcastResponse ->
                singlePodcastResponse.items.firstOrNull()?.also {
                    podcast.value = it
                    ShareUtil.setAudioContentSlug(it.slug)
                    AdsManager.setAdvertisementSettings(it.advertisementSettings)
                }
            }
        }
    }

    /**
     * The episode path. It ends the running analytics session, makes the podcast the current
     * content for navigation, analytics, sharing and ads, and then searches for the episode
     * starting from page 1.
     */
    fun getSinglePodcast(
        mainActivityV2: MainActivityV2,
        podcastId: String,
        episodeId:String,
        startPosition:Long,
        source: SourceType){
        viewModelScope.launch {
            podcastApiRepository.getSinglePodcast(
                podcastId = podcastId
            )?.let { singlePodcastResponse ->
                singlePodcastResponse.items.firstOrNull()?.also {

                    mainActivityV2.sendAnalyticsSessionReport()
                    MediaNavigationUtil.setContentBase(it)
                    AnalyticsManager.setContentBase(it)
                    ShareUtil.setAudioContentSlug(it.slug)
                    AdsManager.setAdvertisementSettings(it.advertisementSettings)
                    getEpisodeById(
                        mainActivityV2 = mainActivityV2,
                        podcastId = it.id,
                        episodeId = episodeId,
                        startPosition = startPosition,
                        page = 1,
                        source = source
                    )
                }
            }
        }
    }

    /**
     * Fetches one page of the podcast's episodes and scans it for episodeId. On a match it records
     * the episode's absolute index, fills MediaNavigationUtil.extras, and starts video or audio
     * playback. Otherwise it calls itself for the next page until totalPages. An error response
     * shows a toast, and an id found on no page ends the search silently.
     */
    fun getEpisodeById(
        mainActivityV2: MainActivityV2,
        podcastId: String,
        episodeId: String,
        startPosition: Long,
        redirectedFromVideo: Boolean = false,
        page:Int,
        source: SourceType
    ){
        viewModelScope.launch {

            when(val apiPodcastResponse = podcastApiRepository.getEpisodes(
                podcastId = podcastId,
                page = page,
                timestamp = timestamp
            )){
                is PodcastsResponse.Success -> {
                    timestamp = apiPodcastResponse.data.pagination.timestamp ?: ""
                    // Counts the items before the match on this page; the page's offset is added
                    // once the match is found.
                    var foundItemIndex = 0
                    for (item in apiPodcastResponse.data.items) {
                        if (item.id == episodeId) {
                            Log.d("PodcastPlayer", "$episodeId was found!!")
                            // count*currentPage - count equals count*(currentPage-1), the number
                            // of items on earlier pages. For example, with count 10, page 3 and
                            // the match as the fifth item, foundItemIndex is 4 + 20 = 24.
                            val indexInPage = apiPodcastResponse.data.pagination.count*apiPodcastResponse.data.pagination.currentPage - apiPodcastResponse.data.pagination.count
                            foundItemIndex += indexInPage
                            MediaNavigationUtil.setIndexPosition(foundItemIndex)
                            // getNextEpisode later reads MEDIA_PARENT_ID from these extras, and
                            // playFromUri reads MEDIA_START_POSITION.
                            MediaNavigationUtil.extras.putString("com.raltalin.lamusica.MEDIA_ID", episodeId)
                            MediaNavigationUtil.extras.putString("com.raltalin.lamusica.MEDIA_PARENT_ID", podcastId)
                            MediaNavigationUtil.extras.putString("com.raltalin.lamusica.MEDIA_TYPE", "podcast-episode")
                            MediaNavigationUtil.extras.putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", redirectedFromVideo)

                            // Multiplied by 1000 unless redirectedFromVideo is set, in which case
                            // it is stored as given. For example, 90 becomes 90000, and the 1 that
                            // findEpisodeByIndex passes becomes 1000.
                            MediaNavigationUtil.extras.putLong("com.raltalin.lamusica.MEDIA_START_POSITION", if(!redirectedFromVideo) startPosition*1000 else startPosition)
                            MediaNavigationUtil.setPodcastTotalEpisodes(apiPodcastResponse.data.pagination.total)
                            try {
                                // An episode with a video URL opens the video player; a request
                                // coming from the video player always takes the audio path.
                                if(item.videoUrl.isNotEmpty()&&!redirectedFromVideo) {
                                    mainActivityV2.playPodcastVideo(podcastId,item,source)
                                    return@launch
                                }else{
                                    val releaseDate = if(Locale.getDefault().language== "es") item.podcastFormattedDate.es else item.podcastFormattedDate.en
                                    val image = item.image
                                    // Glide.with throws IllegalArgumentException for a destroyed
                                    // activity. This check skips the load in that case, and the
                                    // surrounding catch absorbs the exception if it is thrown
                                    // anyway.
                                    if(!mainActivityV2.isDestroyed){
                                        // Playback waits for this load: EpisodeArtworkTarget
                                        // starts it once the bitmap is ready or the load has
                                        // failed. DiskCacheStrategy.DATA keeps the downloaded
                                        // source image on disk.
                                        Glide.with(mainActivityV2)
                                            .asBitmap()
                                            .load(image)
                                            .placeholder(R.drawable.card_placeholder)
                                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                                            .into(
                                                EpisodeArtworkTarget(
                                                    item,
                                                    releaseDate,
                                                    mainActivityV2,
                                                    podcastId,
                                                    source
                                                )
                                            )
                                    }

                                }
                            }catch (e:IllegalArgumentException){}
                            // The search stops at the first match, and no further page is fetched.
                            return@launch
                        }
                        foundItemIndex++
                    }
                    // Goes to the next page only while it is within totalPages. With totalPages 3,
                    // an id missing from page 3 ends the search.
                    if(page+1 <= apiPodcastResponse.data.pagination.totalPages){
                        Log.d("PodcastPlayer", "Search in the next page: ${page+1}")
                        getEpisodeById(
                            mainActivityV2 = mainActivityV2,
                            podcastId = podcastId,
                            episodeId = episodeId,
                            startPosition = startPosition,
                            redirectedFromVideo = redirectedFromVideo,
                            page = page+1,
                            source = source
                        )
                    }
                }
                is PodcastsResponse.Error -> {
                    Toast.makeText(mainActivityV2,mainActivityV2.resources.getString(R.string.content_connection_error),Toast.LENGTH_LONG).show()
                }
                else -> {}
            }
        }
    }

    /**
     * The integer division runs before ceil, so ceil has nothing to round. Index 24 with page size
     * 10 gives 24/10 = 2, plus 1, which is page 3; index 20 also gives page 3, and index 19 gives
     * page 2.
     */
    private fun getCurrentPage(indexPosition: Int, pageSize: Int): Int {
        return (ceil((indexPosition / pageSize).toDouble())).toInt()+1
    }

    /**
     * Advances the shared index that getEpisodeById set and loads the episode at the new index.
     * The positive branch takes the podcast from MEDIA_PARENT_ID in the extras, not from the
     * argument, and does nothing if that key is missing. An index that is still at or below 0
     * reopens the podcast screen instead.
     */
    fun getNextEpisode(mainActivityV2: MainActivityV2,podcastId: String, source: SourceType){
        MediaNavigationUtil.increaseIndexPosition()
        val indexPosition = MediaNavigationUtil.getIndexPosition()

        if (indexPosition > 0){
            val currentPage = getCurrentPage(indexPosition, 10)
            // The position within the page. For example, index 24 gives page 3, and 24 - 20 = 4,
            // which is the page's fifth item.
            val episodeIndex = indexPosition - ((currentPage - 1) * 10)
            MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_PARENT_ID")?.let { podcastId ->
                findEpisodeByIndex(
                    mainActivityV2 = mainActivityV2,
                    podcastId = podcastId,
                    episodeIndex = episodeIndex,
                    page = currentPage,
                    source = source
                )
            }
        }else{
            getSinglePodcast(mainActivityV2, podcastId)
        }
    }

    /**
     * Loads the page and takes the item at episodeIndex; an index past the page's end stops
     * silently. It then refreshes the podcast data and reruns the lookup by id on the same page,
     * which fills the extras and starts playback at 1 (1000 after scaling).
     */
    private fun findEpisodeByIndex(mainActivityV2: MainActivityV2, podcastId: String, episodeIndex: Int, page: Int, source: SourceType) {
        viewModelScope.launch {
            when (val apiPodcastResponse = podcastApiRepository.getEpisodes(
                podcastId = podcastId,
                page = page,
                timestamp = timestamp
            )) {
                is PodcastsResponse.Success -> {
                    timestamp = apiPodcastResponse.data.pagination.timestamp ?: ""
                    val episodesItems = apiPodcastResponse.data.items
                    val nextEpisode = episodesItems.getOrNull(episodeIndex) ?: return@launch
                    getSinglePodcast(podcastId)
                    getEpisodeById(
                        mainActivityV2, podcastId, nextEpisode.id, 1L,
                        page = page, source = source
                    )
                }

                is PodcastsResponse.Error -> {
                    Toast.makeText(
                        mainActivityV2,
                        mainActivityV2.resources.getString(R.string.content_connection_error),
                        Toast.LENGTH_LONG
                    ).show()
                }

                else -> {}
            }
        }
    }

    /**
     * Reposts itself on the main looper every 100 ms while updatePosition is true, and returns
     * whether the first post was queued; each call starts its own chain. While playing, the
     * position is extrapolated as position + (now - lastPositionUpdateTime) × speed. For example,
     * 30000 + 250 × 1.0 = 30250 ms.
     */
    fun checkPlaybackPosition(): Boolean = handler.postDelayed({
        val currPosition = musicServiceConnection.playbackState.value?.let { playbackState ->
            if (playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
                val timeDiff = SystemClock.elapsedRealtime() - playbackState.lastPositionUpdateTime
                (playbackState.position + timeDiff * playbackState.playbackSpeed).toLong()
            } else {
                playbackState.position
            }
        }
        // Posts only when the position changed, so observers are not woken on every tick while
        // playback is paused.
        if (mediaPosition.value != currPosition) {
            mediaPosition.postValue(currPosition)
        }
        if (updatePosition) {
            checkPlaybackPosition()
        }
    }, 100)

    /**
     * Buffering counts as playing; no playback state at all gives false.
     */
    fun isPlayingContent(): Boolean {
        return musicServiceConnection.playbackState.value?.let { playbackState ->
            playbackState.state == PlaybackStateCompat.STATE_BUFFERING || playbackState.state == PlaybackStateCompat.STATE_PLAYING
        } ?: false
    }

    /**
     * transportControls may be null before the service connects, and then these calls do nothing.
     */
    fun pauseContent() = musicServiceConnection.transportControls?.pause()

    fun playContent() = musicServiceConnection.transportControls?.play()

    fun stopContent() = musicServiceConnection.transportControls?.stop()

    /**
     * A tap on the item the service already holds (same media id, in a playing, buffering or
     * paused state) toggles it instead of restarting it. The code first seeks to the stored start
     * position if it is positive, then pauses when playing or buffering, and otherwise plays when
     * PLAY, or PLAY_PAUSE while paused, is allowed. Any other id, or no active state, starts fresh
     * with playFromUri and the extras.
     */
    fun playFromUri(mediaId:String, extras: Bundle, uri: Uri){
        contentId.postValue(mediaId)
        val isPrepared = musicServiceConnection.nowPlaying.value
        val transportControls = musicServiceConnection.transportControls

        val playbackState = musicServiceConnection.playbackState.value
        if (playbackState?.let { it.state == PlaybackStateCompat.STATE_PLAYING
                    || it.state == PlaybackStateCompat.STATE_BUFFERING
                    || it.state == PlaybackStateCompat.STATE_PAUSED }?:false &&
            mediaId == isPrepared?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)) {
            MediaNavigationUtil.extras.getLong("com.raltalin.lamusica.MEDIA_START_POSITION", 0).also {
                if(it>0){
                    transportControls?.seekTo(it)
                }
            }

            musicServiceConnection.playbackState.value?.let { playbackState ->
                when {
                    playbackState.state == PlaybackStateCompat.STATE_PLAYING
                            || playbackState.state == PlaybackStateCompat.STATE_BUFFERING -> pauseContent()
                    (playbackState.actions and PlaybackStateCompat.ACTION_PLAY) != 0L
                            || ((playbackState.actions and PlaybackStateCompat.ACTION_PLAY_PAUSE) != 0L
                            && playbackState.state == PlaybackStateCompat.STATE_PAUSED) -> playContent()
                    else -> Log.w(
                        "MainActivityViewModel", "Playable item clicked but neither play nor pause are enabled!" +
                                " (mediaId=$mediaId)"
                    )
                }
            }
        } else {
            transportControls?.playFromUri(uri,extras)
        }
    }

    /**
     * A mediaId equal to contentId reaches the service no more. contentId is posted, so its value
     * changes only after the main looper runs the post.
     */
    fun playFromMediaId(mediaId:String,extras: Bundle) {
        val transportControls = musicServiceConnection.transportControls
        if(mediaId!= contentId.value){
            contentId.postValue(mediaId)
            transportControls?.playFromMediaId(mediaId,extras)
        }
    }

    /**
     * On success the action is recorded locally in FeedbackUtil, so the activity's next
     * sendFeedback check sees the new state. A null response calls neither callback.
     */
    fun createLikeOrDislike(context: Context,idToken: String, authFeedback: AuthFeedback, feedbackCallback: FeedbackCallback) {
        viewModelScope.launch {
            authRepository.createLikeOrDislike(idToken,authFeedback)?.let { response ->
                if(response.success) {
                    FeedbackUtil.updateUserFeedback(context,authFeedback.resourceId,authFeedback.action)
                    feedbackCallback.onComplete(true)
                }
                else{
                    feedbackCallback.onFailure()
                }
            }
        }
    }

    /**
     * Same as createLikeOrDislike, but it changes an existing like into a dislike or the reverse
     * on the backend.
     */
    fun updateLikeOrDislike(context: Context, idToken:String, authFeedback: AuthFeedback, feedbackCallback: FeedbackCallback) {
        viewModelScope.launch {
            authRepository.updateLikeOrDislike(idToken,authFeedback)?.let { response ->
                if(response.success) {
                    FeedbackUtil.updateUserFeedback(context,authFeedback.resourceId,authFeedback.action)
                    feedbackCallback.onComplete(true)
                }
                else{
                    feedbackCallback.onFailure()
                }
            }
        }
    }

    /** A radio track's like or dislike ("remove" takes it back), kept by the rec engine and in radioTracks. */
    fun likeDislikeRadioTrack(userId: String, recEngineFollowCreator: RecEngineFollowCreator, feedbackCallback: FeedbackCallback) {
        viewModelScope.launch {
            if (userApiRepository.postRadioTrackFeedback(userId, recEngineFollowCreator)) {
                // Removes the track, then adds it back with the new action unless the action is
                // "remove". For example, [(a, like)] with dislike on a gives [(a, dislike)], and
                // with remove gives [].
                radioTracks.value = ArrayList(radioTracks.value!!.filter { it.id != recEngineFollowCreator.contentId }).apply {
                    if (recEngineFollowCreator.action != "remove") add(radioTrack(recEngineFollowCreator.contentId, recEngineFollowCreator.action))
                }
                feedbackCallback.onComplete(true)
            } else {
                feedbackCallback.onFailure()
            }
        }
    }

    /**
     * On success the local FeedbackUtil record is removed, so the resource counts as neither liked
     * nor disliked again.
     */
    fun deleteLikeOrDislike(context: Context, idToken: String, authFeedback: AuthFeedback, feedbackCallback: FeedbackCallback) {
        viewModelScope.launch {
            authRepository.deleteLikeOrDislike(idToken,authFeedback)?.let { response ->
                if(response.success){
                    FeedbackUtil.removeUserFeedback(context,authFeedback.resourceId, authFeedback.action)
                    feedbackCallback.onComplete(true)
                }else{
                    feedbackCallback.onFailure()
                }
            }
        }
    }

    /**
     * Hands the backend's feedback data to the callback; a null response calls neither callback.
     */
    fun getUserFeedback(idToken: String, type:String, id:String, userFeedbackCallback: UserFeedbackCallback) {
        viewModelScope.launch {
            authRepository.getUserFeedback(idToken, type, id)?.let { response ->
                if(response.success){
                    userFeedbackCallback.onComplete(response.data)
                }else{
                    userFeedbackCallback.onFailure()
                }
            }
        }
    }

    /**
     * Any non-null response sends the voicenote analytics event; success and message are only
     * logged.
     */
    fun uploadVoiceNote(idToken: String?, body: RequestBody) {
        viewModelScope.launch {
            authRepository.uploadVoiceNote(idToken,body)?.let { response ->
                AnalyticsManager.sendEvent(MixPanelEvent.GenericAction, "voicenote")
                Log.d("RecordVoiceNoteDialog","uploadVoiceNote success: ${response.success}")
                Log.d("RecordVoiceNoteDialog","uploadVoiceNote message: ${response.message}")
            }

        }
    }

    /**
     * A null response makes !! throw a NullPointerException inside the coroutine; an unsuccessful
     * one leaves subscriptions unchanged.
     */
    fun getSubscriptions(idToken:String?) {
        viewModelScope.launch {
            authRepository.getSubscribed(
                idToken = idToken
            )!!.also { response ->
                if(response.success) {
                    mutableSubscriptions.value = response.data.subscriptions
                }
            }
        }
    }

    /**
     * Replaces the list with the one the backend returns and registers the podcast ids again as a
     * MixPanel user property; removeSubscription does the same.
     */
    fun addSubscription(idToken: String?, content: SubscribedContent) {
        viewModelScope.launch {
            authRepository.addSubscription(
                idToken = idToken,
                content = content
            )!!.also { response ->
                if(response.success) {
                    response.data.subscriptions.also { subscriptions ->
                        mutableSubscriptions.value = subscriptions
                        registerMixPanelSubscriptions(listOf("podcast"),subscriptions)
                    }
                }
            }
        }
    }

    fun removeSubscription(idToken: String?, content: SubscribedContent) {
        viewModelScope.launch {
            authRepository.removeSubscription(
                idToken = idToken,
                content = content
            )!!.also { response ->
                if(response.success) {
                    response.data.subscriptions.also { subscriptions ->
                        mutableSubscriptions.value = subscriptions
                        registerMixPanelSubscriptions(listOf("podcast"),subscriptions)
                    }
                }
            }
        }
    }

    /**
     * For each type, collects the ids of the matching subscriptions, and only "podcast" maps to a
     * property. For example, [(p1, podcast), (s1, station)] registers [p1].
     */
    private fun registerMixPanelSubscriptions(
        types : List<String>,
        subscriptions: List<Subscription>
    ) {
        types.forEach { type ->
            subscriptions.filter { it.type == type }.map { it.id }.also { ids ->
                when(type){
                    "podcast" -> {
                        AnalyticsManager.registerUserProperties(
                            mapOf(
                                MixPanelUserProperties.podcastSubscriptions to ids
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * A list that has not loaded yet counts as not subscribed.
     */
    fun subscribed(contentId : String) : Boolean {
        return subscriptions.value?.any { it.id == contentId } ?: false
    }

    /**
     * CHARTS
     */
    fun getLatest() {
        // Only the first chart is kept; its id and title go into the analytics extras before
        // ChartViewed is sent.
        viewModelScope.launch {
            chartsApiRepository.getLatest()?.let { response ->
                response.items.firstOrNull()?.also {
                    chart.value = it
                    AnalyticsManager.eventPropertiesExtras.putString(
                        "chartId",
                        response.items[0].id
                    )
                    AnalyticsManager.eventPropertiesExtras.putString(
                        "chartTitle",
                        response.items[0].title
                    )
                    AnalyticsManager.sendEvent(MixPanelEvent.ChartViewed)
                }
            }
        }
    }

    /**
     *  CHART VOTES
     */
    fun getVotes(idToken:String,chartId:String) {
        // !! throws inside the coroutine when the repository returns null.
        viewModelScope.launch {
            authRepository.getChartVotes(
                idToken = idToken,
                chartId = chartId
            ).also { response ->
                mutableChartVotes.value = response!!.data
            }
        }
    }

    fun setVote(idToken:String, vote: VoteData, chartId:String) {
        viewModelScope.launch {
            // The result of the set call is not checked; the refetch below runs after it has
            // returned, whether or not it succeeded.
            authRepository.setChartVote(
                idToken = idToken,
                voteData = vote
            )
            // The chart's votes again, as the backend keeps them (a new vote with its id).
            getVotes(idToken, chartId)
        }
    }

    fun updateVote(idToken:String, vote: VoteData, chartId:String) {
        viewModelScope.launch {
            authRepository.updateChartVote(
                idToken = idToken,
                voteData = vote
            )
            // The chart's votes again, as the backend keeps them (a new vote with its id).
            getVotes(idToken, chartId)
        }
    }

    fun deleteVote(idToken:String, voteId:String, chartId:String) {
        viewModelScope.launch {
            authRepository.deleteChartVote(
                idToken = idToken,
                voteId = voteId
            )
            // The chart's votes again, as the backend keeps them (a new vote with its id).
            getVotes(idToken, chartId)
        }
    }

    /**
     * Stops the checkPlaybackPosition chain. A runnable that is already posted still runs once,
     * sees false, and does not post again.
     */
    override fun onCleared() {
        super.onCleared()
        updatePosition = false
    }

    /**
     * Builds the view model with the service connection whatever modelClass is asked for. The cast
     * is unchecked, so only MainActivityViewModel should be requested.
     */
    class Factory(
        private val laMusicaServiceConnection1 : LaMusicaServiceConnection
    ) : ViewModelProvider.NewInstanceFactory() {

        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return MainActivityViewModel(
                laMusicaServiceConnection1
            ) as T
        }
    }

}
