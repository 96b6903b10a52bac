/*
 * Requests queued in pendingOps and in per-channel lists: a create carries its config and error
 * callback, the others a channel.
 */
package app.connection

import com.dorvalin.rts.Socket
import com.dorvalin.rts.SocketErrorCallback

internal sealed class SocketOp {
    class CreateOp(
        val config: Socket.Config,
        val socketErrorCallback: SocketErrorCallback
    ) : SocketOp()

    class SubscribeOp(val channel: Socket.Channel) : SocketOp()
    class UnsubscribeOp(val channel: Socket.Channel) : SocketOp()
}
