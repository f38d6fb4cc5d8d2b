/*
 * Builds a tab that runs a map-reduce on one database and collection and shows the output
 * documents in a read-only view. The upper pane of a vertical sash holds three function editors
 * and a row with the query, the output collection and a Run button; the lower pane holds the
 * results. The Run button and the view's refresh both call run(). run() reads the current texts,
 * builds the command and puts its documents into the view. The constructor is private, so tabs
 * come from create, which can replace the example texts before the tab is shown.
 */
package t3.eldanex.gui.mapreduce;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.MapReduceIterable;

import app.utils.connman.Connection;
import t3.eldanex.gui.tabs.ConnectionAwareTab;
import t3.utils.docsview.DocsView;
import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.SelectableNode;
import t3.utils.ui.layout.TraversableControl;
import t3.utils.ui.tabs.TabItemHost;

/**
 * Runs a map-reduce on a collection: map, reduce and finalize functions, a query to select the
 * input, and the output shown inline or written to a collection.
 */
@SuppressWarnings("deprecation")
public class MapReduceTab extends Composite implements ConnectionAwareTab {

    /**
     * Fixed at construction; each run reads from this connection, database and collection.
     */
    private final Connection connection;
    private final String database;
    private final String collection;
    private final TabItemHost tab;
    private final Text mapText;
    private final Text reduceText;
    private final Text finalizeText;
    private final Text queryText;
    private final Text outputText;
    private final DocsView resultView;

    /** The map, reduce and query texts that are given replace the examples. */
    public static MapReduceTab create(TraversableControl folder, TabItemHost item, Connection connection, String database,
                                      String collection, String map, String reduce, String query) {
        // The constructor fills every box with its example first, so these setText calls replace
        // the examples; a null argument keeps the example.
        MapReduceTab tab = new MapReduceTab(folder, item, connection, database, collection);
        if (map != null) {
            tab.mapText.setText(map);
        }
        if (reduce != null) {
            tab.reduceText.setText(reduce);
        }
        if (query != null) {
            tab.queryText.setText(query);
        }
        return tab;
    }

    private MapReduceTab(Composite parent, TabItemHost tab, Connection connection, String database, String collection) {
        super(parent, SWT.NONE);
        this.tab = tab;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        setLayout(new GridLayout(1, false));
        new Label(this, SWT.NONE).setText("Map-Reduce on " + database + "." + collection);
        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Children of the sash become panes in creation order: this composite is the upper pane
        // and resultView the lower, which the 45/55 weights below follow.
        Composite functions = new Composite(sash, SWT.NONE);
        functions.setLayout(new GridLayout(3, true));
        mapText = function(functions, "Map", "function () {\n    emit(this._id, 1);\n}");
        reduceText = function(functions, "Reduce", "function (key, values) {\n    return Array.sum(values);\n}");
        finalizeText = function(functions, "Finalize (optional)", "");
        // Spans all three function columns. Its five columns hold the query label, the query box,
        // the output label, the output box and the Run button.
        Composite options = new Composite(functions, SWT.NONE);
        options.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        options.setLayout(new GridLayout(5, false));
        new Label(options, SWT.NONE).setText("Query:");
        queryText = new Text(options, SWT.BORDER);
        queryText.setText("{}");
        queryText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(options, SWT.NONE).setText("Output collection (empty: inline):");
        outputText = new Text(options, SWT.BORDER);
        outputText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button run = new Button(options, SWT.PUSH);
        run.setText("Run");
        run.addListener(SWT.Selection, e -> run());
        // Refreshing the view re-runs the whole map-reduce from the current texts rather than
        // reloading the last result.
        resultView = new DocsView(sash, SWT.NONE) {
            @Override
            protected boolean isEditable() {
                return false;
            }

            @Override
            public void onRefresh() {
                run();
            }
        };
        sash.setWeights(new int[] {45, 55});
    }

    /**
     * The group grows to fill its grid cell, and the FillLayout makes the multi-line text fill the
     * group.
     */
    private static Text function(Composite parent, String title, String initial) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(title);
        group.setLayout(new FillLayout());
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Text text = new Text(group, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setText(initial);
        return text;
    }

    /** Runs the map-reduce and shows its result documents. */
    void run() {
        try {
            // Document.parse throws on malformed query JSON. That RuntimeException lands in the
            // catch below, like any server error.
            MapReduceIterable<Document> result = connection.getDatabase(database).getCollection(collection)
                    .mapReduce(mapText.getText(), reduceText.getText()).filter(Document.parse(queryText.getText()));
            // Finalize is added only when the box has text, so the optional box can stay empty.
            if (!finalizeText.getText().isBlank()) {
                result.finalizeFunction(finalizeText.getText());
            }
            // A non-blank name sends the output to that collection, trimmed: " stats " becomes
            // "stats". A blank box keeps the output inline.
            if (!outputText.getText().isBlank()) {
                result.collectionName(outputText.getText().trim());
            }
            // into() runs the command and collects every document. run() is called from UI
            // listeners, so the UI waits until the server answers.
            resultView.setDocuments(result.into(new ArrayList<Document>()));
        } catch (RuntimeException e) {
            // String.valueOf turns a null message into "null" rather than failing inside the
            // dialog.
            MessageDialog.openError(getShell(), "Map-Reduce", String.valueOf(e.getMessage()));
        }
    }

    public TabItemHost getTab() {
        return tab;
    }

    /**
     * Changes to the list of open connections do not affect this tab.
     */
    @Override
    public void connectionsChanged(List openConnections) {
    }

    /** The tab closes with its connection. */
    @Override
    public int connectionClosing(Connection connection, String reason) {
        // Compares by identity, so only this exact Connection object gives -1.
        return connection == this.connection ? -1 : 0;
    }

    /**
     * Pasting a collection into this tab has no effect.
     */
    @Override
    public void collectionPasted(Connection connection, DatabaseNode database, SelectableNode collection, String type) {
    }
}
