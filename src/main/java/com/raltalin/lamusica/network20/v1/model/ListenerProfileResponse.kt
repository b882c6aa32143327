package com.raltalin.lamusica.network20.v1.model

import com.raltalin.lamusica.model20.ListenerProfile

//ListenerProfile API
data class ListenerProfileResponse(
    val success: Boolean,
    val data: ListenerProfile
)
