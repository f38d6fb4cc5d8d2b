package t3.utils.sql.clause;

/**
 * How a joined collection combines with the documents read so far.
 */
public enum JoinType {
    /**
     * RIGHT and FULL are parsed, but AstBuilder refuses them.
     */
    INNER, LEFT, RIGHT, FULL, CROSS
}
