package app.connection;

/**
 * Callbacks take no arguments: no channel or error detail reaches the listener.
 */
public interface ChannelListener2 {

    void onOpen();

    void onClose();

    void onError();
}
