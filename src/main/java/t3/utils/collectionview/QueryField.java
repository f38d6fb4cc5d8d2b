/*
 * Maps each saved-query field to the JSON key that QueryState reads, for example SKIP to "skip".
 * TIMESTAMP holds epoch milliseconds.
 */
package t3.utils.collectionview;

/**
 * The fields of a saved find query.
 */
enum QueryField {
    QUERY("query"),
    PROJECTION("projection"),
    SORT("sort"),
    LIMIT("limit"),
    SKIP("skip"),
    TIMESTAMP("timestamp");

    private final String fieldValue;

    QueryField(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    String getFieldValue() {
        return fieldValue;
    }
}
