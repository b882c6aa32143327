package com.raltalin.lamusica

import backend.BackendStub

/** The stand-in backend on the port that the app's host settings name (pom.xml, surefire). */
object Backend {
    const val PORT = 8089

    /**
     * Starts when the object is first touched, which is why tests name Backend.stub before they
     * need it.
     */
    var stub: BackendStub = BackendStub.start(PORT)
        private set

    /** Starts it again, after a test stopped it. */
    fun restart() {
        stub = BackendStub.start(PORT)
    }
}
