package t3.utils.sql.clause;

/**
 * A field used as a value in an expression.
 */
public final class ColumnRef extends Node {
    private final Field field;

    public ColumnRef(String text, Field field) {
        super(text);
        this.field = field;
    }

    public Field getField() {
        return field;
    }

    @Override
    public void accept(Visitor visitor) {
        // Hands the visitor its own scope along with this node.
        visitor.visit(this, visitor.scope());
    }
}
