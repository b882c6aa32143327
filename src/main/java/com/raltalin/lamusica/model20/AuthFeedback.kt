/*
 * Carries one action taken on a resource and its parent; Gson maps the camelCase properties to the
 * snake_case JSON keys resource_id, resource_parent_id and resource_type.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class AuthFeedback(
    @SerializedName("resource_id")
    val resourceId: String,
    @SerializedName("resource_parent_id")
    val resourceParentId: String,
    @SerializedName("resource_type")
    val resourceType: String,
    val action: String
)
