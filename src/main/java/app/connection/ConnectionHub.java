/*
 * Holds one shared hub object and a static client slot that stays null until assigned.
 */
package app.connection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConnectionHub {
    @NotNull
    public static final ConnectionHub instance = new ConnectionHub();
    @Nullable
    public static SocketOpsImpl client;

    public ConnectionHub() {
    }
}
