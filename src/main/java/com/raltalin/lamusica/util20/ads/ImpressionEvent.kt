package com.raltalin.lamusica.util20.ads

// una impresión de aviso tiene un content: la url que se llama cuando el aviso se muestra
class ImpressionEvent(
    val content: String
)
