/*
 * Wraps the subscriptions JSON array as a list of Subscription entries.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class SubscriptionData(
    @SerializedName("subscriptions")
    val subscriptions: List<Subscription> = ArrayList()
)
