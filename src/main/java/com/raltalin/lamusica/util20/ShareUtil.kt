/*
 * Builds a share message with a content link and shows it in a bottom-sheet picker of apps that
 * accept plain-text sends. The sheet and the audio and video slugs are shared object state, set
 * through the setters before onShare runs. getShareUrl chooses the path by contentType. Most types
 * use a stored slug, while feed and podcast episodes use contentId. When the user picks an app,
 * the send intent is started from the fragment's activity.
 */
package com.raltalin.lamusica.util20

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.Fragment
import com.raltalin.lamusica.R
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.ui.view.BottomSheetLayout
import com.raltalin.lamusica.util.bottomsheet.IntentPickerSheetView

object ShareUtil {
    const val TAG = "ShareUtil"
    /**
     * Read once, when ShareUtil is first accessed, so remote config must already be loaded then,
     * and later changes to it are not picked up.
     */
    private val shareUrl = LamusicaNetworkBuilder.remoteConfigResponse.baseUrls.shareUrl
    private var bottomSheetLayout: BottomSheetLayout? = null
    /**
     * Shared by all callers, so the last slug set wins. If none was set, the link ends in an empty
     * segment, such as "{shareUrl}/podcasts/".
     */
    private var audioContentSlug = ""
    private var videoContentSlug = ""
    const val podcastsEpisode = "podcasts"
    const val podcastShow = "podcast-show"
    const val feed = "feed"
    const val videos = "videos"
    const val station = "stations"
    const val playlist = "playlist"
    const val video = "video"
    const val livestream = "livestream"
    const val podcast = "podcast"

    fun setBottomSheetLayout(bottomSheetLayout: BottomSheetLayout) {
        this.bottomSheetLayout = bottomSheetLayout
    }

    fun setAudioContentSlug(slug: String) {
        this.audioContentSlug = slug
    }

    fun setVideoContentSlug(slug: String) {
        this.videoContentSlug = slug
    }

    fun onShare(
        fragment: Fragment,
        contentId: String,
        contentType: String,
        dialogBottomSheetLayout: BottomSheetLayout? = null
    ) {
        // A sheet passed in takes precedence over the stored one; if both are null, nothing is
        // shown and no error is reported.
        val bottomSheetLayout = dialogBottomSheetLayout ?: this.bottomSheetLayout
        bottomSheetLayout?.let {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(
                Intent.EXTRA_TITLE,
                "La Musica"
            )
            // The link is placed in the intent before the picker opens, so every target receives
            // it.
            intent.putExtra(
                Intent.EXTRA_TEXT,
                getShareUrl(fragment.requireContext(), contentId, contentType)
            )
            it.showWithSheetView(
                IntentPickerSheetView(
                    fragment.activity, intent, "Share with..."
                ) { activityInfo ->
                    it.dismissSheet()
                    // A null selection, or a fragment that has been detached since the sheet
                    // opened, skips starting anything.
                    if (activityInfo != null && fragment.isAdded) {
                        // Facebook is detected either by a label equal to "Facebook" or by a
                        // component class name containing the Facebook app's package.
                        val isFBSelected = activityInfo.componentName != null
                                && !TextUtils.isEmpty(activityInfo.componentName.className)
                                && activityInfo.componentName.className.contains("com.facebook.katana")
                        if ((!TextUtils.isEmpty(activityInfo.label)
                                    && activityInfo.label == "Facebook")
                            || isFBSelected
                        ) {
                            // Rebuilds the link from the current slug state, so a slug changed
                            // while the sheet was open alters the text sent to Facebook.
                            val url = getShareUrl(fragment.requireContext(), contentId, contentType)
                            intent.putExtra(
                                Intent.EXTRA_TEXT,
                                url
                            )
                            fragment.activity?.startActivity(
                                activityInfo.getConcreteIntent(intent)
                            )
                            Log.d(TAG, url)
                        } else {
                            // The non-Facebook path also checks that the fragment is still
                            // attached before starting the chosen activity.
                            if (fragment.isAdded) {
                                fragment.activity?.startActivity(
                                    activityInfo.getConcreteIntent(intent)
                                )
                            }
                        }
                    }
                })
        }
    }

    private fun getShareUrl(
        context: Context,
        contentId: String,
        contentType: String
    ): String {
        Log.d(TAG, "contentId: $contentId contentType: $contentType")
        // Example with contentId "123" and audio slug "abc": type "stations" gives
        // "{shareUrl}/stations/abc" without the id, "podcasts" gives
        // "{shareUrl}/podcasts/abc/episodes/123", and "feed" gives "{shareUrl}/videos/123".
        return when (contentType) {
            podcastShow -> { // Podcast Show Page
                context.getString(R.string.share_audio) + " $shareUrl/podcasts/$audioContentSlug"
            }

            // contentType itself becomes the path segment, so "livestream" yields
            // "{shareUrl}/livestream/{videoSlug}".
            videos, video, livestream -> { // Full Videos Page
                context.getString(R.string.share_video) + " $shareUrl/$contentType/$videoContentSlug"
            }

            feed -> { // Video Episode Page
                context.getString(R.string.share_video) + " $shareUrl/videos/$contentId"
            }

            podcastsEpisode -> { // Audio Episode Page
                context.getString(R.string.share_episode) + " $shareUrl/$contentType/$audioContentSlug/episodes/$contentId"
            }

            else -> { // Audio Full Page
                // Any type not listed above, including unknown strings, lands here and is used
                // verbatim as a path segment.
                context.getString(R.string.share_audio) + " $shareUrl/$contentType/$audioContentSlug"
            }
        }
    }
}
