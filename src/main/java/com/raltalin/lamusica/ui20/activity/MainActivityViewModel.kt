package com.raltalin.lamusica.ui20.activity

private const val TAG = "MainActivityViewModel"

/**
 * Position updates every 100 ms, that is ten per second.
 */
private const val POSITION_UPDATE_INTERVAL_MILLIS = 100L
private const val SUBSCRIPTIONS = "subscriptions"
