/*
 * Wraps the user API client from LamusicaNetworkBuilder. One call creates or fetches a user from
 * device info, and the others address a recommendation-engine profile by user id. Follow, unfollow
 * and track feedback all send an action object through updateFollowContent, and any non-success
 * status becomes null or false.
 */
package com.raltalin.lamusica.network20.v2.repository

import com.raltalin.lamusica.model20.LMDeviceInfo
import com.raltalin.lamusica.model20.RecEngineFollowCreator
import com.raltalin.lamusica.model20.RecEngineUserProfile
import com.raltalin.lamusica.network20.v1.model.UserApiResponse
import com.raltalin.lamusica.network20.v2.api.LamusicaUserApi
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder

class UserApiRepository {

    val userApi: LamusicaUserApi = LamusicaNetworkBuilder.userApi

    suspend fun createOrFetchUser(deviceInfo: LMDeviceInfo): UserApiResponse? {
        val response = userApi.createOrGetUser(deviceInfo)
        return if (response.isSuccessful) {

            // The !! throws if a successful response has no body, so null here only ever means a
            // non-success status.
            response.body()!!
        } else {
            null
        }
    }

    suspend fun addFollowToProfile(userId: String, collection: String, contentId: String): Boolean {
        // Every profile call builds the same path: the fixed prefix, a colon, then the user id.
        val contentPath = "YOUR_REC_ENGINE_APP_ID:${userId}"
        val subscribeContent = RecEngineFollowCreator(contentId, collection, "add")
        val response = userApi.updateFollowContent(contentPath, subscribeContent)

        return if (response.isSuccessful) {
            // A true result needs both a 2xx status and a status code of 0 in the body, and any
            // other code gives false.
            response.body()!!.status.code == 0
        } else
           false
    }

    suspend fun removeFollowFromProfile(userId: String, collection: String, contentId: String): Boolean {
        val contentPath = "YOUR_REC_ENGINE_APP_ID:${userId}"
        val subscribeContent = RecEngineFollowCreator(contentId, collection, "remove")
        val response = userApi.updateFollowContent(contentPath, subscribeContent)

        return if (response.isSuccessful) {
            response.body()!!.status.code == 0
        } else
            false

    }

    suspend fun getUserProfile(userId: String): RecEngineUserProfile? {
        val contentPath = "YOUR_REC_ENGINE_APP_ID:${userId}"
        val response = userApi.getUserProfile(contentPath, userId)

        return if (response.isSuccessful) {
                response.body()!!.data
        } else
            null

    }

    /**
     * The caller builds the action object, so this posts whatever action it carries instead of
     * fixing add or remove.
     */
    suspend fun postRadioTrackFeedback(userId: String, recEngineFollowCreator: RecEngineFollowCreator): Boolean {
        val contentPath = "YOUR_REC_ENGINE_APP_ID:${userId}"

        val response = userApi.updateFollowContent(contentPath, recEngineFollowCreator)

        return if (response.isSuccessful) {
            response.body()!!.status.code == 0
        } else
            false
    }

}
