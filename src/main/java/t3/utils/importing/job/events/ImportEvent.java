package t3.utils.importing.job.events;

/**
 * Something that happened to an import: its source, the object that reports it.
 */
public final class ImportEvent {
    private final Object source;

    /**
     * The source is kept as given. It may be any object.
     */
    public ImportEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
