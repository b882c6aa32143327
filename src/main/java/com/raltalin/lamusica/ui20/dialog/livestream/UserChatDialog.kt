/*
 * Shows a small dialog that lets the viewer block or report the author of one chat message. The
 * flow for both actions is the same: a button click opens a yes/no confirmation, and confirming
 * starts the matching network call. Blocking sends a form PUT carrying a freshly fetched Firebase
 * ID token. Reporting POSTs a JSON summary of the reported messages. While a request runs,
 * showProgress disables the buttons and makes the dialog uncancelable. Each outcome hops to the
 * main thread, calls hideProgress, then dismissAndCallback. All state comes from constructor
 * arguments, so the class depends on the caller passing them when it creates the dialog.
 */
package com.raltalin.lamusica.ui20.dialog.livestream

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import com.google.firebase.auth.FirebaseUser
import com.google.gson.Gson
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.fragment.player.video.livestream.ChatMessage
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every parameter has a default, so the system can recreate the fragment without arguments. userId
 * is the viewer, not the target; the target's id and username come from mod. apiUrl is joined to
 * paths with no separator, so it must end with a slash. reportedMessageList is only read when
 * reporting.
 */
class UserChatDialog(
    val userId: String = "",
    val firebaseUser: FirebaseUser? = null,
    val disableReportAction: Boolean = false,
    val mod: ChatMessage = ChatMessage(userColor = "", id = "", myMessages = false, timestamp = 0),
    val reportedMessageList: ArrayList<ChatMessage> = ArrayList(),
    val client: OkHttpClient = OkHttpClient(),
    val apiUrl: String = "",
    val chatRoomID: String = "",
    val userCallback: UserChatCallback? = null,
) : DialogFragment() {


    val TAG = "UserChatDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One that the system makes again has neither the message nor the callback, so it closes.
        if (userCallback == null) dismiss()
    }

    /**
     * These are assigned in onCreateView; the progress helpers and listeners touch them, so
     * calling any of those before the view exists throws UninitializedPropertyAccessException.
     */
    lateinit var btnVideoChatBlock: Button
    lateinit var btnVideoChatReport: Button
    lateinit var dialogProgress: ProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_chat_dialog_action, container, false)

        btnVideoChatBlock = rootView.findViewById(R.id.btnVideoChatBlock)
        btnVideoChatReport = rootView.findViewById(R.id.btnVideoChatReport)
        dialogProgress = rootView.findViewById(R.id.block_progress)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after onCreateView has bound the buttons, which both calls require.
        disableReportButton()
        setListeners()
    }

    /**
     * Despite the name, this both enables and disables: the report button follows
     * disableReportAction, and its background switches between a flat gray color and the red
     * rounded drawable.
     */
    private fun disableReportButton() {
        btnVideoChatReport.apply {
            isEnabled = !disableReportAction
            background = if (disableReportAction) {
                ResourcesCompat.getDrawable(resources, R.color.lamusica_dark_gray, null)
            } else {
                ResourcesCompat.getDrawable(resources, R.drawable.round_corner_red, null)
            }
        }
    }

    private fun setListeners() {
        btnVideoChatBlock.setOnClickListener {
            // Both buttons act on the same constructor message mod, so the target is fixed for the
            // dialog's lifetime.
            showConfirmDialog(msg = "Are you sure you want to block this user?", mod = mod, action = ADD_BLOCK_USER)
        }

        btnVideoChatReport.setOnClickListener {
            showConfirmDialog(msg = "Are you sure you want to report this user?", mod = mod, action = REPORT_USER)
        }
    }

    private fun showConfirmDialog(
        title: String = "Confirm",
        msg: String,
        positiveButtonText: String = "Yes",
        negativeButtonText: String = "No",
        mod: ChatMessage,
        action: String
    ) {
        // context!! throws if the fragment has been detached by the time the button is clicked.
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(title)
        builder.setMessage(msg)
        builder.setPositiveButton(positiveButtonText) { dialog, which ->
            dialog.dismiss()
            // The action is matched against the companion constants; any other string makes the
            // Yes button just close the confirmation.
            if (action == ADD_BLOCK_USER) {
                blockUser(chatRoomID, mod.id, mod.username)
            } else if (action == REPORT_USER) {
                reportUser(chatRoomID, mod.id)
            }
        }
        builder.setNegativeButton(negativeButtonText) { dialog, which ->
            dialog.dismiss()
        }
        builder.show()
    }

    internal fun hideProgress() {
        dialogProgress.visibility = View.GONE
        btnVideoChatBlock.isEnabled = true
        // Restores the report button to its configured state rather than plain true, so a report
        // action disabled at construction stays disabled after a request.
        btnVideoChatReport.isEnabled = !disableReportAction
        isCancelable = true
    }

    private fun showProgress() {
        dialogProgress.visibility = View.VISIBLE
        btnVideoChatBlock.isEnabled = false
        btnVideoChatReport.isEnabled = false
        isCancelable = false
    }

    /**
     * Only when the fragment is still attached is the dialog dismissed and the callback notified;
     * if it was already removed, the callback never fires. Failures pass just false, leaving
     * userId and action null.
     */
    internal fun dismissAndCallback(showSuccessConfirmation: Boolean, userId: String? = null, action: String? = null) {
        if (isAdded) { // Check if the Fragment is currently added to its Activity
            dismiss()
            userCallback?.onDismissed(showSuccessConfirmation, userId, action)
        }
    }

    override fun onStart() {
        super.onStart()

        // Landscape is treated as the tablet case whatever the device.
        val isTablet = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        // Calculate desired width and height based on device orientation
        val desiredWidth = (resources.displayMetrics.widthPixels * 0.85).toInt()
        // For example, on a 1080x2400 portrait screen this gives 918 wide (1080 × 0.85) and 960
        // high (2400 × 0.4); in landscape the height factor becomes 0.65.
        val desiredHeight = (resources.displayMetrics.heightPixels * (if (isTablet) 0.65 else 0.4)).toInt()

        // Set the width and height
        dialog!!.window?.setLayout(desiredWidth, desiredHeight)
    }

    private fun blockUser(chatRoomID: String, userIdToBlock: String, usernameToBlock: String) {
        showProgress()

        // getIdToken(true) forces a token refresh. The elvis branch runs only when firebaseUser is
        // null, since addOnCompleteListener itself returns a task.
        firebaseUser?.getIdToken(true)?.addOnCompleteListener { tokenTask ->
            if (tokenTask.isSuccessful) {
                val blockBody = FormBody.Builder()
                    .add("chatRoomId", chatRoomID)
                    .add(MESSAGE_USER_KEY, usernameToBlock)
                    .add("id", userIdToBlock)
                    .build()

                Log.d(TAG, "blockUser data: $blockBody")

                // The raw token is sent as the Authorization value with no scheme prefix. The path
                // uses the viewer's userId, while the target goes in the form body.
                val blockRequest = Request.Builder()
                    .addHeader("Authorization", tokenTask.result!!.token!!)
                    .url("${apiUrl}users/$userId/block")
                    .put(blockBody)
                    .build()

                // OkHttp calls these methods on its own background thread, so every UI change is
                // launched on Dispatchers.Main.
                client.newCall(blockRequest).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        CoroutineScope(Dispatchers.Main).launch {
                            e.printStackTrace()
                            hideProgress()
                            if (isAdded) {
                                Toast.makeText(
                                    this@UserChatDialog.context,
                                    this@UserChatDialog.getString(R.string.failed_action_network),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            dismissAndCallback(false)
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // use closes the response. The body is read here, on the background
                        // thread, before the main-thread coroutine starts.
                        response.use {
                            try {
                                // A missing body or a non-JSON reply throws; the catch below turns
                                // it into a failure callback.
                                val res = JSONObject(response.body!!.string())
                                CoroutineScope(Dispatchers.Main).launch {
                                    hideProgress()
                                    Log.d(TAG, "blockUser response: $res")
                                    // Success needs a boolean success field that is true; if the
                                    // field is absent, it counts as failure.
                                    if (res.optBoolean("success", false)) {
                                        dismissAndCallback(true, userIdToBlock, ADD_BLOCK_USER)
                                    } else {
                                        dismissAndCallback(false)
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                CoroutineScope(Dispatchers.Main).launch {
                                    hideProgress()
                                    dismissAndCallback(false)
                                }
                            }
                        }
                    }
                })
            } else {
                hideProgress()
                dismissAndCallback(false)
            }
        } ?: run {
            hideProgress()
            dismissAndCallback(false)
        }
    }

    private fun reportUser(chatRoomID: String, userIdToReport: String) {
        // Checked before showProgress, so an empty list fails at once without disabling the
        // buttons.
        if (reportedMessageList.isEmpty()) {
            Toast.makeText(context, getString(R.string.failed_action_report), Toast.LENGTH_SHORT).show()
            dismissAndCallback(false)
            return
        }

        // The X pattern with a UTC zone makes the offset print as Z, giving an ISO 8601 string
        // with milliseconds.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val reportedDate = simpleDateFormat.format(Calendar.getInstance().time)

        showProgress()

        // The same UTC formatter is reused so message timestamps and reported_date share one
        // format.
        val messages = setDataToReportUser(simpleDateFormat)

        // The array can be empty when the conversion threw on the first message; if it threw part
        // way, only the earlier messages are kept and sent.
        if (messages.length() <= 0) {
            Toast.makeText(context, getString(R.string.failed_action_report), Toast.LENGTH_SHORT).show()
            dismissAndCallback(false)
            return
        }

        val reportData = JSONObject().apply {
            put("reported_user_id", userIdToReport)
            put("by_user", userId)
            put("messages", messages)
            put("room", chatRoomID)
            put("reported_date", reportedDate)
        }

        Log.d(TAG, "reportUser data: $reportData")

        val reportBody = reportData.toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())

        // This request carries no token; the reporter is identified only by by_user in the JSON
        // body.
        val reportRequest = Request.Builder()
            .url(apiUrl + "reports")
            .post(reportBody)
            .build()

        client.newCall(reportRequest).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                CoroutineScope(Dispatchers.Main).launch {
                    e.printStackTrace()
                    hideProgress()
                    if (isAdded) {
                        Toast.makeText(
                            this@UserChatDialog.context,
                            this@UserChatDialog.getString(R.string.failed_action_network),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    dismissAndCallback(false)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    try {
                        val res = JSONObject(response.body!!.string())
                        CoroutineScope(Dispatchers.Main).launch {
                            hideProgress()
                            Log.d(TAG, "reportUser response: $res")
                            // Unlike blocking, report success is signalled by a status string
                            // equal to success.
                            if (res.optString("status", "") == "success") {
                                dismissAndCallback(true, userIdToReport, REPORT_USER)
                            } else {
                                dismissAndCallback(false)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        CoroutineScope(Dispatchers.Main).launch {
                            hideProgress()
                            dismissAndCallback(false)
                        }
                    }
                }
            }
        })
    }

    /**
     * Serializes the list with Gson, then reads the result back so fields are looked up by their
     * JSON key names. A timestamp is taken as seconds and multiplied by 1000: a value of 90
     * becomes 90000 ms and formats as 1970-01-01T00:01:30.000Z. getString throws on a missing key,
     * and Gson leaves out null fields by default, so one message without text or username stops
     * the loop at that message.
     */
    private fun setDataToReportUser(timeStampFormat: SimpleDateFormat): JSONArray {
        val messagesJson = Gson().toJson(reportedMessageList)
        val messages = JSONArray()
        try {
            val arr = JSONArray(messagesJson)
            for (i in 0 until arr.length()) {
                messages.put(
                    JSONObject()
                        .put("message", arr.getJSONObject(i).getString(MESSAGE_TEXT_KEY))
                        .put("user", arr.getJSONObject(i).getString(MESSAGE_USER_KEY))
                        .put(
                            "timestamp",
                            timeStampFormat.format(
                                Date((arr.getJSONObject(i).getLong(MESSAGE_TIMESTAMP_KEY)) * 1000)
                            )
                        )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Log.d(TAG, "setDataToReportUser messages: $messages")

        return messages
    }


    /**
     * The action constants are handed back to the callback to tell which action succeeded. The key
     * constants must match the JSON names Gson gives ChatMessage's fields, and username is also
     * the form field name in the block request.
     */
    companion object {
        const val ADD_BLOCK_USER = "add"
        const val REPORT_USER = "report"
        const val MESSAGE_USER_KEY = "username"
        const val MESSAGE_TEXT_KEY = "text"
        const val MESSAGE_TIMESTAMP_KEY = "timestamp"
    }

}
