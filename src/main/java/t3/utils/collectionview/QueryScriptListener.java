/*
 * Parse listener whose only action is to record each statement of a pasted script in a list the
 * caller supplies.
 */
package t3.utils.collectionview;

import java.util.List;

import t3.utils.script.parser.grammar.ScriptParseListener;
import t3.utils.script.parser.grammar.StatementContext;
import t3.utils.script.query.builder.ParsedStatement;

/**
 * Collects the statements of a pasted script for the collection tab.
 */
class QueryScriptListener extends ScriptParseListener {
    final CollectionTabBase tab;
    final String text;
    private final List<ParsedStatement> queries;

    QueryScriptListener(CollectionTabBase tab, String text, List<ParsedStatement> queries) {
        this.tab = tab;
        this.text = text;
        this.queries = queries;
    }

    @Override
    protected void enterStatement(StatementContext statement) {
        // Statements are appended in the order they are entered; the list is filled here but never
        // created or cleared.
        queries.add(new ParsedStatement(statement));
    }
}
