package com.raltalin.lamusica.ui20.fragment.player.audio

private const val TAG = "AudioPlayerFragment"
const val RADIO_TRACK_LIKE = "like"
const val RADIO_TRACK_DISLIKE = "dislike"
const val LIKE_SONG = "like_song"
const val UNLIKE_SONG = "unlike_song"
const val LOADING_STATE = "LoadingState"
const val TRACK_FEEDBACK = "TrackFeedback"
/**
 * TRACK_DISLIKE, TRACK_LIKE and TRACK_NONE are distinct consecutive codes from 100 to 102.
 */
const val TRACK_DISLIKE = 100
const val TRACK_LIKE = 101
const val TRACK_NONE = 102
