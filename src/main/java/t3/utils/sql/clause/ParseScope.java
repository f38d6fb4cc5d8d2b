package t3.utils.sql.clause;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The collections of one statement by alias: fields of the main collection are top-level paths,
 * fields of a joined collection sit under the join's alias.
 */
public final class ParseScope implements Scope {
    private final String mainAlias;
    private final Map<String, String> joinAliases = new LinkedHashMap<>();

    public ParseScope(String mainAlias) {
        this.mainAlias = mainAlias;
    }

    void addJoin(String alias) {
        // Keys are lower-cased so alias lookup ignores case; the value keeps the spelling given to
        // addJoin for the resolved path.
        joinAliases.put(alias.toLowerCase(), alias);
    }

    boolean isAlias(String name) {
        return name.equalsIgnoreCase(mainAlias) || joinAliases.containsKey(name.toLowerCase());
    }

    /** A qualifier that is no alias is the first part of a nested path: a.b.c. */
    @Override
    public String resolve(String qualifier, String path) {
        // Fields of the main collection are top-level, qualified or not: resolve("t", "x") gives
        // "x".
        if (qualifier == null || qualifier.equalsIgnoreCase(mainAlias)) {
            return path;
        }
        String join = joinAliases.get(qualifier.toLowerCase());
        // With join "o" added, resolve("O", "total") gives "o.total".
        return (join != null ? join : qualifier) + "." + path;
    }
}
