package t3.sqlnosql.model;

/**
 * A value read from a row and bound again as a query parameter.
 */
public final class ParamValue {
    /**
     * Kept as read from the row, without conversion; may be null.
     */
    private final Object value;

    public ParamValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
