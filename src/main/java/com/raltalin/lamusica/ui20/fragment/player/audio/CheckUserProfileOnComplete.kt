/*
 * Acts as a token callback: with a token, it sends the user to the complete-profile dialog when
 * the profile still needs completing, or otherwise straight to the contest participation check.
 */
package com.raltalin.lamusica.ui20.fragment.player.audio

import com.raltalin.lamusica.model20.UserProfile
import com.raltalin.lamusica.ui20.activity.MainActivityV2

internal class CheckUserProfileOnComplete(
    private val fragment: StationChatPlayerFragment,
    private val userProfile: UserProfile,
    private val activity: MainActivityV2,
    private val contestId: String?,
    private val playsId: Int
) : (String?) -> Unit {
    override fun invoke(token: String?) {
        // A null or empty token ends the flow without opening any dialog.
        if (!token.isNullOrEmpty()) {
            if (fragment.mustCompleteProfile(userProfile))
                fragment.requestCompleteProfileDialog(
                    token,
                    userProfile,
                    activity.supportFragmentManager,
                    contestId!!,
                    playsId
                )
            else
                fragment.checkHasParticipated(token, contestId!!, playsId)
        }
    }
}
