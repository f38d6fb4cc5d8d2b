/*
 * Merges the trimmed, non-blank text of successive shell results into one result, one entry per
 * line, carrying the status of whichever value was added last.
 */
package t3.utils.shell;

final class ShellOutputAccumulator {

    private final StringBuilder output = new StringBuilder();
    private ShellStatus status = null;

    ShellOutputAccumulator() {
    }

    void addResult(final ShellResult result) {
        append2(result.getText(), result.getStatus());
    }

    void append2(final String value, final ShellStatus status) {
        final String trimmed = value.trim();
        if (!trimmed.isEmpty()) {
            output.append(trimmed).append('\n');
        }
        // Replaced even when the text is blank or the status null, so the last call wins.
        this.status = status;
    }

    ShellResult toResult() {
        return new ShellResult(output.toString(), status);
    }
}
