/*
 * Shows the home tab as a RecyclerView of rows from HomeViewModel, drawn by HomeContentAdapter.
 * The rows are fetched once per ViewModel, using the user's DMA id and user id. The adapter calls
 * back into this fragment through OnHomeSetupListener. It asks it to prefetch carousel videos with
 * DownloadManager, to show a parallax background image, and to report banner impressions. Bottom
 * padding follows the mini player through the hook in BaseNavigationFragment.
 */
package com.raltalin.lamusica.ui20.fragment.home

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.HomepageContent
import com.raltalin.lamusica.ui20.fragment.BaseNavigationFragment
import com.raltalin.lamusica.ui20.fragment.home.adapters.HomeContentAdapter
import com.raltalin.lamusica.util20.UserPropertiesUtil
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Log tag for the carousel download messages.
 */
const val DOWNLOADER_MANAGER = "DownloadManager"

/**
 * Shows the home tab: the live row, then the rows of the user's location, each row by its type.
 */
class HomeFragment : BaseNavigationFragment(), HomeContentAdapter.OnHomeSetupListener {

    companion object {
        fun newInstance() = HomeFragment()
    }

    /**
     * Scoped to this fragment, not its view, so loaded rows survive the view being destroyed and
     * rebuilt.
     */
    private lateinit var homeViewModel: HomeViewModel
    private lateinit var homeContentAdapter: HomeContentAdapter
    private lateinit var homeContent: RecyclerView
    private lateinit var parallaxBackground: ImageView
    private lateinit var progressBar: ProgressBar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        homeContent = view.findViewById(R.id.home_content)
        parallaxBackground = view.findViewById(R.id.parallax_background)
        progressBar = view.findViewById(R.id.loading)

        // This fragment is passed twice; one of those is the listener that receives the callbacks
        // below.
        homeContentAdapter = HomeContentAdapter(activity, this, this)
        homeContent.layoutManager = LinearLayoutManager(requireContext())
        homeContent.adapter = homeContentAdapter
        // The base class observer drops values that arrive before homeContent exists, so the
        // current visibility is applied here.
        updateListBottomPadding(navigationViewModel.isMiniPlayerVisible.value ?: false)

        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        // Each emission replaces every row and redraws the whole list; it also hides the loading
        // spinner.
        homeViewModel.homepageRows.observe(viewLifecycleOwner) { rows ->
            progressBar.visibility = View.GONE
            homeContentAdapter.homeRows = rows
            homeContentAdapter.notifyDataSetChanged()
        }
        // Fetches only when no rows exist yet; on a rebuilt view the observer above gets the
        // stored rows again.
        if (homeViewModel.homepageRows.value == null) {
            progressBar.visibility = View.VISIBLE
            homeViewModel.getCurrentLiveStreams(
                requireContext(),
                UserPropertiesUtil.userDMAId(requireContext()),
                UserPropertiesUtil.userId(requireContext())
            )
        }
    }

    /**
     * Keeps the last row clear of the bottom navigation, and of the mini player while it shows.
     */
    override fun updateListBottomPadding(isMiniPlayerVisible: Boolean) {
        // The observer that calls this is bound to the fragment, not its view, so it can fire
        // before the list exists or after the fragment is detached.
        if (isAdded && ::homeContent.isInitialized) {
            homeContent.setPadding(
                0,
                0,
                0,
                if (isMiniPlayerVisible) {
                    resources.getDimension(R.dimen.bottom_nav_menu_height).toInt()
                } else {
                    resources.getDimension(R.dimen.design_bottom_navigation_height).toInt()
                }
            )
        }
    }

    /**
     * Downloads the carousel's videos that are not on the device yet, into the app's Downloads
     * folder under the names VideoCardFragment looks for ("<id>-<file name>").
     */
    override fun onPrepareDownload(rowItems: ArrayList<HomepageContent>) {
        // Returns without downloading when the fragment is detached or the external files
        // directory is unavailable.
        val context = context ?: return
        val downloadDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: return
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        rowItems.filter { it.videos.isNotEmpty() }.forEach { item ->
            val fileName = item.id + "-" + item.videos.substring(item.videos.lastIndexOf('/') + 1)
            // A file already present is skipped, so calling this again does not re-download
            // finished videos.
            if (!File(downloadDirectory, fileName).exists()) {
                Log.d(DOWNLOADER_MANAGER, "Downloading $fileName")
                // Enqueue returns at once; the system download service does the transfer outside
                // this fragment.
                downloadManager.enqueue(
                    DownloadManager.Request(Uri.parse(item.videos))
                        .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
                )
            }
        }
    }

    override fun onSetParallaxBackground(imageUrl: String) {
        parallaxBackground.visibility = View.VISIBLE
        // DATA caches the fetched source bytes on disk, so the image is not downloaded again on
        // later loads.
        Glide.with(this)
            .load(imageUrl)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(parallaxBackground)
    }

    /**
     * Reports the banner's impression to its pixel tracker, if it has one.
     */
    override fun onSetOverlayImage(imageView: ImageView, pixelTrackerUrl: String) {
        if (pixelTrackerUrl.isEmpty()) return
        // The request is sent asynchronously and its body is never read; the callbacks run off the
        // main thread.
        OkHttpClient().newCall(Request.Builder().url(pixelTrackerUrl).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d("PixelTracker", "Failed: ${e.message}")
            }

            override fun onResponse(call: Call, response: Response) {
                // Closing the response releases its connection even though nothing is read from
                // it.
                response.close()
            }
        })
    }
}
