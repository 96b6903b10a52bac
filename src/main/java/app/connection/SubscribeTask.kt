/*
 * Subscribes a channel through the page when connected and registers its handlers by channel name.
 * In any other state, it queues a SubscribeOp for StateListener to replay.
 */
package app.connection

import android.util.Log
import com.dorvalin.rts.Socket

internal class SubscribeTask(
    private val ops: SocketOpsImpl,
    private val channel: Socket.Channel
) : () -> Unit {

    override fun invoke() {
        if (ops.state == ConnectionState.ConnectedState.instance) {
            val subscriptions = ops.subscriptions
            val list = subscriptions?.pending?.get(channel.name)
            // It sends when the channel has no list or its list already holds a subscribe for this
            // name. A list holding only [UnsubscribeOp] instead becomes [UnsubscribeOp,
            // SubscribeOp], and nothing is sent.
            if (list == null || list.any { it is SocketOp.SubscribeOp && it.channel.name == channel.name }) {
                // Drops a queued copy of this channel so StateListener does not send it again.
                val found = ops.pendingOps.firstOrNull { it is SocketOp.SubscribeOp && it.channel.name == channel.name }

                if (found != null) {
                    ops.pendingOps.remove(found)
                }
                ops.webView?.evaluateJavascript(
                    "rts.channelSubscribe(\"${channel.name}\",\"${channel.token}\");",
                    null
                )
                subscriptions?.handlers?.put(
                    channel.name,
                    Pair(channel.messageHandler, channel.subscriptionSuccessHandler)
                )
                // Resets the channel's list to just this subscribe.
                subscriptions?.pending?.put(channel.name, listOf(SocketOp.SubscribeOp(channel)))
            } else {
                subscriptions?.pending?.put(channel.name, list + SocketOp.SubscribeOp(channel))
            }
        } else {
            Log.d(
                "RTSSocketOpsImpl",
                "Socket state inside the creation: ${ops.state}"
            )
            Log.d(
                "RTSSocketOpsImpl",
                "socket is connecting or initialising, adding channel ${channel.name} to queue"
            )
            ops.pendingOps.add(SocketOp.SubscribeOp(channel))
        }
    }
}
