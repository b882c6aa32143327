package com.raltalin.lamusica

import com.pubnub.api.PNConfiguration
import com.pubnub.api.UserId
import pubnub.PubNubStub

/** The PubNub stand-in on the port that the app's setting lamusica.pubnub_origin names (pom.xml, surefire). */
object PubNub {
    const val PORT = 8090

    /**
     * Starts when the object is first touched. Unlike Backend, nothing here starts it again.
     */
    val stub: PubNubStub = PubNubStub.start(PORT)

    /** Another chat client, as a second user's app makes it (the app's keys, the stand-in's origin). */
    fun client(uuid: String): com.pubnub.api.PubNub = com.pubnub.api.PubNub(
        PNConfiguration(UserId(uuid)).apply {
            publishKey = "YOUR_PUBNUB_PUBLISH_KEY"
            subscribeKey = "YOUR_PUBNUB_SUBSCRIBE_KEY"
            origin = stub.origin()
            // The client reaches the stub's origin over plain HTTP.
            isSecure = false
        }
    )
}
