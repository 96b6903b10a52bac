/*
 * Public entry point that forwards every call to the single SocketOpsImpl held in
 * ConnectionHub.client. Create and close are posted as tasks onto the main thread, while subscribe
 * and unsubscribe go straight to the client's channel observer. Until init has made the client,
 * every call does nothing.
 */
package com.dorvalin.rts

import android.content.Context
import app.connection.CloseConnectionTask
import app.connection.ConnectionHub
import app.connection.CreateConnectionTask
import app.connection.SocketOpsImpl

object Socket {
    class Config(
        val accountId: String,
        val userId: String,
        val serviceId: String,
        val token: String,
        val origin: String,
        val webUrl: String
    )

    class Channel(
        val name: String,
        val token: String,
        val messageHandler: (String) -> Unit,
        val subscriptionSuccessHandler: () -> Unit
    )

    fun init(context: Context) {
        /**
         * A second init keeps the first client and its WebView, and ignores the context it was
         * given.
         */
        if (ConnectionHub.client == null) {
            ConnectionHub.client = SocketOpsImpl(context)
        }
    }

    fun createConnection(config: Config, errorCallback: SocketErrorCallback) {
        ConnectionHub.client?.let { it.runTask(CreateConnectionTask(it, config, errorCallback)) }
    }

    fun subscribe(channel: Channel) {
        ConnectionHub.client?.channelObserver?.onChannelOpened(channel)
    }

    fun unsubscribe(channel: Channel) {
        ConnectionHub.client?.channelObserver?.onChannelClosed(channel)
    }

    fun closeConnection() {
        ConnectionHub.client?.let { it.runTask(CloseConnectionTask(it)) }
    }
}
