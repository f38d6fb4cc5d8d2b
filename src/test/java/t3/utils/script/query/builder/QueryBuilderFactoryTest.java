/*
 * Parses small scripts with ScriptParser, collects each statement and syntax error through a
 * listener, and checks that a pasted find statement is turned into a FindQuery by
 * QueryBuilderFactory. The walk helper is shared by all tests; they then check error counts,
 * statement counts and the built query's fields.
 */
package t3.utils.script.query.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.query.model.FindQuery;
import t3.utils.script.parser.grammar.ScriptParseListener;
import t3.utils.script.parser.grammar.ScriptParser;
import t3.utils.script.parser.grammar.StatementContext;

class QueryBuilderFactoryTest {

    /**
     * Returns the statements in the order the walk enters them and appends the listener's errors
     * to the caller's list.
     */
    private static List<StatementContext> walk(String script, List<String> errors) {
        List<StatementContext> found = new ArrayList<>();
        ScriptParseListener listener = new ScriptParseListener() {
            @Override
            protected void enterStatement(StatementContext statement) {
                found.add(statement);
            }
        };
        // The default walker goes depth-first, so enterStatement fires in source order for the
        // parsed program tree.
        ParseTreeWalker.DEFAULT.walk(listener, new ScriptParser(script).parse().getProgram());
        // Errors are read only after the walk, so the list holds whatever the listener gathered
        // while visiting the tree.
        errors.addAll(listener.getErrors());
        return found;
    }

    @Test
    void pastedFindStatementBecomesTheQuery() throws Exception {
        List<String> errors = new ArrayList<>();
        List<StatementContext> statements = walk("use test;\ndb.getCollection('users').find({name: 'a,b'}, {_id: 0})\n"
                + "  .sort({age: -1}).skip(5).limit(10);", errors);
        // The find statement still parses even though one error is expected, and the statement
        // list begins with the find rather than with the use line.
        assertEquals(1, errors.size());
        StatementContext find = statements.get(0);
        assertTrue(QueryBuilderFactory.isFindStatement(find));
        // Filter and projection come from the find arguments, and sort, skip and limit come from
        // the chained calls; the quoted 'a,b' stays one value instead of splitting at the comma.
        FindQuery query = (FindQuery) new QueryBuilderFactory().createBuilder(find).create();
        assertEquals("users", query.getCollectionName());
        assertEquals(new Document("name", "a,b"), query.getFilter());
        assertEquals(new Document("_id", 0), query.getProjection());
        assertEquals(new Document("age", -1), query.getSort());
        assertEquals(5, query.getSkip());
        assertEquals(10, query.getLimit());
    }

    @Test
    void aLineCommentWithAQuoteKeepsTheStatementsAfterIt() {
        List<String> errors = new ArrayList<>();
        // The apostrophe in the line comment must not open a string literal, or the find on the
        // next line would be swallowed and lost.
        List<StatementContext> statements = walk("// the user's orders\ndb.orders.find({a: 1})", errors);
        assertEquals(List.of(), errors);
        assertEquals(1, statements.size());
    }

    @Test
    void unclosedCallIsASyntaxError() {
        List<String> errors = new ArrayList<>();
        // The missing closing parenthesis yields no statements and exactly one error.
        assertTrue(walk("db.users.find({a: 1}", errors).isEmpty());
        assertEquals(1, errors.size());
    }
}
