package t3.utils.dataset;

/**
 * A reason why a migration cannot run, as a title and a sentence for the user.
 */
public final class ValidationMessage {
    /**
     * Public and final; the title heads the message and the description explains it.
     */
    public final String title;
    public final String description;

    public ValidationMessage(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
