/*
 * Tests the app's network repositories over HTTP against Backend.stub under Robolectric. Fetching
 * the config also stores it as LamusicaNetworkBuilder.remoteConfigResponse, which the tests check
 * by identity. The error test swaps the stub for a plain HttpServer on the same port and then
 * restarts the stub, so tests that run after it still find the backend.
 */
package com.raltalin.lamusica.network20

import com.raltalin.lamusica.Backend
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.network20.v2.repository.AppConfigRepository
import com.raltalin.lamusica.network20.v2.repository.IpApiRepository
import com.raltalin.lamusica.network20.v2.repository.LocationApiRepository
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    /**
     * Reading Backend.stub also starts the stub on the first use in the test process, because the
     * Backend object starts it when it is first loaded.
     */
    private val url = Backend.stub.url()

    @Test
    fun configNamesTheHostsTheApisCall() = runBlocking {
        val config = AppConfigRepository().fetchAppConfig()!!
        assertEquals(url + "core/", config.baseUrls.coreApi)
        // assertSame checks identity: the fetch must store the very object it returned, not a
        // copy.
        assertSame(config, LamusicaNetworkBuilder.remoteConfigResponse)

        val locations = LocationApiRepository().fetchAvailableLocations()!!
        assertTrue(locations.items.isNotEmpty())
        assertTrue(locations.items.all { it.title.en.isNotEmpty() && it.createdAt.isEmpty() })
    }

    @Test
    fun geolocationOfTheAskingAddress() = runBlocking {
        val geolocation = IpApiRepository().getGeolocation()!!
        assertEquals("127.0.0.1", geolocation.query)
        assertFalse(geolocation.city.isEmpty())
    }

    @Test
    fun configHostAnsweringAnErrorKeepsTheLoadedConfig() = runBlocking {
        val loaded = AppConfigRepository().fetchAppConfig()!!
        // The stub must stop first so that Backend.PORT is free; binding the failing server while
        // the stub holds the port would throw.
        Backend.stub.stop()
        val failing = HttpServer.create(InetSocketAddress("127.0.0.1", Backend.PORT), 0).apply {
            // A length of -1 sends the 500 with no response body.
            createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
            start()
        }
        try {
            // A failed fetch gives null and must leave the config loaded before it in place, the
            // same object as before.
            assertNull(AppConfigRepository().fetchAppConfig())
            assertSame(loaded, LamusicaNetworkBuilder.remoteConfigResponse)
        } finally {
            failing.stop(0)
            // This runs in finally so the other tests, which share Backend.stub, find it up even
            // when an assertion fails; failing.stop(0) frees the port before the restart.
            Backend.restart()
        }
    }
}
