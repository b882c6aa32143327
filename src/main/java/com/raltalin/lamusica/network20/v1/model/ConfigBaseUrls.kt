/*
 * Base addresses for each backend service, with Gson mapping the JSON keys onto the fields. When
 * the object is built without arguments, each field gets a default: a full address ending in a
 * slash, ready for paths to be appended.
 */
package com.raltalin.lamusica.network20.v1.model

import com.google.gson.annotations.SerializedName

data class ConfigBaseUrls(

  @SerializedName("share_url")
  val shareUrl: String        = "http://www.radio-app.example/",
  @SerializedName("core_api")
  val coreApi: String         = "http://api.radio-app.example/",
  @SerializedName("rec_engine")
  val recEngine: String       = "http://rec-engine.radio-app.example/",
  @SerializedName("chat_api")
  val chatApi: String         = "http://chat-api.radio-app.example/",
  @SerializedName("gateway_api")
  val gatewayApi: String      = "http://api.clarity.abacast.com/gateway/",
  @SerializedName("cards_api")
  val cardsApi: String        = "http://cards.radio-app.example/"
)
