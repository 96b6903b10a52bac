package app.connection;

import org.jetbrains.annotations.NotNull;

/**
 * Five fixed states, each exposed through its subclass's static instance field. toString returns
 * the display name, so logs show these labels.
 */
public abstract class ConnectionState {
    public ConnectionState() {
    }

    public static final class UninitialisedState extends ConnectionState {
        @NotNull
        public static final UninitialisedState instance;

        /**
         * The constructor is public, yet equals is not overridden: a new object never equals
         * instance, so compare against instance only.
         */
        public UninitialisedState() {
            super(0);
        }

        @Override
        @NotNull
        public final String toString() {
            return "Uninitialised";
        }

        static {
            // Runs once when the class loads, fixing the shared instance.
            UninitialisedState state = new UninitialisedState();
            instance = state;
        }
    }

    public static final class InitialisingState extends ConnectionState {
        @NotNull
        public static final InitialisingState instance;

        public InitialisingState() {
            super(0);
        }

        @Override
        @NotNull
        public final String toString() {
            return "Initialising";
        }

        static {
            InitialisingState state = new InitialisingState();
            instance = state;
        }
    }

    public static final class InitialisedState extends ConnectionState {
        @NotNull
        public static final InitialisedState instance;

        public InitialisedState() {
            super(0);
        }

        @Override
        @NotNull
        public final String toString() {
            return "Initialised";
        }

        static {
            InitialisedState state = new InitialisedState();
            instance = state;
        }
    }

    public static final class ConnectingState extends ConnectionState {
        @NotNull
        public static final ConnectingState instance;

        public ConnectingState() {
            super(0);
        }

        @Override
        @NotNull
        public final String toString() {
            return "Connecting";
        }

        static {
            ConnectingState state = new ConnectingState();
            instance = state;
        }
    }

    public static final class ConnectedState extends ConnectionState {
        @NotNull
        public static final ConnectedState instance;

        public ConnectedState() {
            super(0);
        }

        @Override
        @NotNull
        public final String toString() {
            return "Connected";
        }

        static {
            ConnectedState state = new ConnectedState();
            instance = state;
        }
    }

    /**
     * Subclasses pass 0; the value is not kept, and the call reduces to the no-argument
     * constructor.
     */
    public ConnectionState(int marker) {
        this();
    }
}
