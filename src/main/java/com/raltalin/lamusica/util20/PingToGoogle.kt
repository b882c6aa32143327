package com.raltalin.lamusica.util20

import android.util.Log
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import javax.net.SocketFactory

object PingToGoogle {

    fun execute(socketFactory: SocketFactory): Boolean {
        return try {
            // The app's setting lamusica.ping_host ("address:port") points the check elsewhere.
            val (destinationAddress, port) = System.getProperty("lamusica.ping_host", "8.8.8.8:53")!!
                .split(":").let { it[0] to it[1].toInt() }
            // Connect timeout in milliseconds.
            val timeout = 1500

            Log.d("Connection-Manager", "Pinging google...")

            val socket: Socket = socketFactory.createSocket() ?: throw IOException("Socket is null.")
            socket.connect(InetSocketAddress(destinationAddress, port), timeout)
            // No data is sent; a completed handshake alone counts as success.
            socket.close()
            Log.d("Connection-Manager", "Ping success.")
            true
        } catch (e: IOException) {
            Log.e("Connection-Manager", "Ping failed: $e")
            false
        }
    }
}
