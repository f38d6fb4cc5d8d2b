package t3.utils.document;

/**
 * Extension of a document value that gives its display text, e.g. a byte count as "1.2 MB".
 */
@FunctionalInterface
public interface ValueFormatter {

    /**
     * Takes no argument, so each formatter is bound to the one value it extends.
     */
    String format();
}
