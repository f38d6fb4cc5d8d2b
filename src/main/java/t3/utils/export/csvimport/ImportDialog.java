/*
 * Builds a tab with a source group and a target group, each with a connection combo and database
 * and collection fields, plus an insertion mode combo and a run button. Combo index i stands for
 * connections.get(i), a list filled once from ConnectionManager, and buildUnit relies on that
 * match. Every text edit calls handleSelection, which enables Run only when all six parts are
 * filled and the source is not the same collection as the target. Run turns the fields into a
 * CollectionImportUnit and passes a collection-to-collection request, with an empty callback, to
 * the app's import-export service. create can prefill every field from an existing unit.
 */
package t3.utils.export.csvimport;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.AppWindow;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager;
import t3.utils.export.ExportInsertionMethod;
import t3.utils.export.ExportOptions;
import t3.utils.export.config.ImportTarget;
import t3.utils.export.importing.CollectionToCollectionData;
import t3.utils.export.importing.CollectionToCollectionImportRequest;
import t3.utils.importexport.ExportContext;
import t3.utils.export.units.CollectionImportUnit;
import t3.utils.ui.tabs.TabItemHost;

/**
 * Tab that imports one collection into another, on the same or another connection: the source
 * and target collections, the insertion method, and a button that runs the import.
 */
public class ImportDialog extends t3.utils.async.components.ActiveComponent {

    /**
     * A snapshot taken at construction. Connections added to the manager later do not appear in
     * the combos.
     */
    private final List<ConnectionConfig> connections = new ArrayList<>();
    private final TabItemHost tabItem;
    private Combo sourceConnection;
    private Text sourceDatabase;
    private Text sourceCollection;
    private Combo targetConnection;
    private Text targetDatabase;
    private Text targetCollection;
    private Combo insertionMethod;
    private Button runButton;

    private ImportDialog(Composite parent, TabItemHost tabItem) {
        super(parent, SWT.NONE);
        this.tabItem = tabItem;
        for (Object o : ConnectionManager.getInstance().getAllConnections()) {
            connections.add((ConnectionConfig) o);
        }
    }

    public static ImportDialog create(Composite parent, TabItemHost tabItem, String name, CollectionImportUnit unit) {
        ImportDialog dialog = new ImportDialog(parent, tabItem);
        dialog.createLayout(name);
        if (unit != null) {
            // If a unit's connection id is not in the list, its combo stays unselected and Run
            // stays disabled.
            dialog.select(dialog.sourceConnection, unit.getSourceConnectionId());
            dialog.sourceDatabase.setText(unit.getSourceDatabase());
            dialog.sourceCollection.setText(unit.getSourceCollection());
            dialog.select(dialog.targetConnection, unit.getTargetConnectionId());
            dialog.targetDatabase.setText(unit.getTargetDatabase());
            dialog.targetCollection.setText(unit.getTargetCollection());
            // Relies on the combo listing ExportInsertionMethod values in declaration order, as
            // createLayout adds them.
            dialog.insertionMethod.select(unit.getInsertionMethod().ordinal());
        }
        // Combo.select raises no selection event, so this explicit call is what sets the button
        // state for prefilled connections.
        dialog.handleSelection();
        return dialog;
    }

    private void createLayout(String name) {
        setLayout(new GridLayout(1, false));
        // A null or blank name falls back to the default tab title.
        tabItem.setText(name == null || name.isBlank() ? "Collection Import" : name);
        // The one-element arrays let collectionGroup hand back its combo along with the two text
        // fields it returns.
        Combo[] sourceCombo = new Combo[1];
        Text[] sourceTexts = collectionGroup("Source collection", sourceCombo);
        sourceConnection = sourceCombo[0];
        sourceDatabase = sourceTexts[0];
        sourceCollection = sourceTexts[1];
        Combo[] targetCombo = new Combo[1];
        Text[] targetTexts = collectionGroup("Target collection", targetCombo);
        targetConnection = targetCombo[0];
        targetDatabase = targetTexts[0];
        targetCollection = targetTexts[1];

        Composite options = new Composite(this, SWT.NONE);
        options.setLayout(new GridLayout(2, false));
        new Label(options, SWT.NONE).setText("Insertion mode:");
        insertionMethod = new Combo(options, SWT.READ_ONLY);
        for (ExportInsertionMethod method : ExportInsertionMethod.values()) {
            insertionMethod.add(method.toLongDescription());
        }
        // The default for a new tab; create overrides it when it is given a unit.
        insertionMethod.select(ExportInsertionMethod.OVERWRITE_EXISTING.ordinal());

        runButton = new Button(this, SWT.PUSH);
        runButton.setText("Run import");
        runButton.addListener(SWT.Selection, e -> {
            // The button is enabled only with both combos selected, so the index lookups inside
            // buildUnit succeed.
            CollectionImportUnit u = buildUnit();
            AppWindow.getInstance().getApp().getImportExport().importCollection(new CollectionToCollectionImportRequest(
                    new CollectionToCollectionData(u.getSourceConnectionId(), u.getSourceDatabase(), u.getSourceCollection()),
                    new ImportTarget(u.getTargetConnectionId(), u.getTargetDatabase(), u.getTargetCollection(), u.getInsertionMethod())),
                    () -> { }, new ExportContext(new ExportOptions()));
        });
    }

    private Text[] collectionGroup(String title, Combo[] combo) {
        Group group = new Group(this, SWT.NONE);
        group.setText(title);
        group.setLayout(new GridLayout(2, false));
        group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        new Label(group, SWT.NONE).setText("Connection:");
        combo[0] = new Combo(group, SWT.READ_ONLY);
        combo[0].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Names are added in list order, which is what lets a combo index double as an index into
        // connections.
        connections.forEach(c -> combo[0].add(c.getName()));
        combo[0].addSelectionListener(new OwnerSelectionListener(this));
        Text[] texts = new Text[2];
        String[] labels = { "Database:", "Collection:" };
        for (int i = 0; i < 2; i++) {
            new Label(group, SWT.NONE).setText(labels[i]);
            texts[i] = new Text(group, SWT.BORDER);
            texts[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            // Every keystroke re-checks whether Run can be enabled.
            texts[i].addListener(SWT.Modify, e -> handleSelection());
        }
        return texts;
    }

    private void select(Combo combo, UUID id) {
        for (int i = 0; i < connections.size(); i++) {
            // There is no break, so with duplicate ids the last match wins. With no match, the
            // combo's current selection is kept.
            if (connections.get(i).getId().equals(id)) {
                combo.select(i);
            }
        }
    }

    /** Enables the import once source and target are complete and not the same collection. */
    final void handleSelection() {
        // isBlank runs on the untrimmed text, so a field holding only spaces counts as empty.
        boolean complete = sourceConnection.getSelectionIndex() >= 0 && targetConnection.getSelectionIndex() >= 0
                && !sourceDatabase.getText().isBlank() && !sourceCollection.getText().isBlank()
                && !targetDatabase.getText().isBlank() && !targetCollection.getText().isBlank();
        runButton.setEnabled(complete && !sameCollection());
    }

    /**
     * Compares connections by combo index and names by exact, case-sensitive text, before any
     * trimming.
     */
    private boolean sameCollection() {
        return sourceConnection.getSelectionIndex() == targetConnection.getSelectionIndex()
                && sourceDatabase.getText().equals(targetDatabase.getText()) && sourceCollection.getText().equals(targetCollection.getText());
    }

    /**
     * Needs both combos selected, because an index of -1 makes connections.get throw. Names are
     * trimmed here.
     */
    CollectionImportUnit buildUnit() {
        return new CollectionImportUnit(connections.get(sourceConnection.getSelectionIndex()).getId(), sourceDatabase.getText().trim(),
                sourceCollection.getText().trim(), connections.get(targetConnection.getSelectionIndex()).getId(), targetDatabase.getText().trim(),
                targetCollection.getText().trim(), ExportInsertionMethod.values()[insertionMethod.getSelectionIndex()]);
    }
}
