package com.raltalin.lamusica.model20

/**
 * Body of a subscribe or unsubscribe request, e.g. SubscribedContent(podcastId, "podcast"); the
 * keys are those of Subscription.
 */
data class SubscribedContent(
    val id: String,
    val type: String
)
