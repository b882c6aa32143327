/*
 * Shows each HomepageContent as a pulsing image tile in a RecyclerView. Binding loads the item's
 * square image through Glide. It also sets a click that fills shared analytics extras, logs
 * "OpenedItem" and then has the host play the item as a preview; the context must be a
 * MainActivityV2, or that cast throws. Each ViewHolder starts its own endless scale animation
 * once, when it is created.
 */
package com.raltalin.lamusica.ui20.fragment.home.adapters

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.model20.HomepageContent
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import java.util.ArrayList

class LivestreamRowAdapter(val context: Context, private val rowItems: ArrayList<HomepageContent>) :
    RecyclerView.Adapter<LivestreamRowAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LivestreamRowAdapter.ViewHolder {
        // Inflates without attaching to the parent, since RecyclerView attaches the row itself.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_live_now, parent, false))
    }
    override fun getItemCount(): Int {
        return rowItems.size
    }
    override fun onBindViewHolder(holder: LivestreamRowAdapter.ViewHolder, position: Int) {
        val item = rowItems[position]
        // As default item image
        val imageUrl = item.images.square
        // If the https load fails, the error request retries the same URL over http; DATA caches
        // only the fetched source bytes on disk.
        Glide.with(context)
            .load(imageUrl)
            .error(Glide.with(context).load(imageUrl.replace("https://", "http://")))
            .placeholder(R.drawable.card_placeholder).diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(holder.image)

        holder.image.setOnClickListener {
            // Prepare extras for analytics event
            AnalyticsManager.eventPropertiesExtras.putString("contentID", item.contentId)
            AnalyticsManager.eventPropertiesExtras.putString("contentType", item.type)
            AnalyticsManager.eventPropertiesExtras.putString("contentTitle", item.title.en)
            AnalyticsManager.eventPropertiesExtras.putString("contentSection", "home")
            // Log analytics event
            AnalyticsManager.logEvent("OpenedItem")

            (context as MainActivityV2).playFromMediaId(
                item.contentId,
                Bundle().apply {
                    putString("com.raltalin.lamusica.MEDIA_ID", item.contentId)
                    putString("com.raltalin.lamusica.MEDIA_TYPE", item.type)
                    putString("com.raltalin.lamusica.MEDIA_PARENT_ID", item.parentId)
                    putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
                },
                isPreview = true)
        }
    }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.item_image)
        /**
         * Runs once per holder, so the pulse starts at creation rather than at bind and keeps
         * running while the holder is reused for other items.
         */
        init {
            val set = AnimatorSet()
            // The four keyframes split each cycle into thirds of about 667 ms: shrink from 0.8 to
            // 0.6, grow back to 0.8, then hold. Because the cycle ends at 0.8, a restart has no
            // jump.
            val scaleX = ObjectAnimator.ofFloat(image, "scaleX", *floatArrayOf(0.8f, 0.6f, 0.8f, 0.8f))
            scaleX.repeatCount = ValueAnimator.INFINITE
            scaleX.repeatMode=ValueAnimator.RESTART
            val scaleY = ObjectAnimator.ofFloat(image, "scaleY", *floatArrayOf(0.8f, 0.6f, 0.8f, 0.8f))
            scaleY.repeatCount = ValueAnimator.INFINITE
            scaleY.repeatMode=ValueAnimator.RESTART
            val playTogether = ArrayList<Animator>()
            playTogether.add(scaleX)
            playTogether.add(scaleY)
            set.playTogether(playTogether)
            // Setting the duration on the set applies it to both children, so the X and Y scales
            // stay in step.
            set.setDuration(2000)
            set.start()
        }
    }
}
