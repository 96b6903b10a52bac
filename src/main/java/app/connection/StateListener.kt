package app.connection

import java.util.concurrent.CopyOnWriteArrayList

internal class StateListener(private val ops: SocketOpsImpl) : ChannelListener2 {
    private fun drainPending() {
        synchronized(SocketOpsImpl::class.java) {
            ops.state = ConnectionState.ConnectedState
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
        ops.pendingOps.removeAll(removables)
    }

    override fun onOpen() {
        ops.handler.post {
            drainPending()
        }
    }

    override fun onClose() {
        synchronized(SocketOpsImpl::class.java) {
            ops.state =
                ConnectionState.InitialisedState
        }
    }

    override fun onError() {
        synchronized(SocketOpsImpl::class.java) {
            ops.state =
                ConnectionState.ConnectingState
        }
    }
}
