/*
 * Loads server messages, sponsored items and account notifications, each into its own LiveData,
 * plus a shared flag saying whether anything needs attention. Each loader starts its own coroutine
 * on the main thread, awaits a repository call and changes nothing on a null response. Server
 * messages are checked against locally stored notification state before they are published. After
 * its initial false value, the flag is only ever set to true.
 */
package com.raltalin.lamusica.ui20.fragment.notifications.messages

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.raltalin.lamusica.model20.MessageItem
import com.raltalin.lamusica.network20.v2.repository.AuthRepository
import com.raltalin.lamusica.network20.v2.repository.MessagesApiRepository
import com.raltalin.lamusica.util20.UserPropertiesUtil
import com.raltalin.lamusica.util20.notifications.Notification
import com.raltalin.lamusica.util20.notifications.NotificationCenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MessagesViewModel() : ViewModel() {
    private val messagesApiRepository = MessagesApiRepository()
    private val authRepository = AuthRepository()

    val messageSponsored = MutableLiveData<ArrayList<MessageItem>>()
    val messagesList = MutableLiveData<ArrayList<MessageItem>>()
    private val mutableAuthNotificationsList = MutableLiveData<ArrayList<MessageItem>>()

    /**
     * postValue delivers the initial false on the main thread later, not during construction;
     * every other write sets true.
     */
    private val mutableHasNotifications = MutableLiveData<Boolean>().apply { postValue(false) }
    val authNotificationsList: LiveData<ArrayList<MessageItem>> get() = mutableAuthNotificationsList
    val hasNotifications: LiveData<Boolean> get() = mutableHasNotifications

    /**
     * The context is used only to read and write the stored notification state during filtering.
     */
    fun getMessages(context: Context){
        CoroutineScope(Dispatchers.Main).launch {
            val response = messagesApiRepository.getMessages()
            if(response!=null) {
                val notificationList = response.items
                messagesList.value = filterNotificationsList(notificationList, context)
            }
        }
    }

    // Drops messages marked as deleted locally and rewrites the stored notification state.
    private fun filterNotificationsList(notificationList: ArrayList<MessageItem>, context: Context): ArrayList<MessageItem>{
        val savedUserNotifications = UserPropertiesUtil.getNotifications(context)
        val filteredList = arrayListOf<MessageItem>()
        val savingNotifications = NotificationCenter()

        // Example: server ids 1, 2 and 3 with stored entries for 2 (deleted) and 9 give a result
        // of 1 and 3. The saved state holds entries for 1, 2 and 3, and entry 9 is dropped because
        // only ids in this response are saved.
        notificationList.forEach { message ->
            val userNotification = savedUserNotifications.notifications.firstOrNull { it.id == message.id }
            if(userNotification != null){
                // Only an already stored unread entry raises the flag; a message seen for the
                // first time does not.
                if(!userNotification.isRead) mutableHasNotifications.value = true

                if(!userNotification.isDelete) filteredList.add(message)
                else Log.d("MessageCenter", "Message ${message.id} is deleted")

                // Deleted entries are saved again, so the message stays hidden on later loads.
                savingNotifications.notifications.add(userNotification)
                Log.d("MessageCenter", "Notification exists in the local database")
            } else {
                filteredList.add(message)
                savingNotifications.notifications.add(Notification(message.id, false, false))
                Log.d("MessageCenter", "Notification doesn't exist in the local database")
            }
        }

        // Replaces the whole stored state, not just the changed entries.
        UserPropertiesUtil.saveNotifications(context, savingNotifications)

        return filteredList
    }

    fun getSponsored(){
        CoroutineScope(Dispatchers.Main).launch {
            val response = messagesApiRepository.getSponsored()
            if(response!=null){
                val list = response.items
                messageSponsored.value = list

                // Sponsored items raise the flag only when the list is non-empty.
                if(list.isNotEmpty() && !hasNotifications.value!!) mutableHasNotifications.value = true
            }
        }
    }

    fun getAuthNotifications(idToken: String){
        CoroutineScope(Dispatchers.Main).launch {
            val response = authRepository.getNotifications(idToken)
            if(response!=null){
                val list = response.items
                mutableAuthNotificationsList.value = list

                if(list.isNotEmpty() && !hasNotifications.value!!) mutableHasNotifications.value = true
            }
        }
    }
}
