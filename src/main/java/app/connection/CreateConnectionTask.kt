/*
 * Starts a connection through the bridge page, or queues the request while the page is still
 * loading. PageLoadClient replays the queued request once the page finishes.
 */
package app.connection

import android.util.Log
import com.dorvalin.rts.Socket
import com.dorvalin.rts.SocketErrorCallback

internal class CreateConnectionTask(
    private val ops: SocketOpsImpl,
    private val config: Socket.Config,
    private val errorCallback: SocketErrorCallback
) : () -> Unit {

    override fun invoke() {
        // While initialising, a later request replaces an earlier queued CreateOp in place.
        // Repeated calls therefore leave a single CreateOp at its original position.
        if (ops.state == ConnectionState.InitialisingState.instance) {
            // Page not loaded yet: keep only the latest create request in the queue.
            val pending =
                ops.pendingOps.firstOrNull { it is SocketOp.CreateOp }
            val op = SocketOp.CreateOp(config, errorCallback)
            if (pending != null) {
                val index = ops.pendingOps.indexOf(pending)
                ops.pendingOps[index] = op
            } else {
                ops.pendingOps.add(op)
            }
        } else if (ops.state == ConnectionState.InitialisedState.instance) {
            // The state moves to connecting before the call, so a second create now falls to the
            // log branch instead of opening another connection.
            ops.state =
                ConnectionState.ConnectingState.instance
            ops.webView?.evaluateJavascript(
                "rts.createConnection(\"${config.accountId}\"," +
                        "\"${config.userId}\"," +
                        "\"${config.serviceId}\"," +
                        "\"${config.token}\"," +
                        "\"${config.origin}\"," +
                        "\"${config.webUrl}\"," +
                        "false)", null
            )
            // Stored so ErrorReporter can forward page errors to this caller.
            ops.errorCallback = errorCallback
        } else {
            Log.d(
                "RTSSocketOpsImpl",
                "Socket state inside the creation: ${ops.state}"
            )
        }
    }
}
