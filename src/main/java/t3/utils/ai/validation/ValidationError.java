/*
 * Base validation result that pairs the node it concerns with a severity and a message, and
 * toString yields only the message. Because the constructor is protected, only subclasses and this
 * package create these.
 */
package t3.utils.ai.validation;

public class ValidationError {

    private final Object source;
    private final Severity severity;
    private final String message;

    public Object getSource() {
        return source;
    }

    public Severity getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }

    public String toString() {
        return message;
    }

    protected ValidationError(Object source, Severity severity, String message) {
        this.source = source;
        this.severity = severity;
        this.message = message;
    }

}
