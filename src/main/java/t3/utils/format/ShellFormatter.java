/*
 * Renders a QueryPlan's find query as copyable code for the mongo shell, Python or Java, chosen by
 * language name. Each language is an anonymous subclass that builds the find call from the plan's
 * names, filter and projection, then appends sort, skip and limit through tail. Python and Java
 * embed the JSON inside string literals, so they run it through escape first; the shell writes the
 * JSON directly.
 */
package t3.utils.format;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import t3.utils.query.model.QueryPlan;

/** Writes a find query as code in one of the languages the Query Code tab offers. */
public abstract class ShellFormatter {

    /**
     * Shell mode writes special types as shell helpers rather than as extended JSON.
     */
    private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();

    /** The languages offered, in the order they are listed. */
    public static final String[] LANGUAGES = {"mongo shell", "Python", "Java"};

    public abstract String format(QueryPlan plan);

    /** The formatter for the language; the mongo shell for a name not listed. */
    public static ShellFormatter forLanguage(String language) {
        // A null language throws NullPointerException, because a switch on a String does.
        switch (language) {
            case "Python":
                return new ShellFormatter() {
                    @Override
                    public String format(QueryPlan p) {
                        // Each JSON part is parsed at run time by json_util.loads from a
                        // single-quoted literal; the loaded sort dict becomes a list of key and
                        // direction pairs.
                        return "from bson.json_util import loads\n\ncursor = client[\"" + p.getDatabaseName() + "\"][\""
                                + p.getCollectionName() + "\"].find(loads('" + escape(p.getFilter()) + "'), loads('"
                                + escape(p.getProjection()) + "'))" + tail(p, ".sort(list(loads('%s').items()))", ".skip(%d)", ".limit(%d)", true);
                    }
                };
            case "Java":
                return new ShellFormatter() {
                    @Override
                    public String format(QueryPlan p) {
                        return "FindIterable<Document> result = client.getDatabase(\"" + p.getDatabaseName()
                                + "\").getCollection(\"" + p.getCollectionName() + "\")\n    .find(Document.parse(\""
                                + escape(p.getFilter()) + "\"))\n    .projection(Document.parse(\"" + escape(p.getProjection())
                                + "\"))" + tail(p, "\n    .sort(Document.parse(\"%s\"))", "\n    .skip(%d)", "\n    .limit(%d)", true) + ";";
                    }
                };
            default:
                return new ShellFormatter() {
                    @Override
                    public String format(QueryPlan p) {
                        // Only the collection name appears, so the code runs against the shell's
                        // current database.
                        return "db.getCollection(\"" + p.getCollectionName() + "\").find(" + p.getFilter().toJson(SHELL) + ", "
                                + p.getProjection().toJson(SHELL) + ")" + tail(p, ".sort(%s)", ".skip(%d)", ".limit(%d)", false);
                    }
                };
        }
    }

    private static String escape(Document d) {
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again: a"b becomes a\"b and a\b becomes a\\b.
        return d.toJson().replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'");
    }

    /** The sort, skip and limit parts of the language, each only when set. */
    static String tail(QueryPlan p, String sort, String skip, String limit, boolean escaped) {
        StringBuilder b = new StringBuilder();
        // An empty sort and a skip or limit of zero or less are left out. For sort {"a": 1}, skip
        // 5 and limit 0, the shell gets .sort({"a": 1}).skip(5).
        if (!p.getSort().isEmpty()) {
            b.append(String.format(sort, escaped ? escape(p.getSort()) : p.getSort().toJson()));
        }
        if (p.getSkip() > 0) {
            b.append(String.format(skip, p.getSkip()));
        }
        if (p.getLimit() > 0) {
            b.append(String.format(limit, p.getLimit()));
        }
        return b.toString();
    }
}
