/*
 * Groups SectionRow entries in a mutable list that starts empty by default.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class VideoSections(
    val rows: ArrayList<SectionRow> = arrayListOf()
)
