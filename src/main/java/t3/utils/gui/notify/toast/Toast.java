package t3.utils.gui.notify.toast;

/**
 * A short notice shown for a few seconds, optionally with one action link.
 */
public class Toast {

    final ToastType type;
    final String title;
    final String message;
    /**
     * The label is used only with a non-null action. The short constructor leaves both null, so no
     * link is shown.
     */
    final String actionLabel;
    final Runnable action;

    public Toast(ToastType type, String title, String message) {
        this(type, title, message, null, null);
    }

    public Toast(ToastType type, String title, String message, String actionLabel, Runnable action) {
        this.type = type;
        this.title = title;
        this.message = message;
        this.actionLabel = actionLabel;
        this.action = action;
    }
}
