/*
 * Log tag under which ConnectionLiveData writes its network messages.
 */
@file:JvmName("ConnectionLiveDataKt")

package com.raltalin.lamusica.util20

const val NETWORK_TAG = "Connection-Manager"
