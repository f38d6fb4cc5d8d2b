package t3.utils.sql.clause;

import java.util.Locale;
import java.util.Set;

import t3.utils.sql.clause.grammar.SqlLexer;

/**
 * Names and functions of the SQL dialect.
 */
public final class SqlNames {
    static final Set<String> AGGREGATES = Set.of("sum", "avg", "min", "max", "count");

    private SqlNames() {
    }

    /** A name that needs no brackets: letters, digits and underscores, and no keyword. */
    public static boolean isSimpleName(String name) {
        if (!name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            return false;
        }
        // Keywords are matched by the lexer's symbolic token names, so "select" is checked as
        // K_SELECT.
        String keyword = "K_" + name.toUpperCase(Locale.ROOT);
        // Token types of the vocabulary start at 1.
        for (int type = 1; type <= SqlLexer.VOCABULARY.getMaxTokenType(); type++) {
            if (keyword.equals(SqlLexer.VOCABULARY.getSymbolicName(type))) {
                return false;
            }
        }
        return true;
    }
}
