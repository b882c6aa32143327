/*
 * On view creation it gets its own TopsViewModel, observes the chart and then asks for the latest
 * one. Each chart that arrives fills the track list and asks the host activity's shared view model
 * for the user's votes. The dialog also observes that model's chartVotes to mark the tracks. Vote
 * actions from the rows go to the same view model with the user's id token. The host must be
 * MainActivityV2, since mainActivity casts to it.
 */
package com.raltalin.lamusica.ui20.dialog.charts

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.ChartVote
import com.raltalin.lamusica.model20.VoteData
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.dialog.auth.UserAuthCallback

/**
 * The latest chart with its tracks, on which a signed-in user votes. Its play button plays the
 * chart in the chart player.
 */
class TopDialogFragment : DialogFragment(), OnTrackClickListener {

    private lateinit var viewModel: TopsViewModel

    private val mainActivity get() = requireActivity() as MainActivityV2

    /**
     * Empty until a chart has loaded, so a vote sent before that carries an empty chart id.
     */
    private val chartId get() = viewModel.chart.value?.id ?: ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.top_dialog_fragment, container, false)
        val title = view.findViewById<TextView>(R.id.top_title)
        val tracks = view.findViewById<RecyclerView>(R.id.top_tracks)

        // The rows cast their context to MainActivityV2, so the activity is passed, not the dialog's.
        val adapter = TracksListAdapter(requireActivity(), this)
        tracks.layoutManager = LinearLayoutManager(context)
        tracks.adapter = adapter

        view.findViewById<View>(R.id.top_play).setOnClickListener {
            mainActivity.showTop()
            dismiss()
        }

        // Scoped to this dialog, so the chart survives configuration changes while the views are
        // rebuilt.
        viewModel = ViewModelProvider(this).get(TopsViewModel::class.java)
        viewModel.chart.observe(viewLifecycleOwner, Observer { chart ->
            title.text = chart.title
            adapter.tracks = chart.tracks
            adapter.notifyDataSetChanged()
            withIdToken { mainActivity.mainActivityViewModel.getVotes(it, chart.id) }
        })
        // The signed-in user's votes in the chart show on its tracks.
        mainActivity.mainActivityViewModel.chartVotes.observe(viewLifecycleOwner) { votes ->
            adapter.tracks.forEach { track -> track.chartVote = votes.firstOrNull { it.trackId == track.id }?.copy() ?: ChartVote() }
            // By now each track holds a copy of the first vote with its id, or a blank ChartVote,
            // so a track whose vote is gone is cleared too.
            adapter.notifyDataSetChanged()
        }
        viewModel.getLatest()

        return view
    }

    /**
     * A URL that no installed app can open makes startActivity throw ActivityNotFoundException.
     */
    override fun onClick(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun onVote(trackId: String, trackTitle: String, positive: Boolean) {
        // A positive vote is sent as 1 and a negative one as -1.
        withIdToken { mainActivity.mainActivityViewModel.setVote(it, VoteData(chartId, trackId, if (positive) 1 else -1), chartId) }
    }

    override fun onUpdateVote(trackId: String, trackTitle: String, positive: Boolean) {
        withIdToken { mainActivity.mainActivityViewModel.updateVote(it, VoteData(chartId, trackId, if (positive) 1 else -1), chartId) }
    }

    override fun onDeleteVote(voteId: String) {
        withIdToken { mainActivity.mainActivityViewModel.deleteVote(it, voteId, chartId) }
    }

    override fun onRequestLogin() {
        // The callback overrides nothing, so this dialog does not itself react to the sign-in
        // result.
        mainActivity.showUserAuthDialog(object : UserAuthCallback {})
    }

    /** Votes are sent with the signed-in user's id token; with nobody signed in, none is sent. */
    private fun withIdToken(send: (String) -> Unit) {
        mainActivity.getIdToken { idToken -> idToken?.let(send) }
    }
}
