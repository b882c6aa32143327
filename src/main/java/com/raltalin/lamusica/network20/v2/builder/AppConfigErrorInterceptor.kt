/*
 * Wraps each OkHttp call so that an exception raised while the request proceeds is answered with a
 * built response. Retrofit callers then receive a failed Response instead of a thrown exception.
 * Network exceptions map to fixed user-facing messages, other exceptions keep their own message,
 * and the exception's text becomes the body.
 */
package com.raltalin.lamusica.network20.v2.builder

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import org.apache.http.impl.conn.ConnectionShutdownException

class AppConfigErrorInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()

        return try {
            // This inner return leaves the function at once, and newBuilder().build() passes the
            // response on unchanged.
            return chain.proceed(request).newBuilder().build()
        } catch (e: Exception) {
            // The when branches are tested from top to bottom. SocketTimeoutException and
            // UnknownHostException are both IOExceptions, so they must stay above the IOException
            // branch to get their own messages.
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
                    // Calling toString on a null message produces the text null, so the status
                    // message is never empty.
                    e.message.toString()
                }
                else -> {
                    e.message.toString()
                }
            }
            // The body is the exception's string form between literal braces, sent with no media
            // type. A normal HTTP status is never 999, which sets this reply apart from real
            // server responses.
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
