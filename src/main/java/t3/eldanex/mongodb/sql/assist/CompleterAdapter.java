package t3.eldanex.mongodb.sql.assist;

import t3.utils.sql.completion.SqlCompleter;
import t3.utils.sql.shell.model.CompletionResult;

/**
 * Lets the editor's content assist ask a SQL completer for the completions at a caret.
 */
public final class CompleterAdapter {
    private final SqlCompleter completer;

    public CompleterAdapter(SqlCompleter completer) {
        this.completer = completer;
    }

    /** The completions for the script at the offset; one completer serves one editor at a time. */
    public synchronized CompletionResult complete(String script, int offset) {
        // The method is synchronized on the adapter, so completions through it never overlap;
        // other users of the same completer are not covered.
        return completer.completeScript(script, offset);
    }
}
