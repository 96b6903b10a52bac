/*
 * Callback contract that receives the socket channel when it opens and again when it closes.
 */
package app.connection;

import com.dorvalin.rts.Socket;

import org.jetbrains.annotations.NotNull;

public interface ChannelObserver {

    void onChannelOpened(@NotNull Socket.Channel channel);

    void onChannelClosed(@NotNull Socket.Channel channel);
}
