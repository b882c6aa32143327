package com.raltalin.lamusica.ui20.fragment.radios.adapters

import com.raltalin.lamusica.model20.StationContent

/**
 * Callback for previewing a station.
 */
interface PreviewStationListener {
    fun previewStation(stationContent: StationContent)
}
