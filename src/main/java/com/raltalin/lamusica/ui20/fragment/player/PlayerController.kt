/*
 * Swaps the player screen shown in R.id.test_fragment_placeholder, keeping one process-wide tag
 * for the player last requested. Most switch methods follow the same steps: store the tag, reuse a
 * fragment already registered under it or create one, replace the container's content, push a
 * named back-stack entry and commit. The two livestream methods first pop the other livestream
 * screen and tell the new fragment which one was opened first. The destroy methods act on whatever
 * currentFragmentTag names, so they depend on a switch call having set it earlier.
 */
package com.raltalin.lamusica.ui20.fragment.player

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.fragment.player.audio.ChartPlayerFragment
import com.raltalin.lamusica.ui20.fragment.player.audio.PlaylistPlayerFragment
import com.raltalin.lamusica.ui20.fragment.player.audio.PodcastPlayerFragment
import com.raltalin.lamusica.ui20.fragment.player.audio.StationChatPlayerFragment
import com.raltalin.lamusica.ui20.fragment.player.video.EpisodeVideoPlayerFragment
import com.raltalin.lamusica.ui20.fragment.player.video.FullVideoPlayerFragment
import com.raltalin.lamusica.ui20.fragment.player.video.PodcastVideoPlayerFragment
import com.raltalin.lamusica.ui20.fragment.player.video.livestream.LivestreamChatPlayerFragment
import com.raltalin.lamusica.ui20.fragment.player.video.livestream.LivestreamPlayerFragment

object PlayerController {

    /**
     * Set by every switch method except switchToLivestreamChatPlayer's pop branch logic, which
     * reads it first; as a field of an object it outlives any single activity within the process.
     */
    private var currentFragmentTag: String = ""

    fun switchToPodcastPlayer(activity: FragmentActivity) {
        currentFragmentTag = "PodcastPlayerFragment"
        // A fragment still held by the manager under this tag is reused, so its original arguments
        // are kept rather than new ones being created.
        val contextFragment: Fragment =
            activity.supportFragmentManager.findFragmentByTag(currentFragmentTag)
                ?: PodcastPlayerFragment.newInstance()
        // commitAllowingStateLoss commits even after the activity saved its state, where commit()
        // would throw IllegalStateException; the change may then be lost if state is restored.
        activity.supportFragmentManager.beginTransaction().replace(
            R.id.test_fragment_placeholder,
            contextFragment,
            currentFragmentTag
        ).addToBackStack("podcastPlayer").commitAllowingStateLoss()
    }

    fun switchToPlaylistPlayer(activity: FragmentActivity) {
        currentFragmentTag = "PlaylistPlayerFragment"
        val contextFragment: Fragment =
            activity.supportFragmentManager.findFragmentByTag(currentFragmentTag)
                ?: PlaylistPlayerFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().replace(
            R.id.test_fragment_placeholder,
            contextFragment,
            currentFragmentTag
        ).addToBackStack("playlistPlayer").commitAllowingStateLoss()
    }

    fun switchToChartPlayer(activity: FragmentActivity) {
        currentFragmentTag = "ChartPlayerFragment"
        val contextFragment: Fragment =
            activity.supportFragmentManager.findFragmentByTag(currentFragmentTag)
                ?: ChartPlayerFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().replace(
            R.id.test_fragment_placeholder,
            contextFragment,
            currentFragmentTag
        ).addToBackStack("playlistPlayer").commitAllowingStateLoss()
    }

    fun switchToRadioChatPlayer(activity: FragmentActivity) {
        currentFragmentTag = "StationChatPlayer"
        // No lookup by tag here, so every call creates a fresh fragment.
        val fragment = StationChatPlayerFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().replace(
            R.id.test_fragment_placeholder,
            fragment,
            currentFragmentTag
        ).addToBackStack("chatRadioPlayer").commitAllowingStateLoss()
    }

    fun switchToVideoPlayer(activity: FragmentActivity) {
        currentFragmentTag = "FullVideoPlayerFragment"
        val contextFragment: Fragment =
            activity.supportFragmentManager.findFragmentByTag(currentFragmentTag)
                ?: FullVideoPlayerFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().replace(
            R.id.test_fragment_placeholder,
            contextFragment,
            currentFragmentTag
        ).addToBackStack("videoPlayer").commitAllowingStateLoss()
    }

    fun switchToLivestreamChatPlayer(activity: FragmentActivity) {
        // Example: coming from LivestreamPlayerFragment, its entry is popped and the flag is
        // false; from any other tag nothing is popped and the flag is true. popBackStack is
        // queued, so it runs before the replace committed below.
        val openChatFirst: Boolean = if (currentFragmentTag == "LivestreamPlayerFragment") {
            activity.supportFragmentManager.popBackStack()
            false
        } else {
            true
        }

        currentFragmentTag = "LivestreamChatPlayer"
        val contextFragment: Fragment =
            activity.supportFragmentManager.findFragmentByTag(currentFragmentTag)
                ?: LivestreamChatPlayerFragment.newInstance(openChatFirst)
        activity.supportFragmentManager.beginTransaction().replace(
            R.id.test_fragment_placeholder,
            contextFragment,
            currentFragmentTag
        ).addToBackStack("livestreamChatPlayer").commitAllowingStateLoss()
    }

    fun switchToLivestreamPlayer(activity: FragmentActivity) {
        // The flag will be true if the player is being opened first.
        val openChatFirst: Boolean = if (currentFragmentTag == "LivestreamChatPlayer") {
            activity.supportFragmentManager.popBackStack()
            false
        } else {
            true
        }
        currentFragmentTag = "LivestreamPlayerFragment"
        val contextFragment: Fragment =
            activity.supportFragmentManager.findFragmentByTag(currentFragmentTag)
                ?: LivestreamPlayerFragment.newInstance(openChatFirst)
        activity.supportFragmentManager.beginTransaction().replace(
            R.id.test_fragment_placeholder,
            contextFragment,
            currentFragmentTag
        ).addToBackStack("livestreamPlayer").commitAllowingStateLoss()
    }

    fun switchToPodcastVideoPlayer(activity: FragmentActivity) {
        currentFragmentTag = "PodcastVideoPlayerFragment"
        val contextFragment: Fragment =
            activity.supportFragmentManager.findFragmentByTag(currentFragmentTag)
                ?: PodcastVideoPlayerFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().replace(
            R.id.test_fragment_placeholder,
            contextFragment,
            currentFragmentTag
        ).addToBackStack("podcastVideoPlayer").commitAllowingStateLoss()
    }

    fun switchToShowEpisodePlayer(activity: FragmentActivity) {
        currentFragmentTag = "EpisodeVideoPlayerFragment"
        val contextFragment: Fragment =
            activity.supportFragmentManager.findFragmentByTag(currentFragmentTag)
                ?: EpisodeVideoPlayerFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().replace(
            R.id.test_fragment_placeholder,
            contextFragment,
            currentFragmentTag
        ).addToBackStack("showEpisodeVideoPlayer").commitAllowingStateLoss()
    }

    /**
     * Acts only when the station chat player is current, passing "chatRadioPlayer", the back-stack
     * name that switchToRadioChatPlayer uses.
     */
    fun verifyAndDestroyCurrentFragment(activity: FragmentActivity) {
        if (currentFragmentTag == "StationChatPlayer") {
            destroyPlayerFragment(activity, "chatRadioPlayer")
        }
    }

    /**
     * Does nothing if no fragment is registered under currentFragmentTag, and leaves
     * currentFragmentTag unchanged.
     */
    fun destroyPlayerFragment(activity: FragmentActivity, backStackTag: String? = null) {
        activity.supportFragmentManager.let { fragmentManager ->
            fragmentManager.findFragmentByTag(currentFragmentTag)?.let { fragment ->
                fragmentManager.beginTransaction().remove(fragment)
                // POP_BACK_STACK_INCLUSIVE pops every entry above the newest one with this name
                // and that entry too; if no entry has the name, nothing is popped.
                backStackTag?.run {
                    fragmentManager.popBackStack(backStackTag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            }
        }
    }
}
