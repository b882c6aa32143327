// Stand-in for the video SDK's Retrofit service (the SDK is not served), with the calls that its
// files make. Each call takes the whole URL; the base URL only builds the Retrofit instance.
package am.mediastre.mediastreamplatformsdkandroid.api

import am.mediastre.mediastreamplatformsdkandroid.model.config.DaiConfigModel
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {
    @GET
    suspend fun retrieveCurrentSong(@Url url: String): Response<ResponseBody>

    @GET
    suspend fun getDaiConfig(@Url url: String): Response<DaiConfigModel>

    @GET
    suspend fun getMetaData(@Url url: String): Response<ResponseBody>

    @POST
    suspend fun setEvent(@Url url: String, @Body body: RequestBody): Response<ResponseBody>

    companion object {
        operator fun invoke(baseUrl: String): ApiService =
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
    }
}
