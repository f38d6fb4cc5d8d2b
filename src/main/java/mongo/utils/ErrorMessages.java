package mongo.utils;

/**
 * Builds the text shown for a failure: the context, then the deepest cause's message.
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    public static String format(String context, Throwable error) {
        Throwable root = error;
        // The walk also stops at an exception that is its own cause.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        // A cause without a message shows its class name instead, for example
        // "NullPointerException".
        String message = root.getMessage() != null ? root.getMessage() : root.getClass().getSimpleName();
        // A null or empty context gives just the message; otherwise the result reads like
        // "Loading: timeout".
        return context == null || context.isEmpty() ? message : context + ": " + message;
    }
}
