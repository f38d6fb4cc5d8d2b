package t3.utils.sql.clause;

/**
 * A field of the documents a statement reads, by its resolved path such as "address.city".
 */
public final class Field extends Node {

    public Field(String path) {
        super(path);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object o) {
        // Fields are equal when their resolved paths are equal, so "a.b" used twice counts once in
        // a set.
        return o instanceof Field && getName().equals(((Field) o).getName());
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }
}
