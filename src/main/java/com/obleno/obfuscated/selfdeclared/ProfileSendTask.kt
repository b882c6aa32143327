/*
 * Gathers a device and app profile (consent values, identifiers, build versions, and hardware and
 * connectivity readings) and passes it to a caller-supplied callback as a header map plus an
 * encoded body. All collection runs inside one withContext block on the IO dispatcher, which
 * returns the header map and body as a pair. The callback then runs in the caller's coroutine
 * context. An exception while building is caught and reported as failure, with an empty map and an
 * empty byte array.
 */
package com.obleno.obfuscated.selfdeclared

import android.os.Build
import com.ad.core.AdSDK
import com.obleno.common.Utils
import com.obleno.core.OblenoCoreManager
import com.obleno.core.zc.ZCManager
import com.obleno.datacollector.config.DataFormatEnum
import com.obleno.datacollector.internal.model.HeaderFieldsModel
import com.obleno.datacollector.internal.model.PrivacyRegulationsModel
import com.obleno.datacollector.internal.model.ProfileEndpointModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspends until the profile is built. The callback receives true with the built headers and body,
 * or false with an empty map and zero bytes if anything in the try block throws.
 */
internal suspend fun ProfileSendTask(
    listenerId: String?, limitAdTracking: Boolean, dataFormat: DataFormatEnum, blockCallback: (Boolean, Map<String, String>, ByteArray) -> Unit
) {
    try {
        val (headers, body) = withContext(Dispatchers.IO) {
            // The first BuildConfig class that yields a version name wins, and "UNKNOWN" is used
            // when neither does.
            val clientVersion = Utils.getBuildVersionName("com.obleno.sdk.BuildConfig") ?: Utils.getBuildVersionName("com.ad.core.BuildConfig") ?: "UNKNOWN"
            val timestamp = System.currentTimeMillis()
            val gdprConsentValue = OblenoCoreManager.gdprConsent.rawValue
            val ccpaConsentValue = OblenoCoreManager.ccpaConfig.stringValue()
            val gppConsentValue = OblenoCoreManager.gppConsent ?: ""

            // Null when no application context exists. Otherwise it is "name:code", so name 1.4
            // and code 12 give "1.4:12", and a missing code prints as "null".
            val clientBuild: String? = AdSDK.getApplicationContext()?.let {
                val buildVersionName = Utils.getPackageVersionName(it)
                val buildNumber = Utils.getPackageVersionCode(it)?.toString()
                "$buildVersionName:$buildNumber"
            }

            // Mirrors the values in headerFieldsModel, with the same timestamp and schema version
            // 2, so the sent headers and the body's header data agree. A null ID becomes "",
            // except the player ID, which becomes "UNKNOWN".
            val headerFieldsMapData = mapOf(
                "ListenerID" to (listenerId ?: ""), "LimitAdTracking" to limitAdTracking.toString(),
                "PlayerID" to (OblenoCoreManager.playerId ?: "UNKNOWN"), "InstallationID" to (ZCManager.installationId ?: ""),
                "SchemaVersion" to 2.toString(), "ClientVersion" to clientVersion,
                "Timestamp" to timestamp.toString(),
                "GDPRConsentValue" to gdprConsentValue, "CCPAConsentValue" to ccpaConsentValue,
                "GPPConsentValue" to gppConsentValue, "Content-Type" to "application/json"
            )
            val headerFieldsModel = HeaderFieldsModel(
                listenerId ?: "", limitAdTracking, OblenoCoreManager.playerId ?: "UNKNOWN", ZCManager.installationId ?: "",
                2, clientVersion, timestamp,
                PrivacyRegulationsModel(gdprConsentValue, ccpaConsentValue, gppConsentValue)
            )
            // Each DeviceModelProvider call looks up the application context again and may receive
            // null. The headers field stays null because the headers travel separately in the
            // returned map.
            val profileEndpointModel = ProfileEndpointModel(
                headerData = headerFieldsModel, packageName = AdSDK.getApplicationContext()?.packageName, //general
                buildVersion = clientBuild, headers = null,
                storageInfo = DeviceModelProvider.getStorageInfoModel(AdSDK.getApplicationContext()),
                battery = DeviceModelProvider.getBatteryModel(AdSDK.getApplicationContext()),
                bluetooth = DeviceModelProvider.getBluetoothModel(AdSDK.getApplicationContext()),
                wifi = DeviceModelProvider.getWifiModel(AdSDK.getApplicationContext()),
                carrier = DeviceModelProvider.getCarrierModel(AdSDK.getApplicationContext()),
                locale = DeviceModelProvider.getLocaleModel(AdSDK.getApplicationContext()),
                brightness = DeviceModelProvider.getBrightness(AdSDK.getApplicationContext()),
                device = Build.DEVICE, audioOutput = DeviceModelProvider.getAudioOutput(AdSDK.getApplicationContext()),
                microphone = DeviceModelProvider.getMicrophoneStatus(AdSDK.getApplicationContext()),
                model = Build.MODEL, manufacturer = Build.MANUFACTURER,
                board = Build.BOARD, brand = Build.BRAND, product = Build.PRODUCT, osVersion = Build.VERSION.RELEASE,
                sensors = DeviceModelProvider.getSensorModelList(AdSDK.getApplicationContext())
            )

            // The when has no else branch, so JSON and PROTOBUF are every case that dataFormat can
            // take.
            val body = when (dataFormat) {
                DataFormatEnum.JSON -> {
                    // Serialises with the shared adapter held by ProfileManager, then encodes the
                    // JSON text as UTF-8 bytes.
                    val result = ProfileManager.profileModelJsonAdapter.toJson(profileEndpointModel)
                    result.toByteArray()
                }

                DataFormatEnum.PROTOBUF -> {
                    // A model with no proto structure yields an empty body rather than failing.
                    val profileMsgData = profileEndpointModel.protoStructure?.toByteArray() ?: "".toByteArray()
                    profileMsgData
                }
            }

            // Destructured into headers and body where the withContext result is assigned.
            headerFieldsMapData to body
        }
        blockCallback.invoke(true, headers, body)
    } catch (e: Exception) {
        // A failure leaves the caller nothing to send.
        blockCallback.invoke(false, emptyMap<String, String>(), ByteArray(0))
    }
}
