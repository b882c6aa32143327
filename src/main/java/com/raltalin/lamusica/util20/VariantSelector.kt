/*
 * Supplies fixed analytics key strings and picks which app-config request to make from the
 * environment's state.
 */
package com.raltalin.lamusica.util20

import com.raltalin.lamusica.model20.AppConfig
import com.raltalin.lamusica.network20.v2.builder.LamusicaAppConfigNetworkReq
import retrofit2.Response

object VariantSelector {

    fun getAmplitudeApiKey() : String{
            return "YOUR_AMPLITUDE_API_KEY"
    }

    fun getMixPanelApiKey() : String{
        return "YOUR_MIXPANEL_API_KEY"
    }

    // State 0 = development, 1 = staging, 2 = production
    private val environment =  Environment(2)

    /**
     * Read once when the object is first initialized, then reused for every call.
     */
    private val appConfigApi = LamusicaAppConfigNetworkReq.appConfigApi

    /**
     * Any state other than 0 or 1, including the configured 2, calls the production endpoint.
     */
    suspend fun appConfigEnvironment() : Response<AppConfig> {
        when(environment.state){
            0 -> {
                return appConfigApi.fetchAppConfigDev()
            }

            1 -> {
                return appConfigApi.fetchAppConfigStage()
            }

            2 -> {
                return appConfigApi.fetchAppConfigProd()
            }

            else -> {
                return appConfigApi.fetchAppConfigProd()
            }
        }
    }
}
