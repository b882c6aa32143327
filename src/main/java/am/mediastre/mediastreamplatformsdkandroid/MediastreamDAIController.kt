/*
 * Tracks which server-side ad is on screen in a live stream so a click can be turned into the ad's
 * clickthrough URL. A polling timer fetches the stream's metadata JSON into metadataJSON on a
 * coroutine. A one-second timer pops queued media events and, once the player position reaches the
 * next event's timestamp, takes the popped event's ad key from that metadata. getClickthroughUrl
 * maps the key to a URL through the same metadata. The config constructor and setMediastreamPlayer
 * come before startPoller; the stop methods and cancelServiceScope end the timers and the scope.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.api.ApiService
import android.util.Log
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MediastreamDAIController {
    private  val TAG: String = MediastreamDAIController::class.java.name
    private var pollerInit: Boolean = false
    private var pollerTimer: Timer? = null
    private var verifyMediaTimer: Timer? = null

    private var verifyMediaInit: Boolean = false
    /**
     * Counts consecutive verify ticks that found the queue empty; reset to 0 whenever an event is
     * popped.
     */
    private var VERIFY_UI_CURRENT_RETRY: Int = 0;

    /**
     * Overwritten from the config in the constructor, though startPollerPing reads
     * config.polling_frequency directly.
     */
    private var POLLING_FRECUENCY: Int = 10; //seconds
    private val VERIFY_MEDIA_FRECUENCY: Int = 1; //seconds
    private val VERIFY_UI_RETRIES: Int = 3;

    /**
     * Each event is read for a "mediaId" string and a "timestamp" long; every access is
     * synchronized on the list itself, because the verify timer thread pops from it.
     */
    private val mediaIdsQueue = ArrayList<JSONObject>();

    private var currentAdKey: String? = null;

    private var config: MediastreamDAIConfig? = null
    private var metadataJSON:JSONObject?= null
    private var MEDIA_METADATA_URL: String? = null
    private var MEDIA_VERIFICATION_URL: String? = null

    private var mdstrm: MediastreamPlayer?= null

    private var serviceScope = CoroutineScope(Dispatchers.Default)


    constructor()

    constructor(config: MediastreamDAIConfig){
        this.config = config
        this.POLLING_FRECUENCY = config.polling_frequency
        MEDIA_METADATA_URL = "https://dai.google.com/linear/v1/pa/event/".plus(
            config.assetKey).plus("/stream/").plus(config.stream_id).plus("/metadata")

    }

    fun getFixedUrl(inheritQuery: String):String
    {
        var domain:String = "mdstrm.com/live-stream-gdai/"+config?.id;
        if(config?.environment == MediastreamDAIConfig.Environment.DEV){
            domain = "develop.mdstrm.com/live-stream-gdai/"+config?.id;
        }
        return config?.stream_manifest!!.replace("dai.google.com", domain, false) + inheritQuery;

    }

    fun setMediastreamPlayer(mdstrm: MediastreamPlayer?){
        this.mdstrm = mdstrm;
    }

    /**
     * Each start is guarded by its timer and flag, so repeated calls add no second timer until the
     * matching stop runs.
     */
    fun startPoller()
    {
        this.startPollerPing();
        this.startVerifyMediaPing();
    }

    fun addMediaEventToQueue(mediaEvent: JSONObject?) {
        if(mediaEvent != null)
            synchronized(mediaIdsQueue) { mediaIdsQueue.add(mediaEvent) }
    }

    /**
     * Clearing both the timer and the flag is what lets startPoller create a new timer later.
     */
    fun stopPollerPing(){
        pollerTimer?.cancel();
        pollerTimer?.purge();
        pollerTimer = null;
        pollerInit = false;
    }

    private fun startPollerPing() {
        try {
            if (pollerTimer == null && !pollerInit) {
                pollerInit = true;
                pollerTimer = Timer()
                // The first fetch waits one full interval: with 10 it runs at 10000 ms and then
                // every 10000 ms.
                val sec = config?.polling_frequency ?: 10
                pollerTimer?.schedule(PollerTask(),  (sec * 1000).toLong(),  (sec * 1000).toLong())
            }
        } catch (e: Exception) { }
    }


    fun stopVerifyMediaPing(){
        verifyMediaTimer?.cancel();
        verifyMediaTimer?.purge();
        verifyMediaTimer = null;
        verifyMediaInit = false;
    }

    private fun startVerifyMediaPing() {
        try {
            if (verifyMediaTimer == null && !verifyMediaInit) {
                verifyMediaInit = true;
                verifyMediaTimer = Timer()
                verifyMediaTimer?.schedule(
                    VerifyMediaTask(),
                    (this.VERIFY_MEDIA_FRECUENCY * 1000).toLong(), (this.VERIFY_MEDIA_FRECUENCY * 1000).toLong()
                )
            }
        } catch (e: Exception) { }
    }



    internal inner class PollerTask : TimerTask() {
        override fun run() {
            // Launching keeps the network call off the timer thread.
            serviceScope.launch {
                getMetaData()
            }

        }
    }

    internal suspend fun getMetaData(){
        if(MEDIA_METADATA_URL?.isNotEmpty() == true){
            withContext<Unit>(Dispatchers.IO) {
                try {
                    val api =
                        ApiService.invoke(MediastreamPlayerConfig().environment.url).getMetaData(
                            MEDIA_METADATA_URL!!
                        )
                    if( api.isSuccessful){
                        val data = api.body()?.string();
                        if(data?.isNotEmpty() == true){
                            // A failed or empty response keeps the previous metadata; unparsable
                            // JSON throws and is logged.
                            metadataJSON = if(data != null ) JSONObject(data) else null
                        }
                    }
                } catch (exception: Exception) {
                    Log.e(TAG,"Error while get metadata: "+exception.message)
                }

            }
        }
    }

    internal inner class VerifyMediaTask : TimerTask() {
        override fun run() {
            verifyMedia();
        }
    }

    fun verifyMedia(){
        if(synchronized(mediaIdsQueue) { mediaIdsQueue.isNotEmpty() }){ //If have data on the queue to verify
            try{
                VERIFY_UI_CURRENT_RETRY = 0
                val poped = synchronized(mediaIdsQueue) { mediaIdsQueue.removeFirstOrNull() };
                val poppedMediaId = poped?.getString("mediaId");
                // Peeked after the pop; with a single queued event this is null, so the key is
                // cleared.
                val nextMedia = synchronized(mediaIdsQueue) { mediaIdsQueue.firstOrNull() }?.getLong("timestamp");

                if(this.metadataJSON != null && this.mdstrm != null) {
                    if (mdstrm?.msPlayer != null) {
                        // The clicker view is shown for every popped event once player and
                        // metadata exist, even if the key ends up null.
                        this.mdstrm?.showDaiClickerView(true);

                        //If nextMedia timestamp is lower or equal to current media time take the ad key
                        if (nextMedia != null && nextMedia <= mdstrm?.msPlayer?.currentPosition!!) {
                            currentAdKey =
                                this.metadataJSON?.optJSONObject("tags")?.optJSONObject(poppedMediaId)
                                    ?.optString("ad")

                        } else {
                            currentAdKey = null;
                        }
                    } else {
                        currentAdKey = null;
                    }
                }else{
                    currentAdKey = null;
                }
            }catch (e: Exception){
                Log.e(TAG,"Error: "+e.message);
            }


        }else{
            VERIFY_UI_CURRENT_RETRY += 1;

            // Equality makes this fire once after three empty ticks; the counter keeps climbing
            // until the next pop resets it.
            if(VERIFY_UI_CURRENT_RETRY  == VERIFY_UI_RETRIES) {
                this.mdstrm?.showDaiClickerView(false)
                currentAdKey = null;
            }

        }
    }

    /**
     * Returns "" when no key is set or the ad entry is missing; a missing clickthrough_url also
     * yields "" from optString.
     */
    fun getClickthroughUrl():String{
        if(currentAdKey != null){
            val url = this.metadataJSON?.optJSONObject("ads")?.optJSONObject(currentAdKey!!)?.optString("clickthrough_url");

            if(url != null)
                return url;
        }

        return ""
    }

    /**
     * The scope is never recreated, so poller launches after this do not run.
     */
    fun cancelServiceScope(){
        serviceScope.cancel();
    }

}
