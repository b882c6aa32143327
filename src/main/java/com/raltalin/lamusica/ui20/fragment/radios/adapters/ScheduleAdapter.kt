/*
 * Lists a station's schedule entries, each with a radio name, an hour range followed by the
 * timezone label, and a live image. onBindViewHolder turns the entry's from and to hours into
 * twelve-hour text through hourFormat and loads the image as a bitmap into a CustomTarget kept on
 * the ViewHolder. Because holders are reused, each bind first clears the target stored by the
 * previous bind, then starts a new load and stores its target.
 */
package com.raltalin.lamusica.ui20.fragment.radios.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.Schedule

import java.util.ArrayList

class ScheduleAdapter(private val context: Context,
                      private val timezoneLabel: String,
                      private val schedule: ArrayList<Schedule>) : RecyclerView.Adapter<ScheduleAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_schedule_station, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return schedule.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Reducing by 12 gives the clock hour, while the unreduced value still decides am or pm in
        // hourFormat; from, to and live_img_url must be non-null or binding throws.
        val from = schedule[position].from!! % 12
        val to = schedule[position].to!! % 12
        val info = "${hourFormat(schedule[position].from!!, from)}" +
                " - ${hourFormat(schedule[position].to!!, to)} $timezoneLabel"
        holder.scheduleName.text = schedule[position].radio_name
        holder.scheduleInfo.text = info
        val imgUrl = schedule[position].live_img_url!!
        // Clearing the earlier request keeps a slow load for the row's previous entry from setting
        // its bitmap on this reused row.
        Glide.with(context).clear(holder.imageTarget)
        holder.imageTarget = Glide.with(context)
                .asBitmap()
                .load(imgUrl)
                .error(
                        Glide.with(context)
                                .asBitmap()
                                .load(imgUrl.replace("https://", "http://"))
                )
                .placeholder(R.drawable.card_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(object : CustomTarget<Bitmap?>() {
                    override fun onResourceReady(
                            resource: Bitmap, transition: Transition<in Bitmap?>?
                    ) {
                        holder.scheduleImage.setImageBitmap(resource)
                    }

                    // The placeholder replaces the bitmap once the load is cleared.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        holder.scheduleImage.setImageDrawable(placeholder)
                    }
                })
    }

    /**
     * value1 is the hour as given and value2 the same hour mod 12; for example 13 gives value2 1
     * and "01:00pm", 9 gives "09:00am", and 0 gives "00:00am". When value2 is 0, pm is chosen only
     * when value1 is exactly 12, so 12 gives "00:00pm" and 24 gives "00:00am".
     */
    private fun hourFormat(value1: Int, value2: Int): String {
        val hour = if (value2 == 0 || value2 == 24) {
            "00:00${if (value1 == 12) "pm" else "am"}"
        } else {
            val hour = if (value2 < 10) "0$value2" else "$value2"
            "$hour:00${if (value1 > 11) "pm" else "am"}"
        }
        return hour
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val scheduleName : TextView = itemView.findViewById(R.id.schedule_name)
        val scheduleInfo : TextView = itemView.findViewById(R.id.schedule_info)
        val scheduleImage: ImageView = itemView.findViewById(R.id.schedule_image)
        var imageTarget: CustomTarget<Bitmap?>? = null
    }

}
