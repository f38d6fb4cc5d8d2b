package t3.utils.compare;

/**
 * The two sides of a document comparison.
 */
public enum ComparisonSide {
    SOURCE,
    TARGET;

    public ComparisonSide opposite() {
        // Applied twice, opposite gives back the side it started from.
        return this == SOURCE ? TARGET : SOURCE;
    }
}
