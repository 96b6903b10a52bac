/*
 * Receives connection lifecycle calls from page JavaScript and updates the shared state under a
 * lock on the SocketOpsImpl class. On open, it marks the socket connected and replays queued
 * subscribe requests.
 */
package app.connection

import android.webkit.JavascriptInterface
import java.util.concurrent.CopyOnWriteArrayList

internal class StateListener(private val ops: SocketOpsImpl) : ConnectionListener {
    private fun drainPending() {
        synchronized(SocketOpsImpl::class.java) {
            // Connected must be set first, because SubscribeTask would otherwise queue the channel
            // again instead of subscribing.
            ops.state = ConnectionState.ConnectedState.instance
        }
        val removables = CopyOnWriteArrayList<SocketOp>()
        ops.pendingOps.forEach { op ->
            when (op) {
                is SocketOp.SubscribeOp -> {
                    ops.runTask(SubscribeTask(ops, op.channel))
                    removables.add(op)
                }
                else -> {
                }
            }
        }
        // Only subscribe ops are removed; create and unsubscribe ops stay queued.
        ops.pendingOps.removeAll(removables)
    }

    @JavascriptInterface
    override fun onOpen() {
        ops.handler.post {
            drainPending()
        }
    }

    @JavascriptInterface
    override fun onClose() {
        synchronized(SocketOpsImpl::class.java) {
            ops.state =
                ConnectionState.InitialisedState.instance
        }
    }

    @JavascriptInterface
    override fun onError() {
        synchronized(SocketOpsImpl::class.java) {
            ops.state =
                ConnectionState.ConnectingState.instance
        }
    }
}
