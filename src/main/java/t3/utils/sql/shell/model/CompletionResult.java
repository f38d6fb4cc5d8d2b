/*
 * Holds the completion candidates offered for one caret position, together with that position and
 * the prefix typed before it, as an immutable result passed back to the caller.
 */
package t3.utils.sql.shell.model;

import java.util.List;

/**
 * The completions for a caret position and the prefix typed before it.
 */
public final class CompletionResult {
    private final String prefix;
    private final int cursor;
    private final List<CompletionCandidate> candidates;

    public CompletionResult(String prefix, int cursor, List candidates) {
        this.prefix = prefix;
        this.cursor = cursor;
        this.candidates = candidates;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getCursor() {
        return cursor;
    }

    public List<CompletionCandidate> getCandidates() {
        return candidates;
    }
}
