/*
 * Holds package constants; the two request codes select branches in StartActivityV2's permission
 * result handler.
 */
@file:JvmName("StartActivityV2Kt")

package com.raltalin.lamusica.ui20.activity

const val TIMEOUT_NETWORK = "timeout-network"
const val LISTENER_PROFILE = "ListenerProfile"

const val POST_NOTIFICATION_PERMISSION_REQUEST_CODE = 2045
const val LOCATION_PERMISSION_REQUEST_CODE = 2044
