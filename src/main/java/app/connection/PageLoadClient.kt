/*
 * Watches page loads in the web view. When the bridge page at the asset root finishes, it marks
 * the socket initialised and replays the queued create request. Load errors are only logged,
 * together with the current state.
 */
package app.connection

import android.os.Build
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.concurrent.CopyOnWriteArrayList

internal class PageLoadClient(private val ops: SocketOpsImpl) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        // Only the asset root counts; any other URL leaves the state and the queue untouched.
        if (url == "file:///android_asset/") {
            // The bridge page is ready: run the queued create request, if any.
            ops.state =
                ConnectionState.InitialisedState.instance
            val removables = CopyOnWriteArrayList<SocketOp>()
            val pending =
                ops.pendingOps.firstOrNull { it is SocketOp.CreateOp }
            if (pending != null) {
                removables.add(pending)
                when (pending) {
                    is SocketOp.CreateOp -> {
                        ops.runTask(
                            CreateConnectionTask(
                                ops,
                                pending.config,
                                pending.socketErrorCallback
                            )
                        )
                    }
                    else -> {}
                }
            }
            // Removing the replayed create keeps it out of pendingOps. Queued subscribe ops stay
            // there for StateListener.
            ops.pendingOps.removeAll(removables)
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        // The error description is read only on API 23 and above; older levels log the object as
        // is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(
                "RTSSocketOpsImpl",
                "onReceivedError ${error?.description}"
            )
        } else {
            Log.d("RTSSocketOpsImpl", "onReceivedError $error")
        }
        Log.d("RTSSocketOpsImpl", "Socket state ${ops.state}")
        super.onReceivedError(view, request, error)
    }
}
