/*
 * Top-level response holding a success flag and the SubscriptionData payload.
 */
package com.raltalin.lamusica.model20

data class SubscriptionsApiResponse(
    val success: Boolean,
    val data: SubscriptionData
)
