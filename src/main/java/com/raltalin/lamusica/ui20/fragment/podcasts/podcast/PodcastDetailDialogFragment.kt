/*
 * Shows a full-screen dialog with a podcast's title, subtitle, authors, description and cover, all
 * read from the fragment arguments stored under the PODCAST_* keys. onCreate fetches the
 * activity-scoped MainActivityViewModel. onViewCreated then binds the views, fills the text and
 * wires the favorite, share and dismiss actions. The favorite icon starts from the passed flag and
 * is then kept in step by observing the view model's favorites and asking the host MainActivityV2
 * for the current state. The cover is loaded as a bitmap so Palette can tint a gradient behind it,
 * and the activity casts mean the host must be MainActivityV2.
 */
package com.raltalin.lamusica.ui20.fragment.podcasts.podcast

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.palette.graphics.Palette
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.analytics20.ShareType
import com.raltalin.lamusica.ui.view.BottomSheetLayout
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.activity.MainActivityViewModel
import com.raltalin.lamusica.util20.InjectorUtils
import com.raltalin.lamusica.util20.ShareUtil
import com.raltalin.lamusica.util20.favorites.FavoriteCallback

/**
 * Argument keys: a caller stores values under these in the fragment's arguments bundle and
 * onViewCreated reads them back; PODCAST_FAVORITED holds a Boolean and every other key a String.
 */
const val PODCAST_TITLE = "podcast_title"
const val PODCAST_SUBTITLE = "podcast_subtitle"
const val PODCAST_AUTHORS = "podcast_authors"
const val PODCAST_DESCRIPTION = "podcast_description"
const val PODCAST_FAVORITED = "podcast_favorited"
const val PODCAST_IMAGE = "podcast_image"
const val PODCAST_DETAIL_ID = "podcast_detail_id"


public class PodcastDetailDialogFragment: DialogFragment(), View.OnClickListener
{
    private lateinit var podcastLayout: ConstraintLayout
    private lateinit var podcastBackground : FrameLayout
    private lateinit var podcastImage: ImageView
    private lateinit var podcastTitle: TextView
    private lateinit var podcastSubtitle: TextView
    private lateinit var podcastAuthor: TextView
    private lateinit var podcastDescription: TextView
    // Not private, so code outside the class can reach the favorite icon; until onViewCreated has
    // run it is unassigned and reading it throws.
    lateinit var podcastFavorited: ImageView
    private lateinit var podcastShare: ImageView
    private lateinit var dismissButton: ImageView
    private lateinit var bottomSheetLayout: BottomSheetLayout
    // Scoped to the host activity because the provider is built on requireActivity(), so it is the
    // same instance the activity and its other fragments see.
    private lateinit var mainActivityViewModel : MainActivityViewModel

    override fun onStart(){
        super.onStart()
        // The dialog's window exists by onStart, and MATCH_PARENT in both directions makes the
        // dialog cover the whole screen instead of wrapping its content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.UserAuth_DialogFragment)
        // Without an attached activity the view model is not fetched and stays unassigned, and
        // onViewCreated reads it.
        if(activity == null) {
            return
        }

        mainActivityViewModel = ViewModelProvider(requireActivity(),
            InjectorUtils.provideMainActivityViewModel(requireContext())
        ).get(MainActivityViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When a DialogFragment is shown as a dialog, container is null, so this two-argument
        // inflate returns the inflated root without attaching it to anything.
        return inflater.inflate(R.layout.podcast_detail_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bottomSheetLayout = view.findViewById(R.id.bottomsheet_podcast_detail)
        dismissButton = view.findViewById(R.id.dismiss_button)
        dismissButton.setOnClickListener(this)

        podcastLayout = view.findViewById(R.id.podcast_detail_layout)
        podcastBackground = view.findViewById(R.id.podcast_background)
        podcastImage = view.findViewById(R.id.podcast_image)
        podcastTitle = view.findViewById(R.id.podcast_title)
        podcastSubtitle = view.findViewById(R.id.podcast_subtitle)
        podcastAuthor = view.findViewById(R.id.podcast_authors)
        podcastDescription = view.findViewById(R.id.podcast_description)
        podcastFavorited = view.findViewById(R.id.podcast_favorited)
        podcastShare = view.findViewById(R.id.podcast_share)

        val detailId = arguments?.getString(PODCAST_DETAIL_ID)

        // getBoolean yields false for a missing key, so isFavorited is null only when the whole
        // arguments bundle is absent.
        val isFavorited = arguments?.getBoolean(PODCAST_FAVORITED)
        val title = arguments?.getString(PODCAST_TITLE)
        val subtitle = arguments?.getString(PODCAST_SUBTITLE)
        val authors = arguments?.getString(PODCAST_AUTHORS)
        val description = arguments?.getString(PODCAST_DESCRIPTION)
        val imageUrl = arguments?.getString(PODCAST_IMAGE)

        podcastTitle.text = title
        podcastSubtitle.text = subtitle
        podcastAuthor.text = authors
        podcastDescription.text = description
        // An empty or null subtitle is hidden so it takes no space in the layout.
        podcastSubtitle.visibility = if (podcastSubtitle.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        if(isFavorited != null){
            podcastFavorited.setImageResource(if(isFavorited) R.drawable.ic_favorite_active else R.drawable.ic_favorite)
        }
        // The observer ignores the emitted value and asks the activity whether detailId is a
        // favorite, repainting the icon on every favorites change; detailId!! throws if no
        // PODCAST_DETAIL_ID was passed.
        mainActivityViewModel.favorites.observe(viewLifecycleOwner, Observer {
            val isFav = (activity as MainActivityV2).isFavorite(detailId!!)
            podcastFavorited.setImageResource(if(isFav) R.drawable.ic_favorite_active else R.drawable.ic_favorite)
        })
        // Share acts only when an id was passed; the id and title are written into
        // AnalyticsManager's shared extras just before the share event is sent.
        podcastShare.setOnClickListener {
            detailId?.let {
                (ShareUtil.onShare(this,detailId, "podcast-show", bottomSheetLayout))

                AnalyticsManager.eventPropertiesExtras.putString("temporalId", detailId)
                AnalyticsManager.eventPropertiesExtras.putString("temporalTitle",title)
                AnalyticsManager.sendEvent(MixPanelEvent.GenericAction, "share", ShareType.podcastShare)
            }
        }
        // Loaded as a bitmap so Palette can read its pixels; if the https load fails, the error
        // request retries the same URL over http. imageUrl!! is evaluated while the request is
        // built, so a missing PODCAST_IMAGE throws here.
        Glide.with(requireContext())
            .asBitmap()
            .load(imageUrl)
            .error(
                Glide.with(requireContext())
                    .asBitmap()
                    .load(imageUrl!!.replace("https://", "http://"))
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
            )
            .placeholder(R.drawable.card_placeholder)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(object: CustomTarget<Bitmap>(){
                // Nothing to release: the bitmap has already been handed to the ImageView.
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    try {
                        podcastImage.setImageBitmap(resource)
                        // Palette generates its colours asynchronously, so this callback can run
                        // after the fragment is detached. It therefore does nothing once the
                        // fragment is no longer added.
                        Palette.from(resource).generate{ palette ->
                            if(palette != null && isAdded) {
                                // Gray is the fallback for when the palette finds no dominant
                                // swatch.
                                val defaultColor = ContextCompat.getColor(requireContext(), R.color.lamusica_gray)
                                val dominantColor = palette.getDominantColor(defaultColor)
                                // Example: a cover whose dominant colour is dark blue gives a
                                // gradient that runs from that blue at the top into the app
                                // background colour at the bottom.
                                val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                    intArrayOf(dominantColor, getResources().getColor(R.color.lamusica_background_color)))

                                gradientDrawable.cornerRadius = 0f
                                podcastBackground.setBackgroundDrawable(gradientDrawable)
                            }
                        }
                    }catch (ex: IllegalStateException){
                        ex.printStackTrace()
                    }
                }
            })

        podcastSubtitle.text = subtitle
        // Tapping favorite records id and title in the analytics extras and asks the activity to
        // toggle the podcast under "podcasts"; the icon follows the result passed to onComplete,
        // and a failure leaves it unchanged.
        podcastFavorited.setOnClickListener{
            AnalyticsManager.eventPropertiesExtras.putString("temporalId", detailId)
            AnalyticsManager.eventPropertiesExtras.putString("temporalTitle",title)
            (activity as MainActivityV2).let {
                it.onFavorite(detailId!!, "podcasts", object: FavoriteCallback{
                    override fun onComplete(isFavorite: Boolean){
                        podcastFavorited.setImageResource(if(isFavorite) R.drawable.ic_favorite_active else R.drawable.ic_favorite)
                    }
                    override fun onFailure(){
                    }
                })
            }
        }
    }

    // Only the dismiss button is registered with this listener, so any other view is ignored.
    override fun onClick(view: View?) {
        if(view == dismissButton){
            dismiss()
        }
    }
}
