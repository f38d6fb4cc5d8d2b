/*
 * Wraps a single statement context from a pasted script so it can be passed around, holding the
 * reference and adding nothing to it.
 */
package t3.utils.script.query.builder;

import t3.utils.script.parser.grammar.StatementContext;

/**
 * A statement found in a pasted script.
 */
public class ParsedStatement {

    private final StatementContext statement;

    public ParsedStatement(StatementContext statement) {
        this.statement = statement;
    }

    public StatementContext getStatement() {
        return statement;
    }
}
