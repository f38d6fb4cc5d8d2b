package t3.utils.sql.clause;

/**
 * Walks an expression; each node calls the method for its kind, then walks its operands.
 */
public abstract class Visitor {

    /** The scope the visited expression resolves its fields in. */
    abstract Scope scope();

    /**
     * Each visit does nothing by default; subclasses override only the kinds they need.
     */
    void visit(Wildcard n) {
    }

    void visit(Literal n) {
    }

    void visit(Field n) {
    }

    void visit(Call n) {
    }

    /**
     * Comparisons and column references also get the scope to resolve their fields in.
     */
    void visit(Comparison n, Scope scope) {
    }

    void visit(ColumnRef n, Scope scope) {
    }
}
