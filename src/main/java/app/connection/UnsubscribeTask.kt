/*
 * Unsubscribes a channel through the page in any state, following the same per-channel list rule
 * as SubscribeTask.
 */
package app.connection

import com.dorvalin.rts.Socket

internal class UnsubscribeTask(
    private val ops: SocketOpsImpl,
    private val channel: Socket.Channel
) : () -> Unit {

    override fun invoke() {
        val subscriptions = ops.subscriptions
        val list = subscriptions?.pending?.get(channel.name)
        // It sends when the channel has no list or its list already holds an unsubscribe, then
        // resets the list. Otherwise the unsubscribe is only appended.
        if (list == null || list.any { it is SocketOp.UnsubscribeOp && it.channel.name == channel.name }) {
            ops.webView?.evaluateJavascript(
                "rts.channelUnSubscribe(\"${channel.name}\",\"${channel.token}\");",
                null
            )
            subscriptions?.pending?.put(channel.name, listOf(SocketOp.UnsubscribeOp(channel)))
        } else {
            subscriptions?.pending?.put(channel.name, list + SocketOp.UnsubscribeOp(channel))
        }
    }
}
