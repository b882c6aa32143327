/*
 * Glide target that fills the episode dialog once its cover bitmap loads: it shows the image,
 * tints the background from the image's dominant color, and attaches the play action. The play
 * click writes shared navigation extras and a metadata bundle, hands the current podcast to the
 * navigation, analytics and share helpers, starts playback through the main activity and closes
 * the dialog. The play listener is attached only after the bitmap arrives, so the bitmap can go
 * into the metadata as album art.
 */
package com.raltalin.lamusica.ui20.fragment.podcasts.podcast.episode

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.palette.graphics.Palette

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.model20.PodcastContent
import com.raltalin.lamusica.model20.PodcastEpisodeV2
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.MediaNavigationUtil
import com.raltalin.lamusica.util20.ShareUtil
import com.raltalin.lamusica.util20.SourceType

import java.util.Locale

/**
 * podcastId is passed as the parent media ID and as the playback ID.
 */
class EpisodeImageTarget(private val fragment: EpisodeDetailDialogFragment, private val mainActivity: MainActivityV2, private val episode: PodcastEpisodeV2, private val podcastId: String?): CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

        // Image View
        fragment.episodeImage.setImageBitmap(resource)

        // Background
        Palette.from(resource).generate { palette ->

            if (palette != null) {
                // Palette runs its callback asynchronously, so the fragment may have lost its
                // context by the time it fires.
                try {
                    // Falls back to the gray color when Palette finds no dominant swatch.
                    val dominantColor = palette.getDominantColor(ContextCompat.getColor(fragment.context!!, R.color.lamusica_gray))

                    // The gradient fades from the image's dominant color at the top to the app
                    // background color at the bottom.
                    val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(dominantColor, fragment.resources.getColor(R.color.lamusica_background_color)))
                    gradientDrawable.cornerRadius = 0f
                    fragment.episodeBackground.setBackgroundDrawable(gradientDrawable)

                } catch (e: NullPointerException) {

                    // The exception is only logged, so the background keeps its previous drawable.
                    e.printStackTrace()
                }
            }
        }

        fragment.episodeAudioPlayer.setOnClickListener {

            // A Spanish device locale picks the Spanish formatted date; every other language uses
            // the English one.
            val releaseDate = if (Locale.getDefault().language == "es") episode.podcastFormattedDate.es else episode.podcastFormattedDate.en

            // Setup MediaNavigationUtil.extras
            MediaNavigationUtil.extras.putString("com.raltalin.lamusica.MEDIA_PARENT_ID", podcastId)
            // These keys go into the shared MediaNavigationUtil.extras bundle, so they replace any
            // values left there by earlier playback.
            MediaNavigationUtil.extras.putString("com.raltalin.lamusica.MEDIA_ID", episode.id)
            MediaNavigationUtil.extras.putString("com.raltalin.lamusica.MEDIA_TYPE", "podcast-episode")
            // Marks the episode as not resumed, so playback starts at position 0.
            MediaNavigationUtil.extras.putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
            MediaNavigationUtil.extras.putLong("com.raltalin.lamusica.MEDIA_START_POSITION", 0)

            // Playback metadata
            val extras = Bundle()
            extras.putString("android.media.metadata.MEDIA_ID", episode.id)
            extras.putString("android.media.metadata.TITLE", episode.title)
            // The release date fills the ARTIST field and the episode artist fills ALBUM.
            extras.putString("android.media.metadata.ARTIST", releaseDate)
            extras.putString("android.media.metadata.ALBUM", episode.artist)
            extras.putString("android.media.metadata.ALBUM_ART_URI", episode.image)
            // Uses the bitmap Glide just delivered as the album art.
            extras.putParcelable("android.media.metadata.ALBUM_ART", resource)
            extras.putString("android.media.metadata.GENRE", "podcast-episode")
            // The duration is stored as whole seconds.
            extras.putInt("android.media.metadata.DURATION", episode.duration.seconds)

            mainActivity.sendAnalyticsSessionReport()

            // If the view model holds no podcast, the cast yields null and the three helpers are
            // not updated.
            val podcast = fragment.mainActivityViewModel.podcast.value as PodcastContent?

            podcast?.let {
                MediaNavigationUtil.setContentBase(it)
                AnalyticsManager.setContentBase(it)
                ShareUtil.setAudioContentSlug(it.slug)
            }

            // The dialog is dismissed after playback has been requested.
            mainActivity.playPodcastAudio(podcastId!!, episode, extras, Uri.parse(episode.audioUrl), SourceType.PODCAST)
            fragment.dismiss()
        }
    }

    /**
     * Nothing is released here because the bitmap is only referenced by the views and the metadata
     * bundle.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
}
