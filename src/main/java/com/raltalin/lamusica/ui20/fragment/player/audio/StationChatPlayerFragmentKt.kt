/*
 * Defines a file-private string key constant.
 */
package com.raltalin.lamusica.ui20.fragment.player.audio

private const val RADIO_TRACKS = "radio_tracks"
