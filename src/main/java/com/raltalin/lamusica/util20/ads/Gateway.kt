/*
 * Data holder of advertiser, banner and media strings, all defaulting empty.
 */
package com.raltalin.lamusica.util20.ads

data class Gateway(val advertiserName : String = "", val bannerAsset : String = "", val bannerHref : String = "", val mediaUrl : String = "", val mediaFormat : String = "")
