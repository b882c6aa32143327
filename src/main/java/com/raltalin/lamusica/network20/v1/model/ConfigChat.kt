/*
 * Chat moderation limits, mapped from config JSON by Gson names, with defaults that apply when
 * built in Kotlin without arguments. The integers are grouped as window lengths paired with
 * counts: repeated messages (10 and 3), total messages per period (10 and 8), and reports leading
 * to an automatic ban (86400 and 2). The automatic ban duration defaults to 300.
 */
package com.raltalin.lamusica.network20.v1.model

import com.google.gson.annotations.SerializedName

data class ConfigChat(

    @SerializedName("time_window_for_repeated_messages")
    val timeWindowRepeatedMsg: Int              = 10,
    @SerializedName("max_amount_repeated_messages")
    val maxAmountRepeatedMsg: Int               = 3,
    @SerializedName("number_of_reports_for_automatic_ban")
    val numberOfReportsForAutoBan: Int          = 2,
    @SerializedName("automatic_ban_duration")
    val automaticBanDuration: Int               = 300,
    @SerializedName("max_total_messages_period_duration")
    val maxTotalMsgPeriodDuration: Int          = 10,
    @SerializedName("max_total_messages_per_period")
    val maxTotalMsgPerPeriod: Int               = 8,
    @SerializedName("time_window_for_reports_to_automatic_ban")
    val timeWindowForReportsToAutoBan: Int      = 86400
)
