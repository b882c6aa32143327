/*
 * Shows a bottom sheet listing the user's subscriptions and lets the user toggle each one. The
 * sheet gets the view model from the activity's scope, asks it to load subscriptions, and then
 * redraws the list whenever the view model's subscriptions LiveData changes. When a row is tapped,
 * the adapter calls back into onSubscribe, which adds or removes that item through the same view
 * model. The observer then receives the new list.
 */
package com.raltalin.lamusica.ui20.fragment.settings.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.SubscribedContent
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.activity.MainActivityViewModel
import com.raltalin.lamusica.ui20.fragment.settings.adapter.SubscriptionsAdapter
import com.raltalin.lamusica.util20.InjectorUtils

class BottomSubscriptionsSettings : BottomSheetDialogFragment(),
    SubscriptionsAdapter.OnSubscriptionsListener {
    private lateinit var subscriptionsAdapter: SubscriptionsAdapter
    private lateinit var subscriptionsList: RecyclerView
    private lateinit var noSubscriptions: LinearLayout
    /**
     * Scoped to the host activity, so this sheet shares one instance with any other component that
     * requests it from the same activity.
     */
    private lateinit var mainActivityViewModel: MainActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate so the theme is set before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
        val factory = InjectorUtils.provideMainActivityViewModel(requireContext())
        mainActivityViewModel =
            ViewModelProvider(requireActivity(), factory).get(MainActivityViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_subscriptions_settings, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This fragment is passed as the listener, so row actions come back to onSubscribe.
        subscriptionsAdapter =
            SubscriptionsAdapter(
                requireContext(),
                this
            )
        subscriptionsList = view.findViewById(R.id.subscriptions_lists)
        noSubscriptions = view.findViewById(R.id.no_subscriptions_layout)
        val linearLayoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        subscriptionsList.layoutManager = linearLayoutManager
        subscriptionsList.adapter = subscriptionsAdapter

        val mainActivity: MainActivityV2 =
            requireActivity() as MainActivityV2
        // A load is requested only when the token is neither null nor empty. Otherwise the
        // observer below still delivers whatever value the LiveData already holds.
        if (!mainActivity.idToken.isNullOrEmpty()) {
            mainActivityViewModel.getSubscriptions(mainActivity.idToken)
        }

        // The observer is bound to the view lifecycle, so it is removed when the sheet's view is
        // destroyed.
        mainActivityViewModel.subscriptions.observe(viewLifecycleOwner, { subscriptions ->
            subscriptionsAdapter.subscriptions = subscriptions
            // The whole list is replaced, so every row is redrawn.
            subscriptionsAdapter.notifyDataSetChanged()
            // An empty list shows the placeholder, and any other list hides it.
            noSubscriptions.visibility = if (subscriptions.isEmpty()) View.VISIBLE else View.GONE
        })
    }

    override fun onSubscribe(contentId: String) {
        val mainActivity: MainActivityV2 =
            requireActivity() as MainActivityV2
        // The content type is always "podcast", whatever item was tapped.
        val subscribedContent = SubscribedContent(contentId, "podcast")
        // Current membership decides the action: a subscribed id is removed, and any other id is
        // added.
        if (mainActivityViewModel.subscribed(contentId))
            mainActivityViewModel.removeSubscription(mainActivity.idToken, subscribedContent)
        else
            mainActivityViewModel.addSubscription(mainActivity.idToken, subscribedContent)
    }
}
