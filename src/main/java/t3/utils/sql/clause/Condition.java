package t3.utils.sql.clause;

/**
 * An expression that a visitor can walk, such as the ON expression of a join.
 */
public interface Condition {
    /**
     * Walks the expression with the given visitor.
     */
    void accept(Visitor visitor);
}
