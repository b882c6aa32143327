package com.raltalin.lamusica.util20.ads

// un evento de aviso tiene un content y un tipo de evento
class TrackingEvent(
    val content: String,
    val event: String
)
