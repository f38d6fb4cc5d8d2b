package t3.eldanex.gui.license;

/**
 * A message for the notice bar. Its text may hold HTML links. A persistent notice stays until
 * it is withdrawn; the user cannot close it.
 */
public final class Notice {
    /**
     * The type is what a sink matches on: showing a notice replaces any notice of the same type.
     */
    private final NoticeType type;
    private final String text;
    private final NoticeSeverity severity;
    private final boolean persistent;

    /**
     * Package-private, so notices are made through NoticeBuilder; every field is final and set
     * only here.
     */
    Notice(NoticeType type, String text, NoticeSeverity severity, boolean persistent) {
        this.type = type;
        this.text = text;
        this.severity = severity;
        this.persistent = persistent;
    }

    public NoticeType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public NoticeSeverity getSeverity() {
        return severity;
    }

    public boolean isPersistent() {
        return persistent;
    }
}
