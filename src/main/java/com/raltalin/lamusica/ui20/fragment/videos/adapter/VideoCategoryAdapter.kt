/*
 * Lists video categories as data-bound labels, coloring the one whose id matches selectedCategory
 * and forwarding taps to an OnVideoCategoryClickListener. The list and the selection are fixed at
 * construction, so showing a new selection needs a new adapter. setOnCategoryClickListener must
 * run before the first tap, because the click lambda reads the lateinit field only when a row is
 * tapped.
 */
package com.raltalin.lamusica.ui20.fragment.videos.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import com.raltalin.lamusica.R
import com.raltalin.lamusica.databinding.VideoCategoryItemBinding
import com.raltalin.lamusica.model20.CategoryContent
import com.raltalin.lamusica.ui20.fragment.videos.listener.OnVideoCategoryClickListener

import java.util.ArrayList

class VideoCategoryAdapter(
    private val categories: ArrayList<CategoryContent>,
    private val selectedCategory: CategoryContent?
) : RecyclerView.Adapter<VideoCategoryAdapter.ViewHolder>() {

    private lateinit var mCategoryClickListener: OnVideoCategoryClickListener

    fun setOnCategoryClickListener(mCategoryClickListener: OnVideoCategoryClickListener) {
        this.mCategoryClickListener = mCategoryClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context),
            R.layout.video_category_item,
            parent,
            false
        )
        // DataBindingUtil returns the generic binding type; this cast holds only while
        // video_category_item is the layout that generates VideoCategoryItemBinding.
        return ViewHolder(binding as VideoCategoryItemBinding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(categories[position])
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    inner class ViewHolder(private val binding: VideoCategoryItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun onBind(categoryContent: CategoryContent) {
            binding.root.setOnClickListener { mCategoryClickListener.onCategoryClick(categoryContent) }
            binding.categoryTitle.setTextColor(
                ResourcesCompat.getColor(
                    binding.root.resources,
                    if (selectedCategory?.id.equals(categoryContent.id, false)) {
                        R.color.control_activated
                    } else {
                        R.color.search_category_labels
                    }, null
                )
            )
            // A slug such as "rock" is shown as "Rock". executePendingBindings applies it at once,
            // so a recycled row does not keep its old text for a frame.
            binding.category = categoryContent.slug.capitalize()
            binding.executePendingBindings()
        }
    }
}
