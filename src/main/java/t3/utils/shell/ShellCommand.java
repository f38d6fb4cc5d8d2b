package t3.utils.shell;

/**
 * A script or command for the shell. A query's output may be redirected to the result view, and
 * some commands change what code completion offers or the redirect message.
 */
public class ShellCommand {

    private final String text;
    private final boolean query;
    private final boolean environment;

    public ShellCommand(String text, boolean query) {
        this(text, query, false);
    }

    public ShellCommand(String text, boolean query, boolean environment) {
        this.text = text;
        this.query = query;
        this.environment = environment;
    }

    public String getText() {
        return text;
    }

    public boolean isQuery() {
        return query;
    }

    /** True when the command may change databases or collections, so completions are read again. */
    public boolean needsEnvironment() {
        // Whole words anywhere, across lines; e.g. "db.orders.insertOne(x)" matches insert\w*. The
        // environment flag forces true.
        return environment || text.matches("(?s).*\\b(use|getSiblingDB|drop\\w*|create\\w*|rename\\w*|insert\\w*)\\b.*");
    }

    /** True when the command may change the host, user or database the shell works with. */
    public boolean needsRedirect() {
        // Same word matching; "new Mongo(...)" matches, "mongosh" does not.
        return environment || text.matches("(?s).*\\b(auth|logout|connect|Mongo|use|getSiblingDB)\\b.*");
    }

    @Override
    public String toString() {
        // Text longer than 200 characters is cut to 200 plus "...".
        return text.length() > 200 ? text.substring(0, 200) + "..." : text;
    }
}
