/*
 * Drives the socket API under Robolectric, playing the page's part by hand. Bridge objects are
 * fetched from the shadow WebView and called directly, page loads are finished through the WebView
 * client, and posted tasks are run one by one. Every evaluated script is kept in scripts and every
 * app callback lands in got as text, so each test asserts the exact order of scripts, callbacks
 * and the state's name. Each test starts from a fresh client, so queued work and state never carry
 * over.
 */
package com.dorvalin.rts

import android.os.Looper
import app.connection.ConnectionHub
import app.connection.ConnectionListener
import app.connection.SocketOpsImpl
import app.connection.Subscriptions
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class SocketTest {
    private val scripts = mutableListOf<String>()
    private val got = mutableListOf<String>()
    private lateinit var ops: SocketOpsImpl
    private lateinit var page: ShadowWebView
    /**
     * Prefixes errors so they can be told apart from channel output in got.
     */
    private val errorCallback = object : SocketErrorCallback {
        override fun onError(error: String) { got.add("error $error") }
    }
    private val news = channel("news")
    private val chat = channel("chat")

    /**
     * The token is the name plus -token, and both handlers log to got; news, for example, logs
     * "news: hi" and "news subscribed".
     */
    private fun channel(name: String) =
        Socket.Channel(name, "$name-token", { got.add("$name: $it") }, { got.add("$name subscribed") })

    private fun config(token: String) = Socket.Config("acct", "user", "svc", token, "origin", "ws://localhost:8080")

    /**
     * Expected create call for config(token); only the token differs between tests.
     */
    private fun createScript(token: String) =
        "rts.createConnection(\"acct\",\"user\",\"svc\",\"$token\",\"origin\",\"ws://localhost:8080\",false)"

    /**
     * Tests compare the state's toString against names such as Connecting and Initialised.
     */
    private val state get() = ops.state.toString()
    /**
     * These are the objects SocketOpsImpl's constructor registered, fetched by the names the page
     * uses.
     */
    private val stateListener get() = page.getJavascriptInterface("stateListener") as ConnectionListener
    private val subscriptions get() = page.getJavascriptInterface("subscriptions") as Subscriptions

    @Before
    fun start() {
        // init keeps an existing client, so clearing it gives each test a new WebView, state and
        // queue.
        ConnectionHub.client = null
        Socket.init(RuntimeEnvironment.getApplication())
        ops = ConnectionHub.client!!
        page = shadowOf(ops.webView)
    }

    /** Runs the posted tasks one at a time, keeping every script the WebView receives. */
    private fun run() {
        val looper = shadowOf(Looper.getMainLooper())
        // Only the latest script is exposed, so it is checked after every single task, and two
        // scripts from one task would record just the last. Comparing by identity lets identical
        // text from a later call count when it is a new string.
        var seen = page.lastEvaluatedJavascript
        while (!looper.isIdle) {
            looper.runOneTask()
            if (page.lastEvaluatedJavascript !== seen) seen = page.lastEvaluatedJavascript.also { scripts.add(it) }
        }
    }

    private fun pageFinished(url: String = "file:///android_asset/") {
        // Robolectric loads nothing, so the finished-load event is raised by hand, by default with
        // the base URL the page was loaded with.
        ops.webView!!.webViewClient.onPageFinished(ops.webView!!, url)
        run()
    }

    /**
     * Ends in Connected, with the create script as the only script so far.
     */
    private fun connect() {
        Socket.createConnection(config("tok"), errorCallback)
        pageFinished()
        stateListener.onOpen()
        run()
    }

    @Test
    fun startLoadsTheBridgePageAndOnlyItsUrlMakesItInitialised() {
        assertEquals("file:///android_asset/", page.lastLoadDataWithBaseURL.baseUrl)
        // Any URL but the base leaves the state Initialising.
        pageFinished("about:blank")
        assertEquals("Initialising", state)
        pageFinished()
        assertEquals("Initialised", state)
        assertEquals(listOf<String>(), scripts)
    }

    @Test
    fun connectSendsTheConfigOnceThePageHasFinished() {
        Socket.createConnection(config("tok"), errorCallback)
        // Nothing is sent while the page loads; the create waits for the page to finish.
        run()
        assertEquals(listOf<String>(), scripts)
        pageFinished()
        assertEquals(listOf(createScript("tok")), scripts)
        assertEquals("Connecting", state)
        stateListener.onOpen()
        run()
        assertEquals("Connected", state)
    }

    @Test
    fun subscribeSendsTheChannelAndOnSubscribedCallsItsHandler() {
        connect()
        Socket.subscribe(news)
        run()
        assertEquals("rts.channelSubscribe(\"news\",\"news-token\");", scripts.last())
        subscriptions.onSubscribed("news")
        run()
        assertEquals(listOf("news subscribed"), got)
    }

    @Test
    fun messagesReachOnlyTheirOwnChannel() {
        connect()
        Socket.subscribe(news)
        Socket.subscribe(chat)
        run()
        subscriptions.onMessage("chat", "hi")
        run()
        assertEquals(listOf("chat: hi"), got)
    }

    @Test
    fun unsubscribeSendsTheChannel() {
        connect()
        Socket.subscribe(news)
        run()
        subscriptions.onSubscribed("news")
        Socket.unsubscribe(news)
        run()
        assertEquals("rts.channelUnSubscribe(\"news\",\"news-token\");", scripts.last())
    }

    @Test
    fun closeSendsCloseAndOnCloseMakesItInitialised() {
        connect()
        Socket.closeConnection()
        run()
        assertEquals("rts.closeConnection();", scripts.last())
        stateListener.onClose()
        // This is checked without run, so onClose takes effect without waiting for a posted task.
        assertEquals("Initialised", state)
    }

    @Test
    fun errorsReachTheAppAndTheNextConnectionIsSentAgain() {
        connect()
        (page.getJavascriptInterface("errorReporter") as SocketErrorCallback).onError("refused")
        // Also checked without run: the app hears the error and the state resets at once.
        assertEquals(listOf("error refused"), got)
        assertEquals("Initialised", state)
        Socket.createConnection(config("again"), errorCallback)
        run()
        assertEquals(createScript("again"), scripts.last())
    }

    @Test
    fun onlyTheLatestCreateWhileLoadingIsSentAndNoneWhileConnecting() {
        Socket.createConnection(config("first"), errorCallback)
        Socket.createConnection(config("latest"), errorCallback)
        run()
        pageFinished()
        // Sent while Connecting and dropped, as the first create was when the latest replaced it
        // during loading.
        Socket.createConnection(config("while-connecting"), errorCallback)
        run()
        assertEquals(listOf(createScript("latest")), scripts)
    }

    @Test
    fun subscribeIsQueuedUntilTheConnectionOpens() {
        connect()
        // An error from the page while connected drops the state back to Connecting.
        stateListener.onError()
        assertEquals("Connecting", state)
        Socket.subscribe(news)
        run()
        // Only the create script so far, because the subscribe is held until onOpen.
        assertEquals(1, scripts.size)
        stateListener.onOpen()
        run()
        assertEquals("rts.channelSubscribe(\"news\",\"news-token\");", scripts.last())
    }

    @Test
    fun unsubscribeAndSubscribeWaitForTheRequestInFlight() {
        connect()
        Socket.subscribe(news)
        // It waits behind the subscribe in flight, so only the subscribe goes out until the page
        // confirms it.
        Socket.unsubscribe(news)
        run()
        assertEquals("rts.channelSubscribe(\"news\",\"news-token\");", scripts.last())
        subscriptions.onSubscribed("news")
        // This waits behind the unsubscribe that the confirmation releases.
        Socket.subscribe(news)
        run()
        assertEquals("rts.channelUnSubscribe(\"news\",\"news-token\");", scripts.last())
        subscriptions.onUnsubscribed("news")
        run()
        assertEquals("rts.channelSubscribe(\"news\",\"news-token\");", scripts.last())
        // create, subscribe, unsubscribe, subscribe: nothing sent twice and nothing skipped.
        assertEquals(4, scripts.size)
    }
}
