package t3.utils.docsview.tableview;

import java.util.Comparator;

/**
 * Orders of a field list: as found in the documents, or by name either way.
 */
public enum SortField {
    /**
     * A null comparator, so callers must check for it before sorting.
     */
    DOCUMENT_ORDER(null),
    /**
     * Names that differ only in case compare as equal.
     */
    NAME_ASCENDING(String.CASE_INSENSITIVE_ORDER),
    NAME_DESCENDING(String.CASE_INSENSITIVE_ORDER.reversed());

    private final Comparator<String> comparator;

    SortField(Comparator<String> comparator) {
        this.comparator = comparator;
    }

    /** The order of field names, or null to keep the order they were found in. */
    public Comparator<String> getComparator() {
        return comparator;
    }
}
