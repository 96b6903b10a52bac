/*
 * Owns the WebView bridge. Construction enables JavaScript, registers the page-load client and the
 * state, error and subscription objects under the names the page calls, marks the state
 * Initialising and loads a page that pulls in rts.js. Tasks and listeners handed this object share
 * its state, pending operations and error callback. runTask queues those tasks on the main thread,
 * where they run in post order.
 */
package app.connection

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.dorvalin.rts.SocketErrorCallback
import java.util.concurrent.CopyOnWriteArrayList

internal class SocketOpsImpl(context: Context) {
    val handler = Handler(Looper.getMainLooper())
    var webView: WebView? = null
    var state: ConnectionState = ConnectionState.UninitialisedState.instance
    val pendingOps = CopyOnWriteArrayList<SocketOp>()
    var errorCallback: SocketErrorCallback? = null
    val subscriptions: Subscriptions? = Subscriptions(this)
    val channelObserver: ChannelObserver = ChannelListener(this)

    init {
        webView = WebView(context).apply {
            settings.javaScriptEnabled = true
            webViewClient = PageLoadClient(this@SocketOpsImpl)
            addJavascriptInterface(StateListener(this@SocketOpsImpl), "stateListener")
            addJavascriptInterface(ErrorReporter(this@SocketOpsImpl), "errorReporter")
            subscriptions?.let { addJavascriptInterface(it, "subscriptions") }
        }
        state = ConnectionState.InitialisingState.instance
        // The asset base URL lets the relative script source resolve to the app's bundled rts.js.
        webView?.loadDataWithBaseURL(
            "file:///android_asset/",
            "<html><head><script src=\"rts.js\"></script></head><body></body></html>",
            "text/html",
            "UTF-8",
            "file:///android_asset/"
        )
    }

    fun runTask(task: () -> Unit) {
        handler.post(task)
    }
}
