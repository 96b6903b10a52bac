/*
 * Walks one session from the host's side and prints every script the WebView receives and the
 * state after each step. The create and both subscribes are issued before the page has finished,
 * so the trace shows when queued work is released. Then channel confirmations and messages, an
 * unsubscribe, a close and a reported error follow.
 */
package example

import android.os.Looper
import app.connection.ConnectionHub
import com.dorvalin.rts.Socket
import com.dorvalin.rts.SocketErrorCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The host's part, run under Robolectric: `mvn -B test -Dtest=Example`. Robolectric runs no JavaScript, so this plays the page. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // Any client already in ConnectionHub is reused, since init creates one only when none
        // exists.
        Socket.init(RuntimeEnvironment.getApplication())
        val ops = ConnectionHub.client!!
        val webView = ops.webView!!
        val page = shadowOf(webView)
        // Shared by every step, so a script printed once is not printed again by the next.
        var seen: String? = null
        // Drains the main looper task by task, printing each new latest script, then the state the
        // step reached.
        fun step(what: String) {
            val looper = shadowOf(Looper.getMainLooper())
            while (!looper.isIdle) {
                looper.runOneTask()
                val js = page.lastEvaluatedJavascript
                if (js !== seen) println("  JavaScript: $js")
                seen = js
            }
            println("$what -> state ${ops.state}")
        }

        val config = Socket.Config("acct-1", "user-1", "service-1", "secret", "https://example.org", "ws://localhost:8080")
        Socket.createConnection(config, object : SocketErrorCallback {
            override fun onError(error: String) = println("  app error callback: $error")
        })
        val channels = listOf("news", "chat").map { name ->
            Socket.Channel(name, "$name-token", { println("  app $name handler got: $it") }, { println("  app $name subscribed") })
        }
        channels.forEach { Socket.subscribe(it) }
        step("init, createConnection, subscribe news and chat")

        // Finished by hand with the base URL; SocketTest shows any other URL leaves the state
        // Initialising.
        webView.webViewClient.onPageFinished(webView, "file:///android_asset/")
        step("page finished")
        val stateListener = page.getJavascriptInterface("stateListener") as app.connection.ConnectionListener
        stateListener.onOpen()
        step("stateListener.onOpen()")
        val subscriptions = page.getJavascriptInterface("subscriptions") as app.connection.Subscriptions
        // Confirms and then messages one channel per step, so each step's output belongs to one
        // channel.
        for (channel in channels) {
            subscriptions.onSubscribed(channel.name)
            subscriptions.onMessage(channel.name, "hello ${channel.name}")
            step("subscriptions.onSubscribed and onMessage for ${channel.name}")
        }
        Socket.unsubscribe(channels[0])
        step("unsubscribe news")
        Socket.closeConnection()
        step("closeConnection")
        (page.getJavascriptInterface("errorReporter") as SocketErrorCallback).onError("token refused")
        step("errorReporter.onError(\"token refused\")")
    }
}
