/*
 * Collects a notice's fields and creates the notice in build; Notice's constructor is
 * package-private, so code outside this package gets notices from here.
 */
package t3.eldanex.gui.license;

/**
 * Builds a notice; it is of INFO severity and not persistent unless set otherwise.
 */
public final class NoticeBuilder {
    private final NoticeType type;
    private final String text;
    private NoticeSeverity severity = NoticeSeverity.INFO;
    private boolean persistent;

    public NoticeBuilder(NoticeType type, String text) {
        this.type = type;
        this.text = text;
    }

    public NoticeBuilder severity(NoticeSeverity severity) {
        this.severity = severity;
        return this;
    }

    /**
     * Same effect as severity.
     */
    public NoticeBuilder withSeverity(NoticeSeverity severity) {
        return severity(severity);
    }

    /**
     * Nothing sets this back to false; each build call makes a new Notice from the current
     * settings.
     */
    public NoticeBuilder persistent() {
        this.persistent = true;
        return this;
    }

    public Notice build() {
        return new Notice(type, text, severity, persistent);
    }
}
