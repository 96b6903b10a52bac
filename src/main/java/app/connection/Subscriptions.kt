/*
 * Carries the page's channel callbacks onto the main thread, where the handlers and pending maps
 * are read. A message goes to the channel's first handler. A confirmed subscribe calls the second
 * handler and then, like a confirmed unsubscribe, releases whatever waits behind it.
 */
package app.connection

import android.webkit.JavascriptInterface

internal class Subscriptions(private val ops: SocketOpsImpl) {
    // Per channel: the request in flight first, then the one waiting behind it.
    val pending = mutableMapOf<String, List<SocketOp>>()
    val handlers = mutableMapOf<String, Pair<(String) -> Unit, () -> Unit>>()

    @JavascriptInterface
    fun onMessage(channel: String, message: String) {
        ops.handler.post { handlers[channel]?.first?.invoke(message) }
    }

    @JavascriptInterface
    fun onSubscribed(channel: String) {
        ops.handler.post {
            handlers[channel]?.second?.invoke()
            end(channel)
        }
    }

    @JavascriptInterface
    fun onUnsubscribed(channel: String) {
        ops.handler.post { end(channel) }
    }

    private fun end(channel: String) {
        // Removing drops the whole entry. For [subscribe, unsubscribe], the unsubscribe starts as
        // a new task; a one-item or absent list starts nothing.
        when (val waiting = pending.remove(channel)?.getOrNull(1)) {
            is SocketOp.SubscribeOp -> ops.runTask(SubscribeTask(ops, waiting.channel))
            is SocketOp.UnsubscribeOp -> ops.runTask(UnsubscribeTask(ops, waiting.channel))
            else -> {}
        }
    }
}
