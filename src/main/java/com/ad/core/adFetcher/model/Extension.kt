package com.ad.core.adFetcher.model

/**
 * An ad's extension, as the ad data keeps it.
 */
interface Extension
