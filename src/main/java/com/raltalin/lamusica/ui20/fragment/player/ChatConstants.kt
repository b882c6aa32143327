/*
 * Holds fixed string keys and type values for chat data, a dialog tag, and a palette of 77 colour
 * strings, each written as "#" followed by six hex digits. Nothing here is computed; callers read
 * these values directly.
 */
package com.raltalin.lamusica.ui20.fragment.player

object ChatConstants {

    /**
     * const val strings are compile-time constants and are inlined at each use site.
     */
    const val USER_ID = "id"
    const val USERNAME = "username"
    const val TEXT = "text"
    const val ROOM = "room"
    const val TYPE = "type"
    const val USER_DIALOG_TAG = "user_actions"
    const val CHAT_ROOM_ID = "chatRoomId"
    const val CHAT_TYPE_BLOCKED = "blocked"
    const val CHAT_TYPE_UNBLOCKED = "unblocked"
    const val BLOCKED_OF_ALL_ROOMS = "all"
    const val LURKER_UUID = "lamusicaLurker"

    /**
     * Not const, because arrays cannot be; arrayOf yields a mutable Array, so val fixes only the
     * reference. Valid indexes run 0 to 76.
     */
    val USER_COLORS = arrayOf(
        "#ff1744",
        "#b71c1c",
        "#c62828",
        "#d32f2f",
        "#c51162",
        "#f50057",
        "#880e4f",
        "#ad1457",
        "#c2185b",
        "#d81b60",
        "#e91e63",
        "#aa00ff",
        "#d500f9",
        "#e040fb",
        "#4a148c",
        "#6a1b9a",
        "#7b1fa2",
        "#6200ea",
        "#651fff",
        "#311b92",
        "#4527a0",
        "#512da8",
        "#304ffe",
        "#536dfe",
        "#1a237e",
        "#3949ab",
        "#3f51b5",
        "#2962ff",
        "#448aff",
        "#0d47a1",
        "#1565c0",
        "#1976d2",
        "#2196f3",
        "#0091ea",
        "#00b0ff",
        "#01579b",
        "#0288d1",
        "#03a9f4",
        "#00b8d4",
        "#18ffff",
        "#006064",
        "#00838f",
        "#00bcd4",
        "#26c6da",
        "#00bfa5",
        "#004d40",
        "#00796b",
        "#00897b",
        "#1b5e20",
        "#2e7d32",
        "#388e3c",
        "#43a047",
        "#4caf50",
        "#33691e",
        "#558b2f",
        "#827717",
        "#e65100",
        "#ef6c00",
        "#dd2c00",
        "#ff3d00",
        "#bf360c",
        "#d84315",
        "#e64a19",
        "#f4511e",
        "#3e2723",
        "#4e342e",
        "#5d4037",
        "#6d4c41",
        "#795548",
        "#212121",
        "#424242",
        "#616161",
        "#757575",
        "#263238",
        "#37474f",
        "#455a64",
        "#546e7a"
    )
}
