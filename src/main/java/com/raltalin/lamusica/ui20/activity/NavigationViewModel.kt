/*
 * Keeps the signed-in user's profile, its created and updated dates, and the app configuration as
 * LiveData for the UI, loading each through repository calls. Each public method starts its own
 * coroutine in viewModelScope, and a null repository response leaves the state as it was. Fetching
 * a profile with no city starts a second chain: an IP geolocation lookup whose result is written
 * back as the user's location. Saving profile info reports completion to the caller, publishes the
 * returned profile and then fetches the profile again.
 */
package com.raltalin.lamusica.ui20.activity

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raltalin.lamusica.model20.AppConfig
import com.raltalin.lamusica.model20.UserLocation
import com.raltalin.lamusica.model20.UserProfile
import com.raltalin.lamusica.model20.UserProfileInfo
import com.raltalin.lamusica.model20.UserProfileLocation
import com.raltalin.lamusica.network20.v2.repository.AppConfigRepository
import com.raltalin.lamusica.network20.v2.repository.AuthRepository
import com.raltalin.lamusica.network20.v2.repository.IpApiRepository
import com.raltalin.lamusica.ui20.dialog.auth.AuthCallback
import kotlinx.coroutines.launch
import okhttp3.RequestBody

class NavigationViewModel : ViewModel() {

    private val authRepository = AuthRepository()
    private val appConfigRepository = AppConfigRepository()
    var appConfig = MutableLiveData<AppConfig>()
    private val mutableUserProfile = MutableLiveData<UserProfile>()
    val userProfile: LiveData<UserProfile> get() = mutableUserProfile
    var dateCreated = MutableLiveData<String>()
    var dateUpdate = MutableLiveData<String>()
    var isMiniPlayerVisible = MutableLiveData<Boolean>()

    /**
     * Only dateCreated is published here; userProfile stays unchanged until getUserProfile runs.
     */
    fun createUserProfile(idToken: String?) {
        viewModelScope.launch {
            Log.d("ListenerProfile", "Create user profile")

            val createUserProfileResponse = authRepository.createUserProfile(idToken)
            createUserProfileResponse?.let {
                Log.d("ListenerProfile", "dateCreated: ${it.data.dateCreated}")
                // viewModelScope runs on the main dispatcher, so assigning value directly is
                // allowed here, while postValue elsewhere defers delivery to the main thread.
                dateCreated.value = it.data.dateCreated
            }
        }
    }

    fun getUserProfile(idToken: String?) {
        viewModelScope.launch {
            Log.d("ListenerProfile", "Get user profile")

            val getUserProfileResponse = authRepository.getUserProfile(idToken)
            getUserProfileResponse?.let {
                Log.d("ListenerProfile", "dateCreated: ${it.data.dateCreated}")
                mutableUserProfile.postValue(it.data)

                // Profiles without a city get one from the IP geolocation lookup
                if (it.data.city.isNullOrEmpty()) {
                    Log.d("UserAuth", "This profile haven't set a city")
                    // Starts an independent coroutine, so this coroutine finishes without waiting
                    // for the location update.
                    getGeolocation(idToken)
                } else {
                    Log.d("UserAuth", "This profile set ${it.data.city} as city")
                }
            }
        }
    }

    /**
     * Maps the IP lookup's city, region, zip, country and countryCode into a UserLocation and
     * sends it to the server; a null lookup result sends nothing.
     */
    private fun getGeolocation(idToken: String?) {
        viewModelScope.launch {
            val ipApiRepository = IpApiRepository()
            val ipApiGeolocationResponse = ipApiRepository.getGeolocation()
            ipApiGeolocationResponse?.let {
                val userProfileLocation = UserProfileLocation(
                    UserLocation(
                        it.city,
                        it.region,
                        it.zip,
                        it.country,
                        it.countryCode
                    )
                )
                updateUserLocation(idToken, userProfileLocation)
            }
        }
    }

    private fun updateListenerProfileIdList(idToken: String) {
        viewModelScope.launch {
            Log.d("ListenerProfile", "Update listener profile id list")

            val updateUserProfileResponse = authRepository.updateUserProfile(idToken)
            updateUserProfileResponse?.let {
                Log.d("ListenerProfile", "dateUpdate: ${it.data.dateUpdate}")
            }
        }
    }

    /**
     * The callback fires only when the response is non-null, and before any local state changes,
     * so a failed call never reaches authCallback.
     */
    fun updateUserProfileInfo(idToken: String?, userProfileInfo: UserProfileInfo, authCallback: AuthCallback) {
        viewModelScope.launch {

            val updateUserProfileResponse = authRepository.updateUserProfile(idToken, userProfileInfo)
            updateUserProfileResponse?.let {
                authCallback.onTaskComplete()

                // With null data, only the callback and the refetch below happen.
                it.data?.let { newData ->
                    mutableUserProfile.postValue(newData)
                    // Because postValue is deferred, observers of dateUpdate are notified before
                    // observers of userProfile see newData.
                    dateUpdate.value = newData.dateUpdate
                }

                // The refetch posts the profile again, and if the saved profile has no city it
                // also starts the geolocation update.
                getUserProfile(idToken)
            }
        }
    }

    private fun updateUserLocation(idToken: String?, userProfileLocation: UserProfileLocation) {
        viewModelScope.launch {

            val updateUserLocationResponse =
                authRepository.updateUserLocation(idToken, userProfileLocation)
            updateUserLocationResponse?.let {
                // Only the success flag is logged; the profile held here is not refreshed with the
                // new location.
                Log.d("UserAuth", "updateUserLocation success: ${it.success}")
            }
        }
    }

    fun loadAppConfig() {
        viewModelScope.launch {
            val appConfigData = appConfigRepository.fetchAppConfig()
            appConfigData?.let {
                // A failed fetch keeps whatever config was loaded before.
                appConfig.value = it
            }
        }
    }

    fun uploadProfilePicture(idToken: String?, body: RequestBody) {
        viewModelScope.launch {
            val response = authRepository.uploadProfilePicture(idToken, body)
            response?.let {
                // The returned URL is only logged; userProfile is not updated with the new
                // picture.
                Log.d("UserAuth", "image url: ${it.data.url}")
            }
        }
    }

    /**
     * Clears only the profile, so observers receive null, while dateCreated, dateUpdate and
     * appConfig keep their values.
     */
    fun removeUserProfile(){

        mutableUserProfile.postValue(null)

    }

}
