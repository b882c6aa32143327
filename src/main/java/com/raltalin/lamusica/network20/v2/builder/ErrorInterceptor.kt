/*
 * Gives OkHttp calls the same exception-to-response wrapping, so Retrofit callers get a failed
 * Response instead of a thrown exception. Here the shutdown case matches OkHttp's own HTTP/2
 * ConnectionShutdownException, and a missing exception message falls back to a fixed text rather
 * than becoming the word null.
 */
package com.raltalin.lamusica.network20.v2.builder

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.http2.ConnectionShutdownException

class ErrorInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()

        return try {
            // The inner return exits directly, and rebuilding through newBuilder leaves the
            // response unchanged.
            return chain.proceed(request).newBuilder().build()
        } catch (e: Exception) {
            // Branch order matters: SocketTimeoutException and UnknownHostException are
            // IOExceptions, so they must come before the general IOException branch.
            e.printStackTrace()
            // Failures are turned into a synthetic 999 response instead of being thrown
            val errorMessage = when (e) {
                is SocketTimeoutException -> {
                    "Timeout - Please check your internet connection"
                }
                is UnknownHostException -> {
                    "Unable to make a connection. Please check your internet"
                }
                is ConnectionShutdownException -> {
                    "Connection shutdown. Please check your internet"
                }
                is IOException -> {
                    "Server is unreachable, please try again later."
                }
                is IllegalStateException -> {
                    // When the message is null, the reply carries Unknown error as its status
                    // message.
                    e.message ?: "Unknown error"
                }
                else -> {
                    e.message ?: "Unknown error"
                }
            }
            // The body holds the exception text between literal braces and has no media type.
            Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(999)
                .message(errorMessage)
                .body(ResponseBody.create(null, "{$e}"))
                .build()
        }
    }
}
