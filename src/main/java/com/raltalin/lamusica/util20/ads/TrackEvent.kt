package com.raltalin.lamusica.util20.ads

// un evento de aviso tiene un tracking event (su tipo y su content) y un flag
// hasBeenCalled que indica si ya fue llamado o no

data class TrackEvent(var hasBeenCalled: Boolean, val trackingEvent: TrackingEvent)
