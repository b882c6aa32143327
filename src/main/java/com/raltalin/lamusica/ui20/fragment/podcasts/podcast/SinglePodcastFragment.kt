package com.raltalin.lamusica.ui20.fragment.podcasts.podcast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltalin.lamusica.model20.PodcastContent
import com.raltalin.lamusica.model20.PodcastEpisodeV2
import com.raltalin.lamusica.model20.SubscribedContent
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.FAVORITE_PODCAST
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.activity.MainActivityViewModel
import com.raltalin.lamusica.util20.InjectorUtils
import com.raltalin.lamusica.util20.MediaNavigationUtil
import com.raltalin.lamusica.util20.ShareUtil
import com.raltalin.lamusica.util20.favorites.FavoriteCallback

/**
 * One podcast: its header (the podcast that MainActivityV2.showSinglePodcastFragment put in the
 * activity's view model) and its episodes, a page at a time; the next page loads when the list is
 * scrolled to its end.
 */
class SinglePodcastFragment : Fragment(), PodcastEpisodesAdapter.OnEpisodeClickListener, OnPaginationListener {

    companion object {
        const val TAG = "SinglePodcastFragment"
        private const val PODCAST_ID = "podcast_id"
        fun newInstance(podcastId: String) = SinglePodcastFragment().apply { arguments = bundleOf(PODCAST_ID to podcastId) }
    }

    private lateinit var viewModel: SinglePodcastViewModel
    private lateinit var mainActivityViewModel: MainActivityViewModel
    private lateinit var episodesRecyclerView: RecyclerView
    private lateinit var episodesAdapter: PodcastEpisodesAdapter
    private var isLoading = false

    // The row of the episode that plays, whose seek bar and time follow the playback position.
    private var playingSeekBar: SeekBar? = null
    private var playingRemainingTime: TextView? = null
    private var playingDuration = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.single_podcast_fragment, container, false)
        episodesRecyclerView = view.findViewById(R.id.podcast_episodes)
        episodesRecyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter casts its context to MainActivityV2.
        episodesAdapter = PodcastEpisodesAdapter(requireActivity(), this)
        episodesRecyclerView.adapter = episodesAdapter
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val podcastId = requireArguments().getString(PODCAST_ID)!!
        val mainActivity = requireActivity() as MainActivityV2
        viewModel = ViewModelProvider(this).get(SinglePodcastViewModel::class.java)
        mainActivityViewModel = ViewModelProvider(requireActivity(),
            InjectorUtils.provideMainActivityViewModel(requireContext())).get(MainActivityViewModel::class.java)

        val podcastContent: PodcastContent = mainActivityViewModel.podcast.value!!
        episodesAdapter.podcastContent = podcastContent
        episodesAdapter.favorited = mainActivity.isFavorite(podcastId)
        episodesAdapter.subscribed = mainActivityViewModel.subscribed(podcastId)
        episodesAdapter.podcastElements = arrayListOf(podcastContent)
        // The episode that plays, when it is one of this podcast's, is marked and searched for.
        val playingId = if (MediaNavigationUtil.extras.getString(MediaNavigationUtil.MEDIA_PARENT_ID) == podcastId)
            MediaNavigationUtil.extras.getString(MediaNavigationUtil.MEDIA_ID, "") else ""
        episodesAdapter.currentContentId = playingId

        viewModel.podcastEpisodes.observe(viewLifecycleOwner) { episodes ->
            isLoading = false
            episodesAdapter.podcastElements = ArrayList<Any>(episodes.size + 1).apply {
                add(podcastContent)
                addAll(episodes)
            }
            episodesAdapter.notifyDataSetChanged()
        }

        mainActivityViewModel.subscriptions.observe(viewLifecycleOwner) {
            episodesAdapter.subscribed = mainActivityViewModel.subscribed(podcastId)
            episodesAdapter.notifyItemChanged(0)
        }

        mainActivityViewModel.mediaPosition.observe(viewLifecycleOwner) { position ->
            val seekBar = playingSeekBar ?: return@observe
            if (playingDuration > 0) {
                seekBar.progress = (position / 10 / playingDuration).toInt()
                val remaining = (playingDuration - position / 1000).coerceAtLeast(0)
                playingRemainingTime?.text = String.format("%02d:%02d", remaining / 60 % 60, remaining % 60)
            }
        }

        episodesRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val pagination = viewModel.pagination
                if (!isLoading && !recyclerView.canScrollVertically(1) && pagination.currentPage < pagination.totalPages) {
                    isLoading = true
                    viewModel.getEpisodes(requireContext(), podcastId, "", pagination.currentPage + 1, this@SinglePodcastFragment)
                }
            }
        })

        if (viewModel.podcastEpisodes.value == null) {
            isLoading = true
            viewModel.getEpisodes(requireContext(), podcastId, playingId, 1, this)
        }
    }

    override fun onScrollTo(position: Int) {
        // Row 0 is the header.
        episodesRecyclerView.scrollToPosition(position + 1)
    }

    override fun onEpisodePlaying(episode: PodcastEpisodeV2, position: Int, seekBar: SeekBar, remainingTime: TextView) {
        playingSeekBar = seekBar
        playingRemainingTime = remainingTime
        playingDuration = episode.duration.seconds
    }

    override fun onShare(podcastContent: PodcastContent) {
        ShareUtil.onShare(this, podcastContent.id, "podcast-show")
    }

    override fun onShow(showId: String) {
        (requireActivity() as MainActivityV2).showSingleShowFragment(showId)
    }

    override fun onFavorite(podcastId: String, podcastTitle: String) {
        (requireActivity() as MainActivityV2).onFavorite(podcastId, FAVORITE_PODCAST, object : FavoriteCallback {
            override fun onComplete(isFavorite: Boolean) {
                episodesAdapter.favorited = isFavorite
                episodesAdapter.notifyItemChanged(0)
            }
            override fun onFailure() {}
        })
    }

    override fun onSubscribe(contentId: String) {
        val mainActivity = requireActivity() as MainActivityV2
        val subscribedContent = SubscribedContent(contentId, "podcast")
        if (mainActivityViewModel.subscribed(contentId))
            mainActivityViewModel.removeSubscription(mainActivity.idToken, subscribedContent)
        else
            mainActivityViewModel.addSubscription(mainActivity.idToken, subscribedContent)
    }

    /** The header cover's dominant colour tints the status bar. */
    override fun onSetColor(color: Int) {
        activity?.window?.statusBarColor = color
    }
}
