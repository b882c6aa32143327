/*
 * Wraps the authenticated backend calls of LamusicaAuthApi in suspend methods that a caller awaits
 * from a coroutine. Each method checks the ID token, makes one request, logs it and unwraps the
 * reply. Every method returns null without a request when the token is null, and the voting,
 * contest and notification methods also do so when it is empty. A non-2xx reply also becomes null,
 * so callers cannot tell a missing token from a rejected call. Transport exceptions are not caught
 * and reach the caller, and no method depends on another having been called first.
 */
package com.raltalin.lamusica.network20.v2.repository

import android.util.Log
import com.google.gson.Gson
import com.raltalin.lamusica.model20.AuthApiResponse
import com.raltalin.lamusica.model20.AuthFeedback
import com.raltalin.lamusica.model20.AuthFeedbackResponse
import com.raltalin.lamusica.model20.ChartVotesApiResponse
import com.raltalin.lamusica.model20.FavoritesResponse
import com.raltalin.lamusica.model20.LastActionResponse
import com.raltalin.lamusica.model20.ListenedPodcastsResponse
import com.raltalin.lamusica.model20.ListenerAction
import com.raltalin.lamusica.model20.MessagesApiResponse
import com.raltalin.lamusica.model20.Participant
import com.raltalin.lamusica.model20.ParticipatedApiResponse
import com.raltalin.lamusica.model20.RegisterActionResponse
import com.raltalin.lamusica.model20.SubscribedContent
import com.raltalin.lamusica.model20.SubscriptionsApiResponse
import com.raltalin.lamusica.model20.UploadProfilePictureResponse
import com.raltalin.lamusica.model20.UploadVoiceNoteResponse
import com.raltalin.lamusica.model20.UserFavoriteAction
import com.raltalin.lamusica.model20.UserFeedbackResponse
import com.raltalin.lamusica.model20.UserPodcastSession
import com.raltalin.lamusica.model20.UserProfileInfo
import com.raltalin.lamusica.model20.UserProfileLocation
import com.raltalin.lamusica.model20.UsernameValidationResponse
import com.raltalin.lamusica.model20.VoteApiResponse
import com.raltalin.lamusica.model20.VoteData
import com.raltalin.lamusica.network20.v2.api.LamusicaAuthApi
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import okhttp3.RequestBody
import retrofit2.Response

/**
 * Holds no field besides authApi, so each method is a self-contained request-and-unwrap step.
 */
class AuthRepository {

    /**
     * Read once when the repository is constructed, so later changes to
     * LamusicaNetworkBuilder.authApi are not seen by an existing instance.
     */
    private val authApi: LamusicaAuthApi = LamusicaNetworkBuilder.authApi

    suspend fun createUserProfile(idToken: String?): AuthApiResponse? {

        // Returns before any request, so a caller without a token gets null and no network
        // traffic. An empty token is still sent here, unlike the voting and later methods that use
        // isNullOrEmpty.
        if (idToken == null) return null

        // A Retrofit suspend call returns a Response for any HTTP status and throws only on
        // transport or conversion failure, which propagates out of this method.
        val createUserProfileResponse = authApi.createUserProfile(idToken)

        // raw().request.url is the URL OkHttp actually sent, query string included, so the log
        // shows what reached the server.
        Log.d(
            "ListenerProfile",
            "createUserProfileResponse: " + createUserProfileResponse.raw().request.url
        )

        // isSuccessful is true only for statuses 200 to 299. A 401 or 500 falls through to null,
        // and its error body is discarded.
        if (createUserProfileResponse.isSuccessful) {
            // !! throws a NullPointerException if a 2xx reply has no parsed body. A null return
            // therefore only ever means a missing token or a non-2xx status.
            return createUserProfileResponse.body()!!
        }
        return null
    }

    suspend fun getUserProfile(idToken: String?): AuthApiResponse? {

        if (idToken == null) return null

        val getUserProfileResponse = authApi.getUserProfile(idToken)

        Log.d("ListenerProfile", "getUserProfileResponse: " + getUserProfileResponse.raw().request.url)

        if (getUserProfileResponse.isSuccessful) {
            return getUserProfileResponse.body()!!
        }
        return null
    }

    /**
     * This overload sends only the token, through updateUserListenerProfilesList. The overload
     * below sends a UserProfileInfo body to a different endpoint, and Kotlin picks between them by
     * argument count.
     */
    suspend fun updateUserProfile(idToken: String?): AuthApiResponse? {

        if (idToken == null) return null

        val listenerProfileIdListResponse = authApi.updateUserListenerProfilesList(idToken)

        Log.d(
            "ListenerProfile",
            "updateUserProfile - listenerProfileIdList: " + listenerProfileIdListResponse.raw().request.url
        )

        if (listenerProfileIdListResponse.isSuccessful) {
            return listenerProfileIdListResponse.body()!!
        }
        return null
    }

    suspend fun updateUserProfile(
        idToken: String?,
        userProfileInfo: UserProfileInfo?
    ): AuthApiResponse? {
        if (idToken == null) return null

        // userProfileInfo may be null and is passed on unchecked; only the token gates the
        // request.
        val updateResponse = authApi.updateUserProfileInfo(idToken, userProfileInfo)

        Log.d(
            "ListenerProfile",
            "updateUserProfile - userProfileInfo: " + updateResponse.raw().request.url
        )

        if (updateResponse.isSuccessful) {
            return updateResponse.body()!!
        }
        return null
    }

    suspend fun updateUserLocation(
        idToken: String?,
        userProfileLocation: UserProfileLocation?
    ): AuthApiResponse? {
        if (idToken == null) return null

        val updateResponse = authApi.updateUserLocation(idToken, userProfileLocation)

        // Unlike its neighbours, this logs the location object rather than the URL, under the
        // UserAuth tag, after the request has finished.
        Log.d(
            "UserAuth",
            "updateUserLocation - userLocation: " + userProfileLocation
        )

        if (updateResponse.isSuccessful) {
            return updateResponse.body()!!
        }
        return null
    }

     /**
      * The create, update and delete methods for feedback share one shape: the same nullable
      * AuthFeedback goes to three endpoints, and each reply is an AuthFeedbackResponse.
      */
     suspend fun createLikeOrDislike(
        idToken: String?,
        authFeedback: AuthFeedback?
     ): AuthFeedbackResponse? {

         if (idToken == null) return null

        val authFeedbackResponse = authApi.createLikeOrDislike(idToken, authFeedback)

         Log.d(
             "ListenerProfile",
             "createLikeOrDislike: " + authFeedbackResponse.raw().request.url
         )

         if (authFeedbackResponse.isSuccessful) {
            return authFeedbackResponse.body()!!
         }
         return null
    }

    suspend fun updateLikeOrDislike(
        idToken: String?,
        authFeedback: AuthFeedback?
    ): AuthFeedbackResponse? {

        if (idToken == null) return null

        val authFeedbackResponse = authApi.updateLikeOrDislike(idToken, authFeedback)

        Log.d(
            "ListenerProfile",
            "updateLikeOrDislike: " + authFeedbackResponse.raw().request.url
        )

        if (authFeedbackResponse.isSuccessful) {
            return authFeedbackResponse.body()!!
        }
        return null
    }

    suspend fun deleteLikeOrDislike(
        idToken: String?,
        authFeedback: AuthFeedback?
    ): AuthFeedbackResponse? {

        if (idToken == null) return null

        val response = authApi.deleteLikeOrDislike(idToken, authFeedback)

        Log.d(
            "ListenerProfile",
            "deleteLikeOrDislike: " + response.raw().request.url
        )

        if (response.isSuccessful) {
            return response.body()!!
        }
        return null
    }

    suspend fun getUserFeedback(
        idToken: String?,
        type: String?,
        id: String?,
    ): UserFeedbackResponse? {

        if (idToken == null) return null

        // type and id are passed through unchecked, so a null value is left to the API interface
        // to encode or omit.
        val userFeedbackResponse = authApi.getUserFeedback(idToken, type, id)

        Log.d(
            "ListenerProfile",
            "getUserFeedback: " + userFeedbackResponse.raw().request.url
        )

        if (userFeedbackResponse.isSuccessful) {
            return userFeedbackResponse.body()!!
        }
        return null
    }

    suspend fun updateUserFavorites(
        idToken: String?,
        userFavoriteAction: UserFavoriteAction?
    ): FavoritesResponse? {

        if (idToken == null) return null

        val favoritesResponse = authApi.updateUserFavorites(idToken, userFavoriteAction)

        Log.d(
            "ListenerProfile",
            "updateUserFavorites: " + favoritesResponse.raw().request.url
        )

        if (favoritesResponse.isSuccessful) {
            // The body is logged only on success. The second body() call on the next line returns
            // the same already-parsed object.
            Log.d("ListenerProfile", "favoritesResponse: " + favoritesResponse.body())
            return favoritesResponse.body()!!
        }
        return null
    }

    suspend fun validateUsername(
        idToken: String?,
        username: String?
    ): UsernameValidationResponse? {

        if (idToken == null || username == null) return null

        // Unlike the other calls, a null username also returns null early. A null idToken returns
        // null as in the other calls, before any request is made.
        val usernameValidationResponse = authApi.validateUsername(idToken, username)

        Log.d(
            "ListenerProfile",
            "usernameValidationResponse: " + usernameValidationResponse.raw().request.url
        )

        if (usernameValidationResponse.isSuccessful) {
            Log.d("ListenerProfile", "usernameValidationResponse: " + usernameValidationResponse.body())
            return usernameValidationResponse.body()!!
        }
        return null
    }

    suspend fun getUserListenedPodcasts(
        idToken: String?
    ): ListenedPodcastsResponse? {

        if (idToken == null) return null

        // No URL is logged here, and nothing at all on failure; only a successful body is logged,
        // under the PodcastSessionManager tag.
        val getListenedPodcastsResponse = authApi.getListenedPodcasts(idToken)

        if (getListenedPodcastsResponse.isSuccessful) {
            Log.d(
                "PodcastSessionManager",
                "getListenedPodcastsResponse: " + getListenedPodcastsResponse.body()
            )
            return getListenedPodcastsResponse.body()!!
        }
        return null
    }

    suspend fun updateListenedPodcastSession(
        idToken: String?,
        userPodcastSession: UserPodcastSession?
    ): ListenedPodcastsResponse? {

        if (idToken == null) return null

        // Replies with the same ListenedPodcastsResponse type as getUserListenedPodcasts, so the
        // result of an update has the same shape as a fetch.
        val updateListenedPodcastsResponse =
            authApi.updateUserListenedPodcasts(idToken, userPodcastSession)

        if (updateListenedPodcastsResponse.isSuccessful) {
            Log.d(
                "PodcastSessionManager",
                "updateListenedPodcastsResponse: " + updateListenedPodcastsResponse.body()
            )
            return updateListenedPodcastsResponse.body()!!

        }
        return null
    }

    suspend fun uploadProfilePicture(
        idToken: String?,
        body: RequestBody?
        ): UploadProfilePictureResponse? {

        if (idToken == null) return null

        // The caller builds the RequestBody, and it may be null. It is passed through unchanged,
        // and this method writes no log line at all.
        val uploadProfilePictureResponse = authApi.uploadProfilePicture(idToken, body)

        if (uploadProfilePictureResponse.isSuccessful) {
            return uploadProfilePictureResponse.body()!!
        }
        return null

    }

    suspend fun registerAction(
        idToken: String?,
        listenerAction: ListenerAction?
    ): RegisterActionResponse? {

        if (idToken == null) return null

        // The action is sent first; the logging below runs only after the request returns.
        val registerActionResponse =
            authApi.registerAction(idToken, listenerAction)

        // A fresh Gson serializes listenerAction only for this log line, and a null action logs as
        // the text null.
        Log.d("ListenerProfile", "registerAction listenerAction: " + Gson().toJson(listenerAction))
        Log.d("ListenerProfile", "registerAction request url: " + registerActionResponse.raw().request.url)

        if (registerActionResponse.isSuccessful) {
            return registerActionResponse.body()!!
        }
        return null
    }

    suspend fun getLastAction(
        idToken: String?,
        resourceId: String?
    ): LastActionResponse? {

        if (idToken == null) return null

        // resourceId may be null; only the token gates the request.
        val getLastActionResponse =
            authApi.getLastAction(idToken, resourceId)

        Log.d("ListenerProfile", "getLastAction request url: " + getLastActionResponse.raw().request.url)

        if (getLastActionResponse.isSuccessful) {
            return getLastActionResponse.body()!!
        }
        return null
    }

    suspend fun uploadVoiceNote(
        idToken: String?,
        body: RequestBody?
    ): UploadVoiceNoteResponse? {

        if (idToken == null) return null

        // Same flow as uploadProfilePicture, except that the request URL is logged under the
        // RecordVoiceNoteDialog tag.
        val uploadVoiceNoteResponse = authApi.uploadVoiceNote(idToken, body)

        Log.d("RecordVoiceNoteDialog", "uploadVoiceNoteResponse url: " + uploadVoiceNoteResponse.raw().request.url)

        if (uploadVoiceNoteResponse.isSuccessful) {
            return uploadVoiceNoteResponse.body()!!
        }
        return null

    }

    /** SUBSCRIPTIONS */

    suspend fun getSubscribed(
        idToken: String?
    ): SubscriptionsApiResponse? {

        if (idToken == null) return null

        // The method is named getSubscribed, but the endpoint is getSubscriptions. Its reply type
        // is shared with addSubscription and removeSubscription.
        val getSubscriptionsResponse =
            authApi.getSubscriptions(idToken)

        Log.d("NetworkTrack", "getSubscribed: " + getSubscriptionsResponse.raw().request.url)

        if (getSubscriptionsResponse.isSuccessful) {
            return getSubscriptionsResponse.body()!!
        }
        return null
    }

    suspend fun addSubscription(
        idToken: String?,
        content: SubscribedContent?
    ): SubscriptionsApiResponse? {

        if (idToken == null) return null

        // addSubscription and removeSubscription both send a nullable SubscribedContent and answer
        // with the same SubscriptionsApiResponse type as getSubscribed.
        val subscribeResponse = authApi.addSubscription(idToken, content)

        // body() is logged before the status check, so a failed call logs null here and the method
        // then returns null.
        Log.d("NetworkTrack", "addSubscription: " + subscribeResponse.body())

        if (subscribeResponse.isSuccessful) {
            return subscribeResponse.body()!!
        }
        return null
    }

    suspend fun removeSubscription(
        idToken: String?,
        content: SubscribedContent?
    ): SubscriptionsApiResponse? {

        if (idToken == null) return null

        val subscribeResponse = authApi.removeSubscription(idToken, content)

        // As in addSubscription, the body is logged before the status check, so a failure logs
        // null.
        Log.d("NetworkTrack", "removeSubscription: " + subscribeResponse.body())

        if (subscribeResponse.isSuccessful) {
            return subscribeResponse.body()!!
        }
        return null
    }

    /** VOTING */

    suspend fun getChartVotes(
        idToken: String?,
        chartId: String?
    ): ChartVotesApiResponse? {

        // isNullOrEmpty rejects "" as well as null, so from here down an empty token returns null
        // without a request. Its contract also smart-casts idToken to String for the call below.
        if (idToken.isNullOrEmpty()) return null

        val chartVotesApiResponse =
            authApi.getChartVotes(idToken, chartId)

        Log.d(
            "NetworkTrack",
            "chartVotesApiResponse: " + chartVotesApiResponse.raw().request.url
        )

        if (chartVotesApiResponse.isSuccessful) {
            return chartVotesApiResponse.body()!!
        }
        return null
    }

    suspend fun setChartVote(
        idToken: String?,
        voteData: VoteData?
    ): VoteApiResponse? {

        if (idToken.isNullOrEmpty()) return null

        // voteData is not checked and may be sent as null.
        val setVoteApiResponse =
            authApi.setChartVote(idToken, voteData)

        // The body is logged before isSuccessful is tested, so a rejected vote logs null rather
        // than the URL.
        Log.d(
            "NetworkTrack",
            "setVoteApiResponse: " + setVoteApiResponse.body()
        )

        if (setVoteApiResponse.isSuccessful) {
            return setVoteApiResponse.body()!!
        }
        return null
    }

    suspend fun updateChartVote(
        idToken: String?,
        voteData: VoteData?
    ): VoteApiResponse? {

        if (idToken.isNullOrEmpty()) return null

        // Uses the same local name and log label as setChartVote, so log lines from a set and an
        // update look alike and are told apart only by timing.
        val setVoteApiResponse =
            authApi.updateChartVote(idToken, voteData)

        Log.d(
            "NetworkTrack",
            "setVoteApiResponse: " + setVoteApiResponse.body()
        )

        if (setVoteApiResponse.isSuccessful) {
            return setVoteApiResponse.body()!!
        }
        return null
    }

    suspend fun deleteChartVote(
        idToken: String?,
        voteId: String?
    ): VoteApiResponse? {

        if (idToken.isNullOrEmpty()) return null

        // voteId may be null; only the token is validated before the delete request.
        val setVoteApiResponse =
            authApi.deleteChartVote(idToken, voteId)

        Log.d(
            "NetworkTrack",
            "deleteChartVote: " + setVoteApiResponse.body()
        )

        if (setVoteApiResponse.isSuccessful) {
            return setVoteApiResponse.body()!!
        }
        return null
    }

    /** CONTESTS */

    suspend fun addParticipation(
        idToken: String?,
        participant: Participant?
    ): ParticipatedApiResponse? {

        if (idToken.isNullOrEmpty()) return null

        // participant is forwarded unchecked. The URL is logged whatever the status turns out to
        // be.
        val participationRespone =
        authApi.addParticipation(idToken, participant)

        Log.d(
            "NetworkTrack",
            "participationRespone: " + participationRespone.raw().request.url
        )

        if (participationRespone.isSuccessful) {
            return participationRespone.body()!!
        }
        return null
    }

    suspend fun hasParticipated(
        idToken: String?,
        contestId: String?,
        playsId: String?
    ): ParticipatedApiResponse? {

        if (idToken.isNullOrEmpty()) return null

        // contestId and playsId are both nullable and forwarded unchecked; the API interface
        // decides how a null is encoded.
        val hasParticipatedResponse =
            authApi.hasParticipated(idToken, contestId, playsId)

        Log.d(
            "NetworkTrack",
            "hasParticipatedResponse: " + hasParticipatedResponse.raw().request.url
        )

        if (hasParticipatedResponse.isSuccessful) {
            return hasParticipatedResponse.body()!!
        }
        return null
    }

    /** NOTIFICATIONS */

    suspend fun getNotifications(
        idToken: String?
    ): MessagesApiResponse? {

        if (idToken.isNullOrEmpty()) return null

        // The local name and the log label say hasParticipatedResponse, but this call is
        // getNotifications, so search the logs for that label when tracing notification requests.
        val hasParticipatedResponse =
            authApi.getNotifications(idToken)

        Log.d(
            "NetworkTrack",
            "hasParticipatedResponse: " + hasParticipatedResponse.raw().request.url
        )

        // The same 2xx rule applies: a non-2xx reply returns null, and a 2xx reply without a body
        // throws at !!.
        if (hasParticipatedResponse.isSuccessful) {
            return hasParticipatedResponse.body()!!
        }
        return null
    }
}
