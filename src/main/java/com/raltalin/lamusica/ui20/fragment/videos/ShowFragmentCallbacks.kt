package com.raltalin.lamusica.ui20.fragment.videos

import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.Content
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.fragment.videos.listener.OnDetailShowListener
import com.raltalin.lamusica.util20.favorites.FavoriteCallback

/**
 * Fills ShowFragment's header with the loaded show and points its share, favorite and podcast
 * buttons at the callback, then asks for the show's first episodes. A cleared show (null) is
 * skipped.
 */
internal fun onViewCreatedShowObserver(
    showId: String?,
    callback: OnDetailShowListener,
    view: View,
    playBtn: ImageView,
    videosSectionViewModel: VideosSectionViewModel,
    isFavorited: Boolean?
) = Observer<Content?> { show ->
    if (show == null) return@Observer
    // The same landscape image fills both the play button and the collapsed header image.
    Glide.with(view).load(show.images.landscape).placeholder(R.drawable.card_placeholder).into(playBtn)
    Glide.with(view).load(show.images.landscape).placeholder(R.drawable.card_placeholder)
        .into(view.findViewById<ImageView>(R.id.collapse_header_image))

    // The expanded and collapsed favorite icons are set together, so both show the same state
    // after a toggle.
    val favoriteIcons = listOf<ImageView>(view.findViewById(R.id.iv_favorited), view.findViewById(R.id.collapse_iv_favorited))
    val onFavorited = View.OnClickListener {
        // The result lambda gets the new favorited state; the English title is the one passed on.
        callback.onDetailFavorited(show.id, show.title.en) { favorited ->
            favoriteIcons.forEach { it.setImageResource(if (favorited) R.drawable.ic_favorite_1 else R.drawable.ic_favorite_0) }
        }
    }
    view.findViewById<View>(R.id.show_favorited).setOnClickListener(onFavorited)
    view.findViewById<View>(R.id.collapse_favorited).setOnClickListener(onFavorited)
    view.findViewById<View>(R.id.show_share).setOnClickListener { callback.onDetailShare(show) }
    view.findViewById<View>(R.id.collapse_share).setOnClickListener { callback.onDetailShare(show) }
    // An empty podcast id hides the podcast button. The listener is still attached but cannot be
    // reached while the button is gone.
    view.findViewById<View>(R.id.show_podcast).apply {
        visibility = if (show.podcastId.isEmpty()) View.GONE else View.VISIBLE
        setOnClickListener { callback.onDetailPodcast(show) }
    }

    // Clears paging left by an earlier load, so the first request starts over. The scroll listener
    // asks for more only while hasMore is true.
    videosSectionViewModel.timestamp = ""
    videosSectionViewModel.hasMore = true
    // An explicit showId wins over the loaded show's own id.
    videosSectionViewModel.getShowVideos(showId ?: show.id)
}

/** Asks for the show's next episodes when the list is scrolled to its end and more are left. */
internal fun onViewCreatedScrollListener(videosSectionViewModel: VideosSectionViewModel, showId: String?) =
    object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // canScrollVertically(1) is false once the list cannot move further down. This runs on
            // every scroll-state change there, so hasMore is the only thing stopping repeat
            // requests.
            if (!recyclerView.canScrollVertically(1) && videosSectionViewModel.hasMore) {
                videosSectionViewModel.getShowVideos(showId ?: "")
            }
        }
    }

/** The header's favorite icon shows the show's new state; a failure is told with a toast. */
internal fun onFavoriteCallback(activity: MainActivityV2, fragment: ShowFragment) = object : FavoriteCallback {
    override fun onComplete(isFavorite: Boolean) {
        // The view is null once the fragment's view is destroyed; the update is then skipped. Only
        // the expanded header's icon is set here.
        fragment.view?.findViewById<ImageView>(R.id.iv_favorited)
            ?.setImageResource(if (isFavorite) R.drawable.ic_favorite_1 else R.drawable.ic_favorite_0)
    }

    override fun onFailure() {
        Toast.makeText(activity, R.string.content_connection_error, Toast.LENGTH_SHORT).show()
    }
}

/** Hands the show's new favorite state to the detail's callback; a failure is told with a toast. */
internal fun onDetailFavoritedCallback(activity: MainActivityV2, fragment: ShowFragment, callback: (Boolean) -> Unit) =
    object : FavoriteCallback {
        override fun onComplete(isFavorite: Boolean) {
            // The result can arrive after the fragment is removed. The callback runs only while it
            // is added, since it sets the fragment's views.
            if (fragment.isAdded) callback(isFavorite)
        }

        override fun onFailure() {
            Toast.makeText(activity, R.string.content_connection_error, Toast.LENGTH_SHORT).show()
        }
    }
