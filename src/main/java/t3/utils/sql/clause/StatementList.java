package t3.utils.sql.clause;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;

import t3.utils.errors.ScriptErrorStrategy;
import t3.utils.parsing.ParseException;
import t3.utils.sql.clause.grammar.SqlLexer;
import t3.utils.sql.clause.grammar.SqlParser;

/**
 * The statements of a SQL script, in script order.
 */
public final class StatementList {
    private final List<Statement> statements = new ArrayList<>();

    private StatementList() {
    }

    /** Parses a whole script; the first syntax error, or a statement MongoDB cannot run, throws. */
    public static StatementList parse(String script) throws ParseException {
        SqlLexer lexer = new SqlLexer(CharStreams.fromString(script));
        // Removing the default listeners keeps ANTLR from printing errors to the console; the
        // error strategy records them instead.
        lexer.removeErrorListeners();
        SqlParser parser = new SqlParser(new CommonTokenStream(lexer));
        parser.removeErrorListeners();
        ScriptErrorStrategy errors = new ScriptErrorStrategy(script);
        parser.setErrorHandler(errors);
        SqlParser.ParseScriptContext tree = parser.parseScript();
        // Only the first recorded error is thrown, and no statement is built from a tree with
        // errors.
        if (errors.getError() != null) {
            throw errors.getError();
        }
        StatementList list = new StatementList();
        AstBuilder builder = new AstBuilder(script);
        // Statements are added in script order; statementAt relies on this to keep the last one
        // starting at or before the offset.
        for (SqlParser.StatementContext statement : tree.statementList().statement()) {
            list.statements.add(builder.build(statement));
        }
        return list;
    }

    public int size() {
        return statements.size();
    }

    /**
     * The statement at an offset of the script: the one that contains it, else the last one that
     * ends before it, else the first.
     */
    public Statement statementAt(int offset) {
        // An empty script gives null; an offset before every statement falls back to the first.
        Statement found = statements.isEmpty() ? null : statements.get(0);
        for (Statement statement : statements) {
            // With starts 0 and 20, offset 25 picks the second and offset 5 the first.
            if (statement.start <= offset) {
                found = statement;
            }
        }
        return found;
    }
}
