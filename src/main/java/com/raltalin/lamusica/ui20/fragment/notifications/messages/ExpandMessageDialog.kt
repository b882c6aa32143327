/*
 * Shows one notification in full inside a dialog that uses the app's AppBottomSheetDialogTheme
 * style. Callers pass the message fields in the arguments bundle under the key constants declared
 * here. onViewCreated reads the title, message and image from that bundle, sets the two text views
 * and lets Glide load the image, which shows a placeholder until it arrives.
 */
package com.raltalin.lamusica.ui20.fragment.notifications.messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R

/**
 * These bundle keys are shared with whoever builds this dialog's arguments. A caller that uses any
 * other key string gets null for that field here.
 */
const val NOTIFICATION_ID : String = "notification_id"
const val NOTIFICATION_TITLE : String = "notification_title"
const val NOTIFICATION_MESSAGE : String = "notification_message"
const val NOTIFICATION_IMAGE : String = "notification_image"
const val NOTIFICATION_URL : String = "notification_url"

class ExpandMessageDialog : DialogFragment() {

    companion object {
        const val TAG = "ExpandMessageDialog"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set in onCreate, before the dialog is created, or it is not applied.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.expand_message_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getString(NOTIFICATION_ID)
        val title = arguments?.getString(NOTIFICATION_TITLE)
        val message = arguments?.getString(NOTIFICATION_MESSAGE)
        val image = arguments?.getString(NOTIFICATION_IMAGE)
        arguments?.getString(NOTIFICATION_URL)

        val expandTitle: TextView = view.findViewById(R.id.expand_title)
        val expandMessage: TextView = view.findViewById(R.id.expand_message)
        val expandImage: ImageView = view.findViewById(R.id.expand_image)

        expandTitle.text = title
        expandMessage.text = message
        // DATA keeps the downloaded source bytes on disk rather than the resized result.
        Glide.with(requireContext())
            .load(image)
            .placeholder(R.drawable.message_placeholder)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(expandImage)
    }

}
