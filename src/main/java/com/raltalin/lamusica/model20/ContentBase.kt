/*
 * Shared base for content items; any field missing from the JSON keeps the empty default set here.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

open class ContentBase {
    @SerializedName("_id")
    val id: String = ""
    val type: String = ""
    @SerializedName("updated_at")
    val updatedAt: String = ""
    val slug: String = ""
    val title: LocalizedText = LocalizedText("","")
    val description: LocalizedText = LocalizedText("","")
    val images: ItemImages = ItemImages()

    /**
     * This is the only var here, so it can be replaced after parsing.
     */
    @SerializedName("advertisement_settings")
    var advertisementSettings: AdvertisementSettings = AdvertisementSettings()

}
