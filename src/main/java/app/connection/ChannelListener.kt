/*
 * Turns channel open and close notifications into subscribe and unsubscribe tasks. Each one is
 * posted through ops.handler, so it runs later through ops.runTask rather than inside the
 * callback.
 */
package app.connection

import com.dorvalin.rts.Socket

internal class ChannelListener(private val ops: SocketOpsImpl) : ChannelObserver {

    private fun subscribeNow(channel: Socket.Channel) {
        ops.runTask(SubscribeTask(ops, channel))
    }

    private fun unsubscribeNow(channel: Socket.Channel) {
        ops.runTask(UnsubscribeTask(ops, channel))
    }

    override fun onChannelOpened(channel: Socket.Channel) {
        ops.handler.post { subscribeNow(channel) }
    }

    override fun onChannelClosed(channel: Socket.Channel) {
        ops.handler.post { unsubscribeNow(channel) }
    }
}
