/*
 * Builds two pages: one for the database, the collection and, depending on the query type, the
 * query text, and one for quick or full scanning. The page controls write into this wizard's
 * fields. canFinish checks those fields, and performFinish turns them into a database, collection,
 * find or aggregate source plus a scan state. Callers read the results through the getters
 * afterwards.
 */
package t3.utils.export.gui.wizard;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection;
import t3.eldanex.gui.display.DisplayState;
import t3.eldanex.gui.scan.ScanMode;
import t3.utils.export.gui.wizard.types.QueryType;
import t3.utils.export.settings.formats.types.ExportFormat;
import t3.utils.export.source.AggregateQuerySource;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.DatabaseSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.FindQuerySource;

/**
 * Wizard that picks a new source for an export unit on a connection: a collection, a find query
 * or an aggregation, then how its fields are scanned.
 */
public class ExportSourceWizard extends Wizard {

    private final QueryType queryType;
    private final ExportFormat format;
    private final Connection connection;
    private final String databaseName;
    private final String collectionName;
    private Text databaseText;
    private Text collectionText;
    private Text queryText;
    private Text projectionText;
    private Text sortText;
    private ScanMode scanMode;
    private int documentCount;
    private ExportSource selected;
    private DisplayState chosenState;

    public ExportSourceWizard(QueryType queryType, ExportFormat format, Connection connection, String databaseName, String collectionName, DisplayState state) {
        this.queryType = queryType;
        this.format = format;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        // The scan page starts from the given state; its listeners then overwrite these two fields
        // as the user changes them.
        this.scanMode = state.getScanMode();
        this.documentCount = state.getDocumentCount();
        setWindowTitle("Change export source");
    }

    @Override
    public void addPages() {
        addPage(new WizardPage("source", "Export source", null) {
            @Override
            public void createControl(Composite parent) {
                Composite panel = new Composite(parent, SWT.NONE);
                panel.setLayout(new GridLayout(2, false));
                new Label(panel, SWT.NONE).setText("Connection:");
                new Label(panel, SWT.NONE).setText(connection == null ? "Not connected" : connection.getName());
                databaseText = field(panel, "Database:", databaseName);
                // For a connection tree item, an empty collection is allowed and means the whole
                // database, as performFinish shows.
                collectionText = field(panel, queryType == QueryType.CONNECTION_TREE_ITEM ? "Collection (empty for all):" : "Collection:", collectionName);
                // Query, projection and sort fields exist only for find queries, and the pipeline
                // field only for aggregations; other types leave them null, and performFinish
                // reads them only for the matching type.
                if (queryType == QueryType.FIND_QUERY) {
                    queryText = field(panel, "Query:", "{}");
                    projectionText = field(panel, "Projection:", "");
                    sortText = field(panel, "Sort:", "");
                } else if (queryType == QueryType.AGGREGATE_QUERY) {
                    queryText = field(panel, "Pipeline:", "[]");
                }
                setControl(panel);
            }
        });
        addPage(new WizardPage("scan", "Field scan", null) {
            @Override
            public void createControl(Composite parent) {
                Composite panel = new Composite(parent, SWT.NONE);
                panel.setLayout(new GridLayout(2, false));
                Button quick = new Button(panel, SWT.RADIO);
                quick.setText("Quick scan of the first documents:");
                // Any mode other than FULL, DO_NOT_SCAN included, starts with the quick option
                // selected.
                quick.setSelection(scanMode != ScanMode.FULL);
                Spinner count = new Spinner(panel, SWT.BORDER);
                // The selection starts at the current count and is bounded to 1..1,000,000 with no
                // decimals, stepping by 100 per arrow and 1000 per page.
                count.setValues(documentCount, 1, 1_000_000, 0, 100, 1000);
                count.addListener(SWT.Modify, e -> documentCount = count.getSelection());
                Button full = new Button(panel, SWT.RADIO);
                full.setText("Full scan of all documents");
                full.setSelection(scanMode == ScanMode.FULL);
                // Only the quick button listens. SWT also fires Selection on a radio that loses
                // its selection, so picking the full option reaches here with quick unselected and
                // sets FULL.
                quick.addListener(SWT.Selection, e -> scanMode = quick.getSelection() ? ScanMode.QUICK : ScanMode.FULL);
                setControl(panel);
            }
        });
    }

    private Text field(Composite panel, String label, String value) {
        new Label(panel, SWT.NONE).setText(label);
        Text text = new Text(panel, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text.setText(value == null ? "" : value);
        return text;
    }

    @Override
    public boolean canFinish() {
        // && binds tighter than ||, so a blank collection passes only for a connection tree item
        // whose format is not COLLECTION. A missing connection, a blank database or a source page
        // not yet built keeps Finish disabled.
        return connection != null && databaseText != null && !databaseText.getText().isBlank()
                && (queryType == QueryType.CONNECTION_TREE_ITEM && format != ExportFormat.COLLECTION || !collectionText.getText().isBlank());
    }

    @Override
    public boolean performFinish() {
        String db = databaseText.getText().trim();
        String coll = collectionText.getText().trim();
        if (queryType == QueryType.FIND_QUERY) {
            selected = new FindQuerySource(connection.getId(), db, coll, queryText.getText(), projectionText.getText(), sortText.getText(), 0, 0);
        } else if (queryType == QueryType.AGGREGATE_QUERY) {
            selected = new AggregateQuerySource(connection.getId(), db, coll, queryText.getText(), "{}");
        } else {
            // An empty collection name, as for a tree item with only a database entered, yields a
            // whole-database source.
            selected = coll.isEmpty() ? new DatabaseSource(connection.getId(), db) : new CollectionSource(connection.getId(), db, coll);
        }
        // A DO_NOT_SCAN mode left untouched from the starting state becomes QUICK, matching the
        // quick option shown selected for it.
        chosenState = new DisplayState(scanMode == ScanMode.DO_NOT_SCAN ? ScanMode.QUICK : scanMode, documentCount);
        return true;
    }

    /**
     * Null until performFinish has run.
     */
    public ExportSource getSelectedSource() {
        return selected;
    }

    /**
     * Also null until performFinish has run.
     */
    public DisplayState getChosenDisplayState() {
        return chosenState;
    }
}
