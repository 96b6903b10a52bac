package app.connection

import com.dorvalin.rts.SocketErrorCallback

internal class ErrorReporter(
    private val ops: SocketOpsImpl
) : SocketErrorCallback {
    override fun onError(error: String) {
        ops.errorCallback?.onError(error)
        synchronized(SocketOpsImpl::class.java) {
            ops.state =
                ConnectionState.InitialisedState
        }
    }
}
