/*
 * Shows a station's program schedule in a full-screen dialog. A vertical RecyclerView backed by
 * ScheduleAdapter lists the entries with the given time zone label. Glide loads the station logo
 * into the cover, and the header gets a top-to-bottom gradient from the station color into the app
 * background. All content comes from the constructor values, which are read once in onViewCreated.
 */
package com.raltalin.lamusica.ui20.fragment.player.audio

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.Schedule
import com.raltalin.lamusica.ui20.fragment.radios.adapters.ScheduleAdapter

import java.util.ArrayList

/**
 * The constructor arguments are not saved in a Bundle, so a system re-creation that uses the
 * no-argument constructor rebuilds this dialog without its schedule, color or logo.
 */
class ScheduleDialogFragment(
    val timeZoneShort: String,
    val schedule: ArrayList<Schedule>,
    val color: String,
    val logo: String
) : DialogFragment() {

    private lateinit var scheduleRv: RecyclerView
    private lateinit var dismissIcon: ImageView
    private lateinit var infoContainer: FrameLayout
    private lateinit var trackCover: ImageView

    /**
     * No-argument constructor for framework re-creation. It yields an empty schedule, no station
     * color, so the header uses the default background, and an empty logo URL.
     */
    constructor() : this("", ArrayList(), "", "")

    companion object {
        const val TAG = "ScheduleDialogFragment"
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so it is stretched here to fill the screen in both
        // directions.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set in onCreate, before the dialog is built, to take effect.
        setStyle(STYLE_NORMAL, R.style.UserAuth_DialogFragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.station_schedule_dialog, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        scheduleRv = view.findViewById(R.id.schedule_list)
        dismissIcon = view.findViewById(R.id.dismiss)
        infoContainer = view.findViewById(R.id.infoContainer)
        trackCover = view.findViewById(R.id.track_cover)
        scheduleRv.layoutManager = LinearLayoutManager(
            scheduleRv.context,
            LinearLayoutManager.VERTICAL,
            false
        )
        // The adapter receives the same list instance passed to the constructor, together with the
        // time zone label it shows beside the entries.
        scheduleRv.adapter =
            ScheduleAdapter(scheduleRv.context, timeZoneShort, schedule)
        // When the fragment has no activity, both the logo load and the gradient are skipped, and
        // the cover and header stay as inflated.
        if (activity != null) {
            // Falls back to plain http when the https logo fails to load
            val requestBuilder = Glide.with(activity!!)
                .load(logo)
                .error(Glide.with(this).load(logo.replace("https://", "http://")))
                .placeholder(R.drawable.card_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
            requestBuilder.into(trackCover)

            val defaultBgcolor = activity!!.resources.getColor(R.color.lamusica_background_color)
            // The color must be a string Color.parseColor accepts, such as #RRGGBB. An empty
            // string falls back to the background color at both ends, giving a flat header.
            val gd = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
                    if (color.isNotEmpty())
                    Color.parseColor(color)
                    else defaultBgcolor,
                    defaultBgcolor
                )
            )
            // Square corners let the gradient fill the container edge to edge.
            gd.cornerRadius = 0f
            infoContainer.background = gd
        }
        // Tapping the dismiss icon closes the dialog; it holds no other state to clean up.
        dismissIcon.setOnClickListener {
            dismiss()
        }
    }
}
