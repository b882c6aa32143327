/*
 * Callbacks through which the chart track list passes link opens, vote changes and login requests
 * to its host.
 */
package com.raltalin.lamusica.ui20.dialog.charts

interface OnTrackClickListener {
    fun onClick(url: String)
    fun onUpdateVote(trackId: String, trackTitle: String, positive: Boolean)
    fun onVote(trackId: String, trackTitle: String, positive: Boolean)
    fun onRequestLogin()
    fun onDeleteVote(voteId: String)
}
