/*
 * Plays a bundled splash video that fills its view, then asks StartActivityV2 to load the app
 * config when playback ends. A resource boolean picks a lighter video file for low-density
 * screens. The prepared listener scales the view so that the video is not letterboxed.
 */
package com.raltalin.lamusica.ui20.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.StartActivityV2

class VideoSplashFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_video_splash, container, false)

        val videoView: VideoView = view.findViewById(R.id.videoView)
        // Builds an android.resource URI from the package name and the numeric raw resource id.
        val path =
            "android.resource://" + requireContext().packageName + "/" + if (resources.getBoolean(R.bool.is_low_dpi_for_video)) {
                R.raw.splash_low
            } else R.raw.splash
        videoView.setVideoPath(path)
        videoView.start()

        // Registered after start(), and it fires once the player has read the video's size.
        videoView.setOnPreparedListener {
            val mediaPlayerRatio = it.videoWidth.toFloat() / it.videoHeight.toFloat()
            val screenRatio = videoView.width.toFloat() / videoView.height.toFloat()
            // Stretching one axis makes the scaled view's ratio equal the video's. Example:
            // 1920x1080 video (1.778) in a 1080x1920 view (0.5625) gives scaleBy 3.16, so scaleX
            // is 3.16; with those sizes swapped scaleBy is 0.316 and scaleY becomes 3.16.
            val scaleBy = mediaPlayerRatio / screenRatio
            if (scaleBy >= 1f) {
                videoView.scaleX = scaleBy
            } else videoView.scaleY = 1f / scaleBy
        }

        // Leaving the splash depends on playback finishing.
        videoView.setOnCompletionListener {
            (activity as StartActivityV2).loadAppConfig()
        }

        return view
    }

}
