/*
 * Wraps the shared user API client to create or fetch a user from device details and to add or
 * remove a followed content item. The follow calls send the same request to the same endpoint;
 * only the action string differs. They report success only when the response succeeds and its body
 * carries status code 0.
 */
package com.raltalin.lamusica.network20.v1.repository

import com.raltalin.lamusica.network20.v1.api.LamusicaUserApi
import com.raltalin.lamusica.network20.v1.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.network20.v1.model.LMDeviceInfo
import com.raltalin.lamusica.network20.v1.model.RecEngineFollowCreator
import com.raltalin.lamusica.network20.v1.model.UserApiResponse

class UserApiRepository {
    val userApi: LamusicaUserApi = LamusicaNetworkBuilder.userApi
    init {
        print( "configTest : "+LamusicaNetworkBuilder.remoteConfigResponse.title+ " \n")
    }
    suspend fun createOrFetchUser(deviceInfo: LMDeviceInfo): UserApiResponse? {
       val response = userApi.createOrGetUser(
           deviceInfo = deviceInfo
        )
            // An unsuccessful response yields null, not an exception.
            return if (response.isSuccessful)
                response.body()!!
            else
                null
    }

    /**
     * Returns false for an unsuccessful response without reading the body. A successful response
     * with a nonzero status code also returns false.
     */
    suspend fun addFollowToProfile(userId: String, collection: String,
                                   contentId: String): Boolean{
        // The rec engine expects the user id prefixed with the app id
        val response = userApi.updateFollowContent(
            recEngIdentifier = "APP_ID_PLACEHOLDER:$userId",
            followCreatorObject = RecEngineFollowCreator(
                collectionType = collection,
                contentId = contentId,
                action = "add"
            )
        )
        return if (response.isSuccessful){
            val body = response.body()!!
            body.status.code == 0
        } else{
            false
        }
    }

    /**
     * Same identifier and success rule as addFollowToProfile, but sends action "remove".
     */
    suspend fun removeFollowFromProfile(userId: String, collection: String,
                                   contentId: String): Boolean{
        val response = userApi.updateFollowContent(
            recEngIdentifier = "APP_ID_PLACEHOLDER:$userId",
            followCreatorObject = RecEngineFollowCreator(
                collectionType = collection,
                contentId = contentId,
                action = "remove"
            )
        )
        return if (response.isSuccessful){
            val body = response.body()!!
            body.status.code == 0
        } else{
            false
        }
    }
}
