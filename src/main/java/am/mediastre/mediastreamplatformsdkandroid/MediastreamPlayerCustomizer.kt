/*
 * Wires the stock PlayerView controls to a MediastreamPlayer and sets their visibility for three
 * kinds of playback: on-demand video or audio, live, and DVR. Each public entry point only
 * forwards to setNormalButtons with a fixed pair of isLive/isDvr flags. The live and DVR paths
 * also force prev and next to false, so their callers' values are ignored. setNormalButtons looks
 * up each control by id on the PlayerView and attaches click listeners that call into mdstrm or
 * its msPlayer. It also swaps the paired buttons (volume on/off, fullscreen on/off) so that one of
 * each pair is shown at a time.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain
import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.media3.ui.PlayerView

object MediastreamPlayerCustomizer {

    /**
     * Neither live nor DVR: the seek bar and back-ten button keep their layout state, and
     * prev/next are applied when the current config loads the next item automatically.
     */
    fun customizeForVodAod(
        playerView: PlayerView?,
        mdstrm: MediastreamPlayer?,
        mediaInfo: ConfigMain?,
        prev: Boolean,
        next: Boolean
    ){

        setNormalButtons(playerView, mdstrm, mediaInfo, false, false, prev, next)

    }

    fun customizeForLive(
        playerView: PlayerView?,
        mdstrm: MediastreamPlayer,
        mediaInfo: ConfigMain?,
        prev: Boolean,
        next: Boolean
    ){

        setNormalButtons(playerView, mdstrm, mediaInfo, true, false,false,false)

    }

    fun customizeForDvr(
        playerView: PlayerView?,
        mdstrm: MediastreamPlayer,
        mediaInfo: ConfigMain?,
        prev: Boolean,
        next: Boolean
    ){

        setNormalButtons(playerView, mdstrm, mediaInfo, false, true, false,false)

    }

    /**
     * Does nothing when mdstrm is null. A null playerView or a view missing from the layout is
     * skipped through safe calls, so the other controls are still wired. The callers here never
     * set isLive and isDvr together.
     */
    private fun setNormalButtons(
        playerView: PlayerView?,
        mdstrm: MediastreamPlayer?,
        mediaInfo: ConfigMain?,
        isLive: Boolean,
        isDvr: Boolean,
        prev: Boolean,
        next: Boolean
    ){
        if(mdstrm != null) {
            try {
                // Read once when the controls are wired. The volume-off handler restores this
                // value, which stays 0 if msPlayer was null at this point.
                var oldVolume: Float = 0.0f
                if(mdstrm.msPlayer != null) {
                    oldVolume = mdstrm.msPlayer?.volume!!
                }
                val dismissButton: ImageButton? = playerView?.findViewById(R.id.ic_dismiss)
                val backTenButton: ImageButton? = playerView?.findViewById(R.id.btn_back_ten)
                val volumeOnButton: ImageButton? = playerView?.findViewById(R.id.btn_volume_on)
                val volumeOffButton: ImageButton? = playerView?.findViewById(R.id.btn_volume_off)
                val settingsButton: ImageButton? = playerView?.findViewById(R.id.btn_settings)
                val fullscreenOnButton: ImageButton? =
                    playerView?.findViewById(R.id.btn_fullscreen_on)
                val fullscreenOffButton: ImageButton? =
                    playerView?.findViewById(R.id.btn_fullscreen_off)
                val titleView: TextView? = playerView?.findViewById(R.id.txt_title)

                // Hidden in every mode.
                dismissButton?.visibility = View.GONE

                backTenButton?.setOnClickListener {
                    if(mdstrm.msPlayer != null){
                        mdstrm.msPlayer?.seekBack()
                    }

                }

                // Mute swaps to the off button and sets the volume to 0. The earlier level
                // survives only in oldVolume.
                volumeOnButton?.setOnClickListener {
                    volumeOffButton?.visibility = View.VISIBLE
                    volumeOnButton.visibility = View.GONE
                    if(mdstrm.msPlayer != null){
                        mdstrm.msPlayer?.volume = 0f
                    }

                }

                volumeOffButton?.setOnClickListener {
                    volumeOffButton.visibility = View.GONE
                    volumeOnButton?.visibility = View.VISIBLE
                    if(mdstrm.msPlayer != null){
                        mdstrm.msPlayer?.volume = oldVolume
                    }
                }

                settingsButton?.setOnClickListener {
                    mdstrm.showSettingsMenu()

                }

                // The isOnFullscreen guard makes a repeated tap do nothing. The buttons are
                // swapped only after enterFullscreen returns.
                fullscreenOnButton?.setOnClickListener {
                    if (!mdstrm.isOnFullscreen) {
                        mdstrm.enterFullscreen()
                        fullscreenOnButton.visibility = View.GONE
                        fullscreenOffButton?.visibility = View.VISIBLE
                    }
                }

                // Mirrors the enter handler: it acts only while in fullscreen, then shows the on
                // button again.
                fullscreenOffButton?.setOnClickListener {
                    if (mdstrm.isOnFullscreen) {
                        mdstrm.exitFullscreen()
                        fullscreenOnButton?.visibility = View.VISIBLE
                        fullscreenOffButton.visibility = View.GONE
                    }
                }

                // Live hides both the back-ten seek and the whole seek bar layout, which leaves no
                // seek control.
                if(isLive){
                    backTenButton?.visibility = View.GONE
                    val seekBarLayout = playerView?.findViewById<LinearLayout>(R.id.seek_bar_layout)
                    seekBarLayout?.visibility = View.GONE
                }

                // Only DVR shows the live button. In other modes its visibility stays as the
                // layout set it.
                if(isDvr){
                    val liveButton = playerView?.findViewById<ImageButton>(R.id.ic_live)
                    liveButton?.visibility = View.VISIBLE
                    liveButton?.setOnClickListener {
                        // Jump to the live edge
                        val duration = mdstrm.msPlayer?.duration ?: return@setOnClickListener
                        mdstrm.msPlayer?.seekTo(duration)
                    }
                }

                // The prev/next buttons are touched only when the current config loads the next
                // item automatically; otherwise they keep their layout state. For example, DVR
                // passes prev=false and next=false, so both buttons are shown gray with no
                // listener set here.
                if ((mdstrm.currentMediaConfig != null) && (mdstrm.currentMediaConfig?.loadNextAutomatically == true)){
                    val previewsEpisodeBtn = playerView?.findViewById<ImageButton>(R.id.prev_btn)
                    if(prev){
                        previewsEpisodeBtn?.visibility = View.VISIBLE
                        previewsEpisodeBtn?.isEnabled = true
                        previewsEpisodeBtn?.setColorFilter(Color.WHITE)
                        previewsEpisodeBtn?.setOnClickListener {
                            mdstrm.playPrev()
                        }
                    } else {
                        // Shown but tinted gray. This branch does not change isEnabled or attach a
                        // listener.
                        previewsEpisodeBtn?.visibility = View.VISIBLE
                        previewsEpisodeBtn?.setColorFilter(Color.GRAY)
                    }

                    val nextEpisodeBtn = playerView?.findViewById<ImageButton>(R.id.next_btn)
                    if(next){
                        nextEpisodeBtn?.visibility = View.VISIBLE
                        nextEpisodeBtn?.isEnabled = true
                        nextEpisodeBtn?.setColorFilter(Color.WHITE)
                        nextEpisodeBtn?.setOnClickListener {
                            mdstrm.playNext()
                        }
                    } else {
                        // Same gray, listener-free treatment as the disabled previous button.
                        nextEpisodeBtn?.visibility = View.VISIBLE
                        nextEpisodeBtn?.setColorFilter(Color.GRAY)
                    }
                }

                // A null config or title replaces whatever text the view held.
                val title = mediaInfo?.title ?: ""
                titleView?.text = title

            } catch (Err: Exception) {
            }
        }
    }
}
