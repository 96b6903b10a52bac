/*
 * Asks the bridge page to close its connection, if a web view exists.
 */
package app.connection

internal class CloseConnectionTask(private val ops: SocketOpsImpl) : () -> Unit {
    override fun invoke() {
        ops.webView?.evaluateJavascript("rts.closeConnection();", null)
    }
}
