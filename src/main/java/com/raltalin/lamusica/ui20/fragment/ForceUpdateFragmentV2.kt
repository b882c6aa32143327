/*
 * Shows a screen whose only action opens the app's store listing so the user can install a newer
 * version. For a Spanish locale the background is swapped for a localized image. In every other
 * case it keeps the one set in the layout.
 */
package com.raltalin.lamusica.ui20.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.raltalin.lamusica.R

class ForceUpdateFragmentV2 : Fragment() {

    private lateinit var updateHereButton: TextView
    private lateinit var updateBackground: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_force_update_v2, container, false)
        updateHereButton = view.findViewById(R.id.update_here)
        updateBackground = view.findViewById(R.id.update_bg)

        // Only the language code is compared, so "es" matches every Spanish region.
        resources.configuration.locale.language.let { language ->
            if (language == "es") {
                Glide.with(this)
                    .load(R.drawable.force_update_screen_bg_es)
                    .into(updateBackground)
            }
        }

        updateHereButton.setOnClickListener {
            // The listing is addressed by the app's package id.
            redirectStore("https://play.google.com/store/apps/details?id=com.raltalin.lamusica")
        }

        return view
    }

    private fun redirectStore(updateUrl: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))
        // Starts the viewer in its own task, so the store opens apart from this app's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent)
    }

}
