/*
 * Runs the server's explain for either a collection tab's find query or a translated SQL
 * statement's result, and shows the answer as indented JSON in a read-only text. Both entry points
 * hand load a supplier that produces the explanation. Load shows a waiting message, calls the
 * supplier on a background thread and posts the text back to the widget.
 */
package t3.utils.explain.view;

import java.util.function.Supplier;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import mongo.utils.NamedThread;
import t3.utils.explain.ExplainMode;
import t3.utils.query.model.QueryPlan;
import t3.utils.query.results.QueryResult;
import t3.utils.swt.AsyncUtils;

/** The Explain tab: the server's explanation of how it runs a query, as JSON. */
public class ExplainPanel extends Composite {

    private final Text text;

    public ExplainPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        text = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
    }

    /** Explains the find query of a collection tab. */
    public void show(QueryPlan plan, ExplainMode mode) {
        Document find = new Document("find", plan.getCollectionName()).append("filter", plan.getFilter())
                .append("projection", plan.getProjection()).append("sort", plan.getSort())
                .append("skip", plan.getSkip());
        // A limit of zero or less is left out, so the explained find has no limit.
        if (plan.getLimit() > 0) {
            find.append("limit", plan.getLimit());
        }
        load(() -> plan.getConnection().getDatabase(plan.getDatabaseName())
                .runCommand(new Document("explain", find).append("verbosity", mode.getVerbosity())));
    }

    /** Explains the query a SQL statement was translated to. */
    public void explain(QueryResult result, ExplainMode mode) {
        load(() -> result.explain(mode.getVerbosity()));
    }

    private void load(Supplier<Document> explanation) {
        text.setText("Explaining ...");
        new NamedThread(() -> {
            String shown;
            try {
                shown = explanation.get().toJson(JsonWriterSettings.builder().indent(true).build());
            } catch (Exception e) {
                shown = "Explain failed: " + e.getMessage();
            }
            // A final copy of shown is needed because the lambda passed to asyncExec can only
            // capture effectively final variables. The setText then runs on the UI thread.
            String result = shown;
            AsyncUtils.asyncExec(text, () -> text.setText(result));
        }, "ExplainPanel").start();
    }
}
