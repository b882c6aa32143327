/*
 * Coroutine exception handler registered under the standard handler key; its handleException does
 * nothing, so exceptions routed here are neither logged nor rethrown.
 */
package am.mediastre.mediastreamplatformsdkandroid

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

public class PlayerExceptionHandlerThree(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
