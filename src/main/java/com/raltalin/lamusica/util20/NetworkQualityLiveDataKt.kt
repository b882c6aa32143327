/*
 * Log tag, and the Mbps threshold below which NetworkQualityLiveData posts true.
 */
@file:JvmName("NetworkQualityLiveDataKt")

package com.raltalin.lamusica.util20

internal const val TAG = "Network-Quality"
internal const val MIN_SPEED_CONNECTION = 5
