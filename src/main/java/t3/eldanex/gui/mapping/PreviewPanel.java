/*
 * Shows, as indented relaxed JSON, the first documents built from a unit's mapping. They are read
 * on a background thread that refresh starts with the given connection, and setTree must be called
 * before refresh.
 */
package t3.eldanex.gui.mapping;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import mongo.utils.NamedThread;
import t3.sqlnosql.SqlUtils;
import t3.sqlnosql.metadata.MetadataProvider;
import t3.utils.ai.query.SqlDataSource;
import t3.utils.dataset.DataTree;
import t3.utils.importexport.task.source.ExportNode;
import t3.utils.swt.AsyncUtils;

/**
 * The JSON preview of a unit: the first documents its mapping builds from the source rows.
 */
final class PreviewPanel extends Composite {
    /**
     * Passed to SqlDataSource as both of its two count arguments.
     */
    private static final int DOCUMENTS = 3;
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build();
    private final Text text;
    private DataTree tree;

    PreviewPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        text = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    }

    void setTree(DataTree tree) {
        this.tree = tree;
    }

    /** Reads the documents in the background; problems of the mapping are shown instead. */
    void refresh(MetadataProvider provider) {
        text.setText("Reading documents...");
        // The tree is rebuilt from its map form on the UI thread before the thread starts, so the
        // read works from the mapping as it stood when refresh was called.
        DataTree snapshot = DataTree.fromMap(tree.toMap());
        new NamedThread(() -> {
            String result;
            // try-with-resources closes the source both on success and on failure.
            try (SqlDataSource source = new SqlDataSource(provider, snapshot, SqlUtils.DEFAULT_MAPPING, DOCUMENTS, DOCUMENTS)) {
                source.execute(message -> { });
                ExportNode node = source.createNode();
                List<String> docs = new ArrayList<>();
                while (node.hasNext()) {
                    docs.add(((Document) node.next()).toJson(JSON));
                }
                // Documents are joined with single newlines, so an empty result leaves empty text.
                result = String.join("\n", docs);
            } catch (Exception e) {
                result = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            // result is assigned in two branches, so the lambda needs this single-assigned copy.
            String shown = result;
            AsyncUtils.asyncExec(text, () -> text.setText(shown));
        }, "SQL migration preview").start();
    }
}
