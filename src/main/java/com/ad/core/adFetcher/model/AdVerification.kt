package com.ad.core.adFetcher.model

/**
 * An ad's verification, as the ad data keeps it.
 */
interface AdVerification
