package com.raltalin.lamusica.model20

/**
 * English:
 *     [ActionData] is a data class that represents an action data.
 *     [ActionData] will be used to store the action data.
 * Spanish:
 *     [ActionData] es una data class que representa un dato de acción.
 *     [ActionData] se utilizará para almacenar el dato de acción.
 *
 *    @property trackId [String]
 *    @property action [String]
 *    @property date [String]
 */
data class ActionData(
    val trackId: String = "",
    val action: String = "",
    val date: String = ""
)
