package com.raltalin.lamusica.analytics20

/**
 * The constant names are the super property keys, so renaming one splits the data in reports.
 */
enum class MixPanelSuperProperties {
    trackingIDFA,
    locationSharing,
    pushNotification,
    adBlockerEnabled,
    oneSignalUserId, //Register the oneSignal user id as a super property
    locationId,
    locationName,
    ipAddress,
    authenticated
}
