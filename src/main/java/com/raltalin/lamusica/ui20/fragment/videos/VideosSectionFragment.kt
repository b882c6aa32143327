/*
 * Shows the video sections screen as a vertical list and passes taps on its items to the host
 * activity. Section data comes from a VideosSectionViewModel scoped to the activity. The fragment
 * requests the data once, then builds a new list adapter each time the LiveData emits. Clicks
 * arrive through OnContentClickListener and either open a show page or start playback with a media
 * bundle.
 */
package com.raltalin.lamusica.ui20.fragment.videos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.Content
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.fragment.BaseNavigationFragment
import com.raltalin.lamusica.ui20.fragment.videos.adapter.VideosSectionsAdapter
import com.raltalin.lamusica.ui20.fragment.videos.listener.OnContentClickListener
import com.raltalin.lamusica.util20.SourceType

class VideosSectionFragment : BaseNavigationFragment(), OnContentClickListener {

    private lateinit var videosSectionViewModel: VideosSectionViewModel
    /**
     * Assigned only inside the sections observer, so it stays uninitialized until the first
     * emission.
     */
    private lateinit var videoSections : RecyclerView

    companion object {
        fun newInstance(): VideosSectionFragment {
            return VideosSectionFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so loaded sections outlive this fragment and are shared with
        // other fragments of the same activity.
        videosSectionViewModel = ViewModelProvider(requireActivity()).get(VideosSectionViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_videos_section, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fetches only when nothing is loaded yet, so a new view reuses the cached sections.
        if (videosSectionViewModel.sections.value == null) {
            videosSectionViewModel.getSections()
        }

        val liveData = videosSectionViewModel.sections
        // Each emission builds a fresh adapter with the new rows and then applies the padding. The
        // padding is set here because earlier calls return before the list exists.
        liveData.observe(viewLifecycleOwner) { sections ->
            videoSections = view.findViewById(R.id.videos_sections)

            val videosSectionsAdapter = VideosSectionsAdapter(requireContext(), this)
            videosSectionsAdapter.rows = sections!!

            videoSections.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            videoSections.adapter = videosSectionsAdapter

            // Reads the current mini player state, which must already hold a value or this throws.
            val isMiniPlayerVisible = navigationViewModel.isMiniPlayerVisible.value!!
            updateListBottomPadding(isMiniPlayerVisible)
        }
    }

    override fun onShowClick(content: Content) {
        (requireActivity() as MainActivityV2).showSingleShowFragment(content.itemId)
    }

    /**
     * Dispatches on content.type: "show" opens the show page, "video" and "show-episode" start
     * playback as a video source, and any other type does nothing.
     */
    override fun onVideoClick(content: Content) {
        val id = content.itemId
        val type = content.type
        val bundle = Bundle().apply {
            this.putString("com.raltalin.lamusica.MEDIA_ID", id)
            this.putString("com.raltalin.lamusica.MEDIA_TYPE", type)
            this.putString("com.raltalin.lamusica.MEDIA_PARENT_ID", content.parentId)
            this.putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
        }

        val activity = (requireActivity() as MainActivityV2)
        when (type) {
            "show" -> activity.showSingleShowFragment(content.itemId)
            "video", "show-episode" -> activity.playFromMediaId(id, bundle, true, SourceType.VIDEO)
        }
    }

    /**
     * Unlike video clicks, this plays by content.id rather than itemId, with an empty parent id
     * and the HOME source type.
     */
    override fun onMomentClick(content: Content) {
        val id = content.id
        val type = content.type
        val bundle = Bundle().apply {
            this.putString("com.raltalin.lamusica.MEDIA_ID", id)
            this.putString("com.raltalin.lamusica.MEDIA_TYPE", type)
            this.putString("com.raltalin.lamusica.MEDIA_PARENT_ID", "")
            this.putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
        }

        val activity = (requireActivity() as MainActivityV2)
        activity.playFromMediaId(id, bundle, true, SourceType.HOME)
    }

    override fun updateListBottomPadding(isMiniPlayerVisible: Boolean) {
        // Returns when the fragment is detached, since resources need a context, or before the
        // first emission has assigned the list.
        if (!isAdded) return

        if (::videoSections.isInitialized.not()) return

        val bottomPadding = if (isMiniPlayerVisible) {
            resources.getDimension(R.dimen.bottom_nav_menu_height)
        } else {
            resources.getDimension(R.dimen.design_bottom_navigation_height)
        }

        videoSections.setPadding(
            0,
            0,
            0,
            bottomPadding.toInt()
        )
    }
}
