/*
 * Declares the signed-in user endpoints: profile, favorites, subscriptions, feedback, podcast
 * history, contest participation, chart votes and playlist actions. Every method takes the
 * Authorization header value from the caller as is and adds the ACCEPT header from
 * LamusicaHeaders. Results come back as Retrofit Response wrappers, so non-2xx statuses arrive as
 * unsuccessful responses rather than exceptions, while network failures are thrown from the
 * suspend call. Several methods share one path and differ only in HTTP verb or body type, so the
 * server tells them apart by verb and payload.
 */
package com.raltalin.lamusica.network20.v2.api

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
import com.raltalin.lamusica.network20.v2.api.LamusicaHeaders.ACCEPT
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface LamusicaAuthApi {

    /**
     * POST and GET on profile share a path; POST creates the profile from the token alone and
     * sends no body.
     */
    @POST("profile")
    @Headers(ACCEPT)
    suspend fun createUserProfile(
        @Header("Authorization") idToken: String
    ): Response<AuthApiResponse>

    @GET("profile")
    @Headers(ACCEPT)
    suspend fun getUserProfile(
        @Header("Authorization") idToken: String
    ): Response<AuthApiResponse>

    /**
     * updateUserProfileInfo and updateUserLocation both PUT to profile and differ only in the body
     * type that is serialized. Retrofit rejects a null body argument with
     * IllegalArgumentException, so the nullable type does not let a caller send nothing.
     */
    @PUT("profile")
    @Headers(ACCEPT)
    suspend fun updateUserProfileInfo(
        @Header("Authorization") idToken: String,
        @Body userProfileInfo: UserProfileInfo?
    ): Response<AuthApiResponse>

    @PUT("profile")
    @Headers(ACCEPT)
    suspend fun updateUserLocation(
        @Header("Authorization") idToken: String,
        @Body userProfileLocation: UserProfileLocation?
    ): Response<AuthApiResponse>

    @PUT("profile")
    @Headers(ACCEPT)
    suspend fun updateUserListenerProfilesList(
        @Header("Authorization") idToken: String
    ): Response<AuthApiResponse>

    /**
     * PUT playlists records a listener action, and getLastAction below reads back from
     * playlists/{id} on the same base URL.
     */
    @Headers(ACCEPT)
    @PUT("playlists")
    suspend fun registerAction(
        @Header("Authorization") idToken: String,
        @Body listenerAction: ListenerAction?
    ): Response<RegisterActionResponse>

    @Headers(ACCEPT)
    @PUT("profile/favorites")
    suspend fun updateUserFavorites(
        @Header("Authorization") idToken: String,
        @Body userFavoriteAction: UserFavoriteAction?
    ): Response<FavoritesResponse>

    /**
     * Retrofit inserts the name as a single path segment and URL-encodes it, so a name containing
     * a slash or a space stays inside that one segment.
     */
    @GET("username/available/{name}")
    @Headers(ACCEPT)
    suspend fun validateUsername(
        @Header("Authorization") idToken: String,
        @Path("name") name: String
    ): Response<UsernameValidationResponse>

    /**
     * @param metadata raw request body, sent as built by the caller.
     */
    @Headers(ACCEPT)
    @POST("profile/picture")
    suspend fun uploadProfilePicture(
        @Header("Authorization") idToken: String,
        @Body metadata: RequestBody?
    ): Response<UploadProfilePictureResponse>

    /**
     * @param metadata raw request body, sent as built by the caller.
     */
    @Headers(ACCEPT)
    @POST("voicenotes")
    suspend fun uploadVoiceNote(
        @Header("Authorization") idToken: String,
        @Body metadata: RequestBody?
    ): Response<UploadVoiceNoteResponse>

    @GET("notifications")
    @Headers(ACCEPT)
    suspend fun getNotifications(
        @Header("Authorization") idToken: String
    ): Response<MessagesApiResponse>

    /**
     * Add and remove use separate POST paths with the same SubscribedContent body, and
     * getSubscriptions reads the resulting list back.
     */
    @Headers(ACCEPT)
    @POST("subscribe/add")
    suspend fun addSubscription(
        @Header("Authorization") idToken: String,
        @Body content: SubscribedContent?
    ): Response<SubscriptionsApiResponse>

    @Headers(ACCEPT)
    @POST("subscribe/remove")
    suspend fun removeSubscription(
        @Header("Authorization") idToken: String,
        @Body content: SubscribedContent?
    ): Response<SubscriptionsApiResponse>

    @GET("subscribe")
    @Headers(ACCEPT)
    suspend fun getSubscriptions(
        @Header("Authorization") idToken: String
    ): Response<SubscriptionsApiResponse>

    /**
     * POST creates and PUT updates a like or dislike on the same feedback path; deletion is
     * handled by deleteLikeOrDislike further down.
     */
    @Headers(ACCEPT)
    @POST("feedback")
    suspend fun createLikeOrDislike(
        @Header("Authorization") idToken: String,
        @Body authFeedback: AuthFeedback?
    ): Response<AuthFeedbackResponse>

    @Headers(ACCEPT)
    @PUT("feedback")
    suspend fun updateLikeOrDislike(
        @Header("Authorization") idToken: String,
        @Body authFeedback: AuthFeedback?
    ): Response<AuthFeedbackResponse>

    /**
     * type becomes a path segment and resourceId the id query parameter. A null id is left out of
     * the URL, but a null type makes Retrofit throw IllegalArgumentException before any request is
     * sent.
     */
    @GET("feedback/{type}")
    @Headers(ACCEPT)
    suspend fun getUserFeedback(
        @Header("Authorization") idToken: String,
        @Path("type") type: String?,
        @Query("id") resourceId: String?
    ): Response<UserFeedbackResponse>

    @GET("podcasts")
    @Headers(ACCEPT)
    suspend fun getListenedPodcasts(
        @Header("Authorization") idToken: String
    ): Response<ListenedPodcastsResponse>

    /**
     * Both podcast methods return ListenedPodcastsResponse, so the reply to an update has the same
     * shape as the reply to a read.
     */
    @PUT("podcasts")
    @Headers(ACCEPT)
    suspend fun updateUserListenedPodcasts(
        @Header("Authorization") idToken: String,
        @Body userPodcastSession: UserPodcastSession?
    ): Response<ListenedPodcastsResponse>

    @HTTP(method = "DELETE", path = "/api/v2/feedback", hasBody = true)
    @Headers(ACCEPT)
    suspend fun deleteLikeOrDislike(
        @Header("Authorization") idToken: String,
        @Body authFeedback: AuthFeedback?
    ): Response<AuthFeedbackResponse>

    /**
     * addParticipation posts a Participant; hasParticipated checks by contest and play id, and a
     * null id is dropped from the query.
     */
    @Headers(ACCEPT)
    @POST("participate")
    suspend fun addParticipation(
        @Header("Authorization") idToken: String,
        @Body participant: Participant?
    ): Response<ParticipatedApiResponse>

    @GET("participate")
    @Headers(ACCEPT)
    suspend fun hasParticipated(
        @Header("Authorization") idToken: String,
        @Query("contest") contestId: String?,
        @Query("play") playsId: String?
    ): Response<ParticipatedApiResponse>

    /**
     * Chart votes use GET, POST, PUT and DELETE on charts/vote, and only DELETE puts the vote id
     * in the path.
     */
    @GET("charts/vote")
    @Headers(ACCEPT)
    suspend fun getChartVotes(
        @Header("Authorization") idToken: String,
        @Query("chartId") chartId: String?
    ): Response<ChartVotesApiResponse>

    @POST("charts/vote")
    @Headers(ACCEPT)
    suspend fun setChartVote(
        @Header("Authorization") idToken: String,
        @Body voteData: VoteData?
    ): Response<VoteApiResponse>

    @PUT("charts/vote")
    @Headers(ACCEPT)
    suspend fun updateChartVote(
        @Header("Authorization") idToken: String,
        @Body voteData: VoteData?
    ): Response<VoteApiResponse>

    @DELETE("charts/vote/{voteId}")
    @Headers(ACCEPT)
    suspend fun deleteChartVote(
        @Header("Authorization") idToken: String,
        @Path("voteId") voteId: String?
    ): Response<VoteApiResponse>

    @GET("playlists/{id}")
    @Headers(ACCEPT)
    suspend fun getLastAction(
        @Header("Authorization") idToken: String,
        @Path("id") id: String?
    ): Response<LastActionResponse>
}
