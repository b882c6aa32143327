/*
 * Renders username validation rules as list rows. Each row shows a message in Spanish or English
 * and a pass or fail icon. setValidations only swaps the backing list and sends no change
 * notification, so the RecyclerView updates only when notified elsewhere.
 */
package com.raltalin.lamusica.ui20.dialog.auth

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.raltalin.lamusica.R

import java.util.Locale

class UsernameCheckersAdapter(val context: Context): RecyclerView.Adapter<UsernameCheckersAdapter.ViewHolder>() {

    private var validations: ArrayList<com.raltalin.lamusica.model20.UsernameValidation> = ArrayList()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val availableImage: ImageView = itemView.findViewById(R.id.username_available_checker)
        val availableValidation: TextView = itemView.findViewById(R.id.username_validation)
    }

    fun setValidations(validations: ArrayList<com.raltalin.lamusica.model20.UsernameValidation>) {
        // Keeps the caller's list reference rather than a copy, so later changes to that list show
        // up on the next bind.
        this.validations = validations
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_username_checker, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return validations.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only a default language of "es" selects the Spanish message; any other language, such as
        // "fr", gets English.
        holder.availableValidation.text = if (Locale.getDefault().language != "es") validations[position].message.en else validations[position].message.es
        // A rule with passes true shows the ok icon; otherwise it shows the error icon.
        holder.availableImage.setImageResource(if (validations[position].passes) R.drawable.ic_ok_checker else R.drawable.ic_error_checker)
    }
}
