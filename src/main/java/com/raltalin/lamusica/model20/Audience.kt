/*
 * Wraps one audience identifier, an id string defaulting to empty.
 */
package com.raltalin.lamusica.model20

data class Audience(val id: String="") {
}
