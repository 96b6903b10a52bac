/*
 * Models connection phases as an abstract base with five stateless final subclasses. Each subclass
 * exposes one shared `instance` and a fixed label from toString. Since the states hold no fields,
 * the shared instance can stand for its phase. The constructors are public, though, so a
 * separately built object matches `instance` neither by reference nor by the inherited
 * Object.equals.
 */
package app.connection;

import org.jetbrains.annotations.NotNull;

public abstract class ConnectionState {
    public ConnectionState() {
    }

    public static final class UninitialisedState extends ConnectionState {
        @NotNull
        public static final UninitialisedState instance;

        /**
         * Public, so extra objects can be made; a `==` test against `instance` would miss them,
         * while instanceof still matches.
         */
        public UninitialisedState() {
        }

        @Override
        @NotNull
        public final String toString() {
            return "Uninitialised";
        }

        static {
            // Runs once when this nested class is first initialised, so the field is set before
            // any code can read it.
            instance = new UninitialisedState();
        }
    }

    public static final class InitialisingState extends ConnectionState {
        @NotNull
        public static final InitialisingState instance;

        public InitialisingState() {
        }

        @Override
        @NotNull
        public final String toString() {
            return "Initialising";
        }

        static {
            instance = new InitialisingState();
        }
    }

    public static final class InitialisedState extends ConnectionState {
        @NotNull
        public static final InitialisedState instance;

        public InitialisedState() {
        }

        @Override
        @NotNull
        public final String toString() {
            return "Initialised";
        }

        static {
            instance = new InitialisedState();
        }
    }

    public static final class ConnectingState extends ConnectionState {
        @NotNull
        public static final ConnectingState instance;

        public ConnectingState() {
        }

        @Override
        @NotNull
        public final String toString() {
            return "Connecting";
        }

        static {
            instance = new ConnectingState();
        }
    }

    public static final class ConnectedState extends ConnectionState {
        @NotNull
        public static final ConnectedState instance;

        public ConnectedState() {
        }

        @Override
        @NotNull
        public final String toString() {
            // Returns a constant, so every object of this state prints the same label.
            return "Connected";
        }

        static {
            instance = new ConnectedState();
        }
    }
}
