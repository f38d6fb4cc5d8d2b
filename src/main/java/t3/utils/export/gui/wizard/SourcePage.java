/*
 * Builds a wizard page with a read-only connection combo and two free-text fields, and turns the
 * user's choice into export sources. createControl fills the combo and a list of connection
 * configs in the same order, so the combo's selection index is also an index into that list, and
 * getSources relies on this. The page stays incomplete until a connection is selected: the
 * constructor marks it incomplete and only the selection listener can mark it complete. getSources
 * returns at most one source, and its kind depends on which text fields are filled.
 */
package t3.utils.export.gui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.DatabaseSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.ServerSource;

/**
 * Wizard page that picks the source of a new export unit: a connection, and optionally a
 * database and a collection in it.
 */
class SourcePage extends WizardPage {

    /**
     * Holds the configs in the order their names were added to the combo, so entry i here matches
     * combo item i.
     */
    private final List<ConnectionConfig> connections = new ArrayList<>();
    private Combo connectionCombo;
    private Text databaseText;
    private Text collectionText;

    SourcePage() {
        super("source", "Export source", null);
        setDescription("Choose a connection, and optionally a database and a collection. Units can also be dropped from the connection tree.");
        // Starts incomplete so the wizard cannot move on before a connection is picked.
        setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(2, false));
        new Label(panel, SWT.NONE).setText("Connection:");
        connectionCombo = new Combo(panel, SWT.READ_ONLY);
        connectionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Each entry is cast to ConnectionConfig and added to the list and the combo in the same
        // step, which keeps the two aligned.
        for (Object o : ConnectionManager.getInstance().getAllConnections()) {
            connections.add((ConnectionConfig) o);
            connectionCombo.add(((ConnectionConfig) o).getName());
        }
        // A read-only combo reports index -1 until the user picks an item, so completion follows
        // the selection.
        connectionCombo.addListener(SWT.Selection, e -> setPageComplete(connectionCombo.getSelectionIndex() >= 0));
        new Label(panel, SWT.NONE).setText("Database (empty for all):");
        databaseText = new Text(panel, SWT.BORDER);
        databaseText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(panel, SWT.NONE).setText("Collection (empty for all):");
        collectionText = new Text(panel, SWT.BORDER);
        collectionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        setControl(panel);
    }

    /** The chosen source; a collection without a database is ignored. */
    List<ExportSource> getSources() {
        List<ExportSource> sources = new ArrayList<>();
        // Before createControl runs the combo is null, and this is treated like no selection, so
        // the result is an empty list.
        int index = connectionCombo == null ? -1 : connectionCombo.getSelectionIndex();
        if (index < 0) {
            return sources;
        }
        ConnectionConfig config = connections.get(index);
        String db = databaseText.getText().trim();
        String coll = collectionText.getText().trim();
        // The fields are trimmed, so whitespace-only input counts as empty. Example: database ""
        // with collection "orders" gives a ServerSource for the whole connection, database "shop"
        // with collection "" gives a DatabaseSource, and both filled gives a CollectionSource.
        if (db.isEmpty()) {
            sources.add(new ServerSource(config.getId()));
        } else if (coll.isEmpty()) {
            sources.add(new DatabaseSource(config.getId(), db));
        } else {
            sources.add(new CollectionSource(config.getId(), db, coll));
        }
        return sources;
    }
}
