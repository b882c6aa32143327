/*
 * Wraps a string-keyed map of schedule lists, the same shape as Programming.times.
 */
package com.raltalin.lamusica.network20.v1.model.content.radio

data class Times (val radioSchedules: Map<String, ArrayList<RadioSchedule>>)
