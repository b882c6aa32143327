/*
 * Shows a notification screen with three lists: sponsored messages, messages fetched with the
 * signed-in user's ID token, and general messages. Each list is filled by observing LiveData on
 * one shared MessagesViewModel. The view model is set in onCreate, views and adapters are bound in
 * onViewCreated, and loading and observers start in onActivityCreated; the lateinit fields depend
 * on that order. The empty-state layout stays visible until any list delivers a non-empty result.
 * Tapping opens a message URL as a deep link after going back, long-pressing marks a message read
 * and expands it, and swiping deletes it from the general list, with the read and delete flags
 * stored through UserPropertiesUtil.
 */
package com.raltalin.lamusica.ui20.fragment.notifications.messages

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.MessageItem
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.ActionBarUtil
import com.raltalin.lamusica.util20.UserPropertiesUtil

class MessagesTabFragment : Fragment(), OnMessageClickListener,
    OnDeleteMessage {

    private lateinit var viewModel: MessagesViewModel
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var messagesLayout: LinearLayout
    private lateinit var noMessagesLayout: LinearLayout
    private var frameAnimation: AnimationDrawable? = null
    private lateinit var sponsoredList: RecyclerView
    private lateinit var authMessagesList: RecyclerView
    private lateinit var messagesList: RecyclerView
    private lateinit var sponsoredAdapter: SponsoredAdapter
    private lateinit var authMessagesAdapter: MessagesAdapter
    private lateinit var messagesAdapter: MessagesAdapter

    companion object {
        fun newInstance() = MessagesTabFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onPrepareOptionsMenu runs and sets the action bar icon and title.
        setHasOptionsMenu(true)
        // Scoped to this fragment, so loaded lists survive a recreated view, and onActivityCreated
        // can skip reloading them.
        viewModel = ViewModelProvider(this).get(MessagesViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_messages_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh)
        // Starts hidden; showMessagesLayout reveals it once any observer gets a non-empty list,
        // and nothing here hides it again.
        messagesLayout = view.findViewById<LinearLayout>(R.id.messages_layout).apply {
            visibility = View.GONE
        }
        noMessagesLayout = view.findViewById<LinearLayout>(R.id.no_messages_layout).apply {
            visibility = View.VISIBLE
        }
        sponsoredList = view.findViewById(R.id.sponsored_list)
        authMessagesList = view.findViewById(R.id.auth_messages_list)
        messagesList = view.findViewById(R.id.messages_list)
        // Each adapter gets this fragment as its listener, so taps and long presses come back to
        // onClick and onLongPress.
        sponsoredAdapter = SponsoredAdapter(requireContext(), this)
        val sponsoredLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        authMessagesAdapter = MessagesAdapter(requireContext(), this)
        val authMessagesLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        messagesAdapter = MessagesAdapter(requireContext(), this)
        val messagesLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        sponsoredList.layoutManager = sponsoredLayoutManager
        sponsoredList.adapter = sponsoredAdapter
        authMessagesList.layoutManager = authMessagesLayoutManager
        authMessagesList.adapter = authMessagesAdapter
        messagesList.layoutManager = messagesLayoutManager
        messagesList.adapter = messagesAdapter
        // Swipe-to-delete is attached only to the general messages list, so the positions passed
        // to deleteMessage index messagesAdapter.messages.
        val callback = SwipeToDeleteMessageCallback(requireContext(), this)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(messagesList)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A null value means no result has been posted yet, so a fetch starts; a retained view
        // model with values skips it.
        if (viewModel.messageSponsored.value == null) {
            viewModel.getSponsored()
        }
        if (viewModel.authNotificationsList.value == null) {
            getUserAuthNotifications()
        }
        if (viewModel.messagesList.value == null) {
            viewModel.getMessages(requireContext())
        }

        // Pull-to-refresh reloads all three sources whatever values are already cached.
        swipeRefreshLayout.setOnRefreshListener {
            viewModel.getSponsored()
            getUserAuthNotifications()
            viewModel.getMessages(requireContext())
        }

        // Bound to the view lifecycle so the observer detaches when the view is destroyed; an
        // empty list returns early and leaves the adapter contents and layouts unchanged.
        viewModel.messageSponsored.observe(viewLifecycleOwner, { list ->
            swipeRefreshLayout.isRefreshing = false
            if (list.isEmpty()) {
                return@observe
            }
            showMessagesLayout()
            sponsoredAdapter.messages = list
            sponsoredAdapter.notifyDataSetChanged()
        })
        viewModel.authNotificationsList.observe(viewLifecycleOwner, { list ->
            if (list.isEmpty()) {
                return@observe
            }
            showMessagesLayout()
            authMessagesAdapter.messages = list
            authMessagesAdapter.notifyDataSetChanged()
        })
        viewModel.messagesList.observe(viewLifecycleOwner, { list ->
            swipeRefreshLayout.isRefreshing = false
            if (list.isEmpty()) {
                return@observe
            }
            showMessagesLayout()
            messagesAdapter.messages = list
            messagesAdapter.notifyDataSetChanged()
        })
    }

    private fun getUserAuthNotifications() {
        (activity as MainActivityV2).getIdToken { idToken ->
            if (!idToken.isNullOrEmpty()) {
                viewModel.getAuthNotifications(idToken)
            }
        }
    }

    private fun showMessagesLayout() {
        noMessagesLayout.visibility = View.GONE
        messagesLayout.visibility = View.VISIBLE
    }

    override fun onClick(url: String) {
        openMessage(url)
    }

    override fun onLongPress(message: MessageItem) {
        // Marks the message read in storage before expanding it; only the English title and text
        // are passed to the dialog.
        updatedReadeMessage(message)
        val bundle = Bundle()
        bundle.putString("notification_id", message.id)
        bundle.putString("notification_title", message.title.en)
        bundle.putString("notification_message", message.message.en)
        bundle.putString("notification_image", message.image)
        val expandMessageDialog = ExpandMessageDialog()
        expandMessageDialog.arguments = bundle
        expandMessageDialog.show(
            (activity as MainActivityV2).supportFragmentManager, "ExpandMessageDialog"
        )
    }

    override fun deleteMessage(position: Int) {
        // The deletion is saved first, then the item is removed from the adapter list and animated
        // out with a single-item notification.
        val message = messagesAdapter.messages[position]
        updatedDeleteMessage(message)
        messagesAdapter.messages.removeAt(position)
        messagesAdapter.notifyItemRemoved(position)
    }

    private fun openMessage(url: String) {
        val view = activity as MainActivityV2
        // Posted to run one millisecond later, so the onBackPressed call below runs first and the
        // link is handled after this screen is left.
        Handler(Looper.getMainLooper()).postDelayed({
            view.setAndRegisterDeepLink(url)
            view.verifyDeepLink()
        }, 1L)
        view.onBackPressed()
    }

    /**
     * Loads the stored notifications, flags every entry whose id matches, and saves the whole set
     * back; with no match the set is saved unchanged.
     */
    private fun updatedDeleteMessage(message: MessageItem) {
        val mNotifications = UserPropertiesUtil.getNotifications(requireContext())
        var index = 0
        // index follows the loop position so a matched entry is written back to the same slot.
        for (msg in mNotifications.notifications) {
            if (msg.id == message.id) {
                msg.isDelete = true
                mNotifications.notifications[index] = msg
                Log.d(MESSAGE_CENTER, "updatedDeleteMessage")
            }
            index++
        }
        UserPropertiesUtil.saveNotifications(requireContext(), mNotifications)
    }

    /**
     * Works like updatedDeleteMessage but sets isRead instead of isDelete.
     */
    private fun updatedReadeMessage(message: MessageItem) {
        val mNotifications = UserPropertiesUtil.getNotifications(requireContext())
        var index = 0
        for (msg in mNotifications.notifications) {
            if (msg.id == message.id) {
                msg.isRead = true
                mNotifications.notifications[index] = msg
                Log.d(MESSAGE_CENTER, "updatedReadeMessage")
            }
            index++
        }
        UserPropertiesUtil.saveNotifications(requireContext(), mNotifications)
    }

    /**
     * Runs whenever the menu is prepared, reapplying the back icon, hiding the custom view and
     * setting the notification center title.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        ActionBarUtil.setActionBarHomeIcon(this, R.drawable.ic_back)
        ActionBarUtil.showHideActionBarCustomView(this, false)
        val title = resources.getString(R.string.notification_center)
        ActionBarUtil.setActionBarTitle(this, title)
        ActionBarUtil.displayHomeAsUpEnabled(this, true)
    }
}
