package com.raltalin.lamusica.util20

/**
 * Broadly categorises the detected quality of connection
 */
enum class ConnectionQuality {
    /**
     * UNKNOWN is the fallback when no speed band matches.
     */
    POOR, MODERATE, GOOD, EXCELLENT, UNKNOWN
}
