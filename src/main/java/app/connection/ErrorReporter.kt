/*
 * Called from page JavaScript, it forwards an error to the stored callback. It then resets the
 * state to initialised so a new create can proceed.
 */
package app.connection

import android.webkit.JavascriptInterface
import com.dorvalin.rts.SocketErrorCallback

internal class ErrorReporter(
    private val ops: SocketOpsImpl
) : SocketErrorCallback {
    @JavascriptInterface
    override fun onError(error: String) {
        ops.errorCallback?.onError(error)
        synchronized(SocketOpsImpl::class.java) {
            ops.state =
                ConnectionState.InitialisedState.instance
        }
    }
}
