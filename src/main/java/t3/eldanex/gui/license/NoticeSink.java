package t3.eldanex.gui.license;

/**
 * Where notices are shown, such as the notice bar above the connection tree.
 */
public interface NoticeSink {
    /**
     * Shows the notice, in place of any notice of its type.
     */
    void post(Notice notice);

    /**
     * Hides the notice of that type, and remembers that it was closed.
     */
    void dismiss(NoticeType type);

    /**
     * True once a notice of that type was closed; add skips such types.
     */
    boolean isDismissed(NoticeType type);

    /**
     * Shows the notice unless one of its type was closed before.
     */
    default void add(Notice notice) {
        // Closed types stay hidden here, while post always shows the notice.
        if (!isDismissed(notice.getType())) {
            post(notice);
        }
    }

    /**
     * Withdraws the notice of that type, when one is shown.
     */
    default void remove(NoticeType type) {
        dismiss(type);
    }
}
