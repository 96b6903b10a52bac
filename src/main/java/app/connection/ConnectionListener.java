/*
 * Receives the page's connection open, close and error signals.
 */
package app.connection;

/**
 * Callbacks take no arguments: no channel or error detail reaches the listener.
 */
public interface ConnectionListener {

    void onOpen();

    void onClose();

    void onError();
}
