package t3.utils.sql.clause;

/**
 * A part of a statement that checks the expressions it is given.
 */
public abstract class Clause extends Visitor {
    private final ParseScope scope;

    protected Clause(ParseScope scope) {
        this.scope = scope;
    }

    protected abstract String getClauseName();

    /**
     * Visitors walking this clause resolve fields against its parse scope.
     */
    @Override
    Scope scope() {
        return scope;
    }
}
