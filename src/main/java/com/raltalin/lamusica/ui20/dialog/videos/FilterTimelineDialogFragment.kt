package com.raltalin.lamusica.ui20.dialog.videos

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.CategoryContent
import com.raltalin.lamusica.ui20.fragment.videos.adapter.VideoCategoryAdapter
import com.raltalin.lamusica.ui20.fragment.videos.listener.OnVideoCategoryClickListener

/**
 * The video timeline's filter: lists the video categories, the selected one highlighted; a tap
 * hands the category to the callback and closes the dialog, which then tells the callback it closed.
 */
class FilterTimelineDialogFragment(
    private val callback: FilterTimelineCallback? = null,
    private val categories: ArrayList<CategoryContent> = ArrayList(),
    private val selectedCategory: CategoryContent? = null,
    private val isPreviousVolumeUnmuted: Boolean = false
) : DialogFragment(), OnVideoCategoryClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One that the system makes again has neither the callback nor the categories, so it closes.
        if (callback == null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = inflater.inflate(R.layout.filter_timeline_dialog, container, false) as RecyclerView
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = VideoCategoryAdapter(categories, selectedCategory).also { it.setOnCategoryClickListener(this) }
        return list
    }

    override fun onCategoryClick(categoryContent: CategoryContent) {
        callback?.onCategorySelected(categoryContent)
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback?.onFilterDismissed(isPreviousVolumeUnmuted)
    }
}
