package t3.utils.sql.clause;

/**
 * A constant: a string, number, boolean, date, ObjectId, null, a list of constants (IN) or a
 * regular expression (LIKE).
 */
public final class Literal extends Node {
    /**
     * Null for SQL NULL; for LIKE or REGEXP it is a compiled Pattern.
     */
    private final Object value;

    public Literal(String text, Object value) {
        super(text);
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
}
