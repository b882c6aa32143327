/*
 * Sends a self-declared request by building consent and identifier headers plus a body that names
 * the self-declared API URL, then posting them through PingEndpointRequest to the configured base
 * URL. The baseURL and zcConfigSelfDeclared fields are set by applyConfig. It runs once from
 * initialize and again whenever ZCManager delivers an event to the registered listener, and
 * cleanup unregisters that listener. makeSelfDeclaredCall reports false at once when no base URL
 * is set or the endpoint is disabled. Otherwise it reports the request outcome later from a
 * coroutine on the IO dispatcher.
 */
package com.obleno.obfuscated.selfdeclared

import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.common.log.DefaultLogger
import com.obleno.core.OblenoCoreManager
import com.obleno.core.zc.ZCEventType
import com.obleno.core.zc.ZCManager
import com.obleno.core.zc.ZCManagerListener
import com.obleno.core.zc.model.ZCConfig
import com.obleno.datacollector.DataCollectorManager
import com.obleno.datacollector.config.ConfigDataCollector
import com.obleno.datacollector.config.ConfigSelfDeclared
import com.obleno.datacollector.config.DataFormatEnum
import com.obleno.datacollector.internal.model.HeaderFieldsModel
import com.obleno.datacollector.internal.model.PrivacyRegulationsModel
import com.obleno.datacollector.internal.model.SelfDeclaredEndpointModel
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SelfDeclaredManager {
    /**
     * Null until applyConfig runs, and makeSelfDeclaredCall treats null as a malformed URL.
     */
    internal var baseURL: String? = null
    /**
     * Holds defaults until the first applyConfig. Its enabled flag gates sending and its
     * dataFormat picks the body encoding.
     */
    internal var zcConfigSelfDeclared =
        ConfigSelfDeclared()

    /**
     * Config is applied before the listener is added, so state is set even if no ZC event ever
     * arrives.
     */
    fun initialize(config: ConfigDataCollector) {
        applyConfig(config)
        ZCManager.addListener(zcListener)
    }

    /**
     * Leaves baseURL and the endpoint config as last applied.
     */
    fun cleanup() {
        ZCManager.removeListener(listener = zcListener)
    }

    /// make a self declared call with the listener ID
    fun makeCall(selfDeclaredUrlString: String, listenerId: String?, limitAdTracking: Boolean) {
        // The outcome is discarded.
        val completion: (Boolean) -> Unit = {}
        makeSelfDeclaredCall(selfDeclaredUrlString, listenerId, limitAdTracking, completion)
    }


    /**
     * On the early-exit paths, completionBlock runs synchronously with false. On the send path, it
     * runs later from the IO coroutine with the request result.
     */
    internal fun makeSelfDeclaredCall(
        selfDeclaredUrlString: String,
        listenerId: String?, limitAdTracking: Boolean,
        completionBlock: (Boolean) -> Unit
    ) {
        // A null base URL logs MALFORMED_URL. A disabled endpoint skips that log, and both cases
        // reach the false completion at the end.
        if (baseURL != null) {
            if (zcConfigSelfDeclared.enabled) {
                DataCollectorManager.analyticsLogStart("selfDeclared")

                // url
                var baseUrlString = baseURL
                // Adds a trailing slash, so "base" becomes "base/", while "base/" and an empty
                // string stay unchanged.
                if (baseURL!!.isNotEmpty() && baseURL!!.last() != '/') {
                    baseUrlString += "/"
                }

                // construct the headers and body
                constructHeadersAndBodyTask(
                    listenerId,
                    limitAdTracking,
                    selfDeclaredUrlString,
                    zcConfigSelfDeclared.dataFormat
                ) { success, headers, body ->
                    CoroutineScope(Dispatchers.IO).launch {
                        // invoke the request
                        PingEndpointRequest.invoke(
                            serviceType = "selfDeclared", clientURL = baseUrlString,
                            headers = headers, data = body, dataFormat = zcConfigSelfDeclared.dataFormat,
                            endpoint = null
                        ) { requestSuccess ->
                            if (requestSuccess) {
                                // Only a successful request logs analytics success. A failed
                                // request reports false with no error log here.
                                DataCollectorManager.analyticsLogSuccess("selfDeclared")
                                completionBlock.invoke(true)
                            } else {
                                completionBlock.invoke(false)
                            }
                        }
                    }
                }
                // Skips the synchronous false below, because the result arrives through the
                // request callback instead.
                return
            }
        } else {
            DataCollectorManager.analyticsLogError(
                SDKError.SDKErrorCode.MALFORMED_URL,
                "selfDeclared"
            )
        }
        // Reached when baseURL is null or the endpoint is disabled.
        completionBlock.invoke(false)
    }


    /**
     * The builder and its adapter live in the companion, so instance code calls
     * constructHeadersAndBodyTask without a qualifier.
     */
    internal companion object SelfDeclaredRequestBuilder {
            /**
             * Built once with the companion and reused for every JSON body.
             */
            val selfDeclaredModelJsonAdapter = Moshi.Builder().build()
                .adapter(SelfDeclaredEndpointModel::class.java)

            /**
             * Runs synchronously on the caller's thread. The callback gets true with the headers
             * and body, or false with an empty map and zero bytes when building throws.
             */
            internal fun constructHeadersAndBodyTask(
                listenerId: String?, limitAdTracking: Boolean, selfDeclaredUrlString: String, dataFormat: DataFormatEnum,
                blockCallback: (Boolean, Map<String, String>, ByteArray) -> Unit
            ) {
                try {
                    // header data
                    val clientVersion =
                        Utils.getBuildVersionName("com.obleno.sdk.BuildConfig") ?: Utils.getBuildVersionName("com.ad.core.BuildConfig") ?: "UNKNOWN"
                    val timestamp = System.currentTimeMillis()
                    val gdprConsentValue = OblenoCoreManager.gdprConsent.rawValue
                    val ccpaConsentValue = OblenoCoreManager.ccpaConfig.stringValue()
                    val gppConsentValue = OblenoCoreManager.gppConsent ?: ""
                    // Self declared API Header
                    val headerFieldsMapData = mapOf(
                        "ListenerID" to (listenerId ?: ""),
                        "LimitAdTracking" to limitAdTracking.toString(),
                        "PlayerID" to (OblenoCoreManager.playerId ?: "UNKNOWN"),
                        "InstallationID" to (ZCManager.installationId ?: ""),
                        "SchemaVersion" to 2.toString(),
                        "ClientVersion" to clientVersion,
                        "Timestamp" to timestamp.toString(),
                        "GDPRConsentValue" to gdprConsentValue,
                        "CCPAConsentValue" to ccpaConsentValue,
                        "GPPConsentValue" to gppConsentValue,
                        "Content-Type" to "application/json"
                    )
                    // Carries the same values as the header map, including the shared timestamp.
                    val headerFieldsModel = HeaderFieldsModel(
                        listenerId ?: "",
                        limitAdTracking,
                        OblenoCoreManager.playerId ?: "UNKNOWN",
                        ZCManager.installationId ?: "",
                        2,
                        clientVersion,
                        timestamp,
                        PrivacyRegulationsModel(
                            gdprConsentValue,
                            ccpaConsentValue,
                            gppConsentValue
                        )
                    )

                    // The body holds only the header data and the self-declared URL, with no
                    // device readings.
                    val selfDeclaredEndpointModel = SelfDeclaredEndpointModel(
                        headerData = headerFieldsModel, selfDeclareAPI = selfDeclaredUrlString
                    )

                    // Encoding follows the format from zcConfigSelfDeclared, which the caller
                    // passes in.
                    val body = when (dataFormat) {
                        DataFormatEnum.JSON -> {
                            val result = selfDeclaredModelJsonAdapter.toJson(selfDeclaredEndpointModel)
                            result.toByteArray()
                        }

                        DataFormatEnum.PROTOBUF -> {
                            // Falls back to an empty body when the model has no proto structure.
                            val profileMsgData = selfDeclaredEndpointModel.protoStructure?.toByteArray() ?: "".toByteArray()
                            profileMsgData
                        }
                    }
                    blockCallback.invoke(true, headerFieldsMapData, body)
                } catch (e: Exception) {
                    // The failure values still flow into the send step in makeSelfDeclaredCall.
                    blockCallback.invoke(false, emptyMap<String, String>(), ByteArray(0))
                }
            }
    }

    // MARK: - ZC
    fun applyConfig(config: ConfigDataCollector) {
        // Logs the collector-wide enabled flag, not the self-declared endpoint's own flag.
        DefaultLogger.d(
            "Collector",
            "self_declared enabled:" + config.enabled
        )
        // zc data
        baseURL = config.baseURL
        // Both fields are replaced together, so a config with a null baseURL stops later sends.
        zcConfigSelfDeclared = config.endpoints.selfDeclared
    }


    /// ZC INFO UPDATE
    private val zcListener = object : ZCManagerListener {
        // Every event type reapplies config. When the module entry is missing or of another type,
        // a default ConfigDataCollector replaces the previous values.
        override fun onReceiveZCEvent(zcConfig: ZCConfig, eventType: ZCEventType) {
            val collectorZCData: ConfigDataCollector =
                zcConfig.modules[DataCollectorManager.moduleId] as? ConfigDataCollector
                    ?: ConfigDataCollector()
            applyConfig(collectorZCData)
        }
    }

}
