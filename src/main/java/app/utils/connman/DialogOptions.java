package app.utils.connman;

/**
 * How the connection manager dialog opens.
 */
public class DialogOptions {

    /**
     * Set once and never changed afterwards.
     */
    private final DialogMode mode;

    public DialogOptions(DialogMode mode) {
        this.mode = mode;
    }

    public DialogMode getMode() {
        return mode;
    }
}
