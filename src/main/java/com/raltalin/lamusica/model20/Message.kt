/*
 * Holds Spanish and English text under JSON keys es and en.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class Message(@SerializedName("es")
                   val es: String = "",
                   @SerializedName("en")
                   val en: String = ""
)
