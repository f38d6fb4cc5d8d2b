/*
 * Edits one index definition held in an IndexCollationReader that all three tabs share. The Fields
 * tab's viewers take the reader's own field and weight lists as input. refreshPreview writes the
 * definition into the Advanced tab as JSON, and validateAdvancedFields loads that JSON back. The
 * 2d texts of the Geo / Text tab write into it as well. For an existing index, the definition is
 * read from the server while the editor is built, and a background thread samples documents into a
 * field catalog. appendStatus and showError post their work to the UI thread. getState and the
 * restoring constructor carry the definition as JSON.
 */
package t3.eldanex.gui.index;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection;
import t3.utils.document.DocumentValue;
import t3.utils.document.FieldCatalog;
import t3.utils.gui.EditorSection;
import t3.utils.indexes.IndexCollationReader;
import t3.utils.state.Persistable;
import t3.utils.state.PersistedState;
import t3.utils.state.StateBag;
import t3.utils.ui.layout.TraversableControl;
import t3.utils.ui.tabs.TabItemHost;

/**
 * Tab that creates an index, or shows and re-creates an existing one: key fields with their types,
 * text weights and options in the Fields tab, the same as JSON in the Advanced tab, and geo and
 * text options in their own tab.
 */
public class IndexEditor extends Composite implements Persistable {

    /**
     * Relaxed, indented JSON for the Advanced tab's text; getState writes the default compact form
     * instead.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build();
    /**
     * Index 0 stands for no default language. loadGeoOptions matches the other entries against the
     * stored language, ignoring case.
     */
    private static final String[] LANGUAGES = {"None", "Danish", "Dutch", "English", "Finnish", "French", "German",
            "Hungarian", "Italian", "Norwegian", "Portuguese", "Romanian", "Russian", "Spanish", "Swedish", "Turkish"};
    /**
     * Positions line up with version numbers: index 1 is version 1, and index 0, "Default", stands
     * for no version set.
     */
    private static final String[] VERSIONS = {"Default", "1", "2", "3"};

    final AppWindow appWindow = AppWindow.getInstance();
    private final Connection connection;
    final String indexName;
    private final boolean readOnly;
    /**
     * The definition shared by all tabs. The two viewers use its field and weight lists directly
     * as input, so changes to those lists show after refreshFields.
     */
    final IndexCollationReader collationReader = new IndexCollationReader();
    final FieldCatalog fieldCatalog = new FieldCatalog();
    EditorSection activeSection = EditorSection.TOP_LEVEL_TAB;
    NamespaceBar namespaceSelector;
    Text nameText;
    EditorTabs tabFolder;
    Composite fieldsTab;
    Composite optionsTab;
    Composite geoTab;
    /**
     * Starts as fieldsTab; isBasicMode and isAdvancedMode compare against it.
     */
    Composite currentTab;
    TableViewer indexViewer;
    Table fieldTable;
    TableViewer weightViewer;
    Table multiFieldTable;
    Button uniqueCheckbox;
    Button sparseCheckbox;
    Button partialCheckbox;
    Button ttlCheckbox;
    Text ttlText;
    Text partialExpressionText;
    Text collationText;
    Text keyField;
    Text valueField;
    Combo typeCombo;
    Combo firstFlagCombo;
    Combo secondFlagCombo;
    private Text bitsText;
    private Text minText;
    private Text maxText;
    Button buildButton;
    Label statusLabel;

    /** The database and collection the index belongs to. */
    static final class NamespaceBar extends Composite {
        private final String database;
        private final String collection;

        NamespaceBar(Composite parent, String database, String collection) {
            super(parent, SWT.NONE);
            this.database = database;
            this.collection = collection;
            setLayout(new GridLayout(1, false));
            new Label(this, SWT.NONE).setText("Collection: " + database + "." + collection);
        }

        String getDatabaseName() {
            return database;
        }

        String getCollectionName() {
            return collection;
        }
    }

    /** The inner tabs; a tab can be brought to the front by its control. */
    static final class EditorTabs extends CTabFolder {
        EditorTabs(Composite parent) {
            super(parent, SWT.BORDER);
        }

        void setActiveTab(Control control) {
            // Selects the tab item whose page is the given control; a control without a tab
            // changes nothing.
            for (CTabItem item : getItems()) {
                if (item.getControl() == control) {
                    setSelection(item);
                }
            }
        }

        /**
         * SWT's default check rejects widget subclasses from outside its own packages, so this
         * override is what lets EditorTabs be created.
         */
        @Override
        protected void checkSubclass() {
            // subclassing CTabFolder is intended here
        }
    }

    /** Opens the editor for a new index (indexName null) or for an existing one. */
    public static IndexEditor open(TraversableControl folder, TabItemHost item, Connection connection, String database,
                                   String collection, String indexName, boolean readOnly) {
        IndexEditor editor = new IndexEditor(folder, connection, database, collection, indexName, readOnly);
        // For indexName "a_1" the title is "Edit Index: a_1", or "Index: a_1" when the editor is
        // read-only.
        item.setText(indexName == null ? "Add Index" : (readOnly ? "Index: " : "Edit Index: ") + indexName);
        editor.initialize();
        return editor;
    }

    /** Restores an editor from saved tab state; the bag holds the parent and the connection. */
    IndexEditor(IndexTabFactory state, StateBag bag) {
        // A restored editor is never read-only, whatever the saved tab was.
        this((Composite) bag.get("parent"), (Connection) bag.get("connection"), (String) state.get("database"),
                (String) state.get("collection"), (String) state.get("indexName"), false);
        // Saved keys and options go into the Advanced tab first. They reach the Fields tab only
        // when both parse. Otherwise an error box names the bad part, and the definition stays as
        // the constructor left it.
        Object keys = state.get("keys");
        if (keys != null) {
            keyField.setText((String) keys);
            valueField.setText((String) state.get("options"));
            if (validateAdvancedFields()) {
                applyBasicMode();
            }
        }
    }

    private IndexEditor(Composite parent, Connection connection, String database, String collection, String indexName,
                        boolean readOnly) {
        super(parent, SWT.NONE);
        this.connection = connection;
        this.indexName = indexName;
        this.readOnly = readOnly;
        // Two columns: the name label and its text. The namespace bar and the tabs span both
        // columns, and the build button sits beside the status label.
        setLayout(new GridLayout(2, false));
        namespaceSelector = new NamespaceBar(this, database, collection);
        namespaceSelector.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        new Label(this, SWT.NONE).setText("Index name:");
        nameText = new Text(this, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        nameText.addFocusListener(new TopLevelFocusListener(this));
        // Keeping the name in the definition lets validateAdvancedFields fall back to it when the
        // options JSON has no name.
        nameText.addModifyListener(e -> collationReader.setName(nameText.getText().trim()));

        tabFolder = new EditorTabs(this);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        fieldsTab = addTab("Fields");
        optionsTab = addTab("Advanced (JSON)");
        geoTab = addTab("Geo / Text Options");
        buildFieldsTab();
        buildOptionsTab();
        buildGeoTab();
        // The Fields tab is shown first, so isBasicMode is true from the start.
        currentTab = fieldsTab;
        tabFolder.setActiveTab(fieldsTab);
        tabFolder.addSelectionListener(new TabSelectionListener(this));

        buildButton = new Button(this, SWT.PUSH);
        buildButton.setText(indexName == null ? "Create Index" : "Re-create Index");
        buildButton.addSelectionListener(new BuildIndexListener(this));
        statusLabel = new Label(this, SWT.WRAP);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // Only an existing index on a live connection is read from the server. If it is not found,
        // the definition stays empty, as for a new index.
        if (indexName != null && connection != null) {
            Document index = IndexCollationReader.findIndex(connection.getMongoClient(), database, collection, indexName);
            if (index != null) {
                collationReader.load(index);
            }
        }
        // Order matters: applyBasicMode shows the definition loaded above, then refreshPreview
        // writes the same definition into the Advanced tab.
        loadCatalog(database, collection);
        applyBasicMode();
        refreshPreview();
    }

    private Composite addTab(String title) {
        // Every page starts with a four-column grid; the Advanced and Geo / Text pages later
        // replace it with one and two columns.
        TabContentComposite page = new TabContentComposite(this, tabFolder, SWT.NONE);
        page.setLayout(new GridLayout(4, false));
        CTabItem item = new CTabItem(tabFolder, SWT.NONE);
        item.setText(title);
        item.setControl(page);
        return page;
    }

    private void loadCatalog(String database, String collection) {
        // Without a connection nothing is sampled, and the catalog stays empty.
        if (connection == null) {
            return;
        }
        // The query runs off the UI thread. Its up to 100 documents are handed back with
        // asyncExec, so the catalog is filled on the UI thread.
        new Thread(() -> {
            List<Document> sample = connection.getDatabase(database).getCollection(collection).find().limit(100)
                    .into(new ArrayList<>());
            getDisplay().asyncExec(() -> fieldCatalog.collect(sample));
        }, "IndexEditor field sample").start();
    }

    private static Button button(Composite parent, String text, SelectionListener listener) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.addSelectionListener(listener);
        return button;
    }

    private static Button check(Composite parent, String text) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        return button;
    }

    private static TableViewerColumn column(TableViewer viewer, String title, int width, ColumnLabelProvider labels,
                                            EditingSupport editing) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(labels);
        column.setEditingSupport(editing);
        return column;
    }

    private void buildFieldsTab() {
        indexViewer = new TableViewer(fieldsTab, SWT.BORDER | SWT.FULL_SELECTION);
        fieldTable = indexViewer.getTable();
        fieldTable.setHeaderVisible(true);
        // The table spans three columns and five rows. That leaves the fourth column for the four
        // buttons and the empty label that fills the fifth row.
        fieldTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 5));
        indexViewer.setContentProvider(ArrayContentProvider.getInstance());
        column(indexViewer, "Field", 250, new FieldNameLabelProvider(this), new NameEditingSupport(indexViewer));
        column(indexViewer, "Type", 150, new OrderLabelProvider(this),
                new IndexTypeEditingSupport(indexViewer, (field, type) -> {
                    collationReader.setKeyType((DocumentValue) field, type);
                    refreshPreview();
                }));
        // The viewer shows the reader's own field list, so adding to or removing from that list
        // needs only a refresh to appear.
        indexViewer.setInput(collationReader.getFields());
        fieldTable.addFocusListener(new IndexFocusListener(this));
        fieldTable.addListener(SWT.Selection, e -> updateControls());
        Menu fieldMenu = new Menu(fieldTable);
        fieldMenu.addMenuListener(new RemoveFieldMenuListener(this, fieldMenu));
        fieldTable.setMenu(fieldMenu);
        indexViewer.addDragSupport(DND.DROP_MOVE, new Transfer[] {TextTransfer.getInstance()}, new ShuffleDragSourceListener(this));
        indexViewer.addDropSupport(DND.DROP_MOVE, new Transfer[] {TextTransfer.getInstance()}, new ShuffleDropTarget(this, indexViewer));
        button(fieldsTab, "Add Field(s)...", new AddTextFieldsListener(this));
        button(fieldsTab, "Remove Field", new ResetSelectionListener(this));
        button(fieldsTab, "Move Up", new FirstFlagListener(this));
        button(fieldsTab, "Move Down", new SecondFlagListener(this));
        new Label(fieldsTab, SWT.NONE);

        uniqueCheckbox = check(fieldsTab, "Unique");
        // Unticking removes the option instead of storing false, so the options JSON lists only
        // the flags that are set.
        uniqueCheckbox.addListener(SWT.Selection, e -> setOption("unique", uniqueCheckbox.getSelection() ? true : null));
        uniqueCheckbox.addSelectionListener(new RebuildListener(this));
        sparseCheckbox = check(fieldsTab, "Sparse");
        sparseCheckbox.addListener(SWT.Selection, e -> setOption("sparse", sparseCheckbox.getSelection() ? true : null));
        sparseCheckbox.addSelectionListener(new ApplyIfValidListener(this));
        ttlCheckbox = check(fieldsTab, "TTL (seconds):");
        ttlText = new Text(fieldsTab, SWT.BORDER);
        ttlText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The TTL text accepts input only while its box is ticked; validateBasicFields reads its
        // value.
        ttlCheckbox.addListener(SWT.Selection, e -> ttlText.setEnabled(ttlCheckbox.getSelection()));
        partialCheckbox = check(fieldsTab, "Partial filter:");
        partialCheckbox.addSelectionListener(new SparseOptionListener(this));
        partialExpressionText = new Text(fieldsTab, SWT.BORDER);
        partialExpressionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        new Label(fieldsTab, SWT.NONE).setText("Collation (JSON):");
        collationText = new Text(fieldsTab, SWT.BORDER);
        collationText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

        new Label(fieldsTab, SWT.NONE).setText("Text weights:");
        weightViewer = new TableViewer(fieldsTab, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        multiFieldTable = weightViewer.getTable();
        multiFieldTable.setHeaderVisible(true);
        multiFieldTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 2));
        weightViewer.setContentProvider(ArrayContentProvider.getInstance());
        // The Field column has no editing support, so only weights can be edited here.
        column(weightViewer, "Field", 250, new DocumentNameLabelProvider(this), null);
        column(weightViewer, "Weight", 100, new ValueLabelProvider(this), new NumericEditingSupport(weightViewer));
        weightViewer.setInput(collationReader.getWeights());
        multiFieldTable.addFocusListener(new RefreshFocusListener(this));
        Menu weightMenu = new Menu(multiFieldTable);
        weightMenu.addMenuListener(new RemoveMultiMenuListener(this, weightMenu));
        multiFieldTable.setMenu(weightMenu);
        button(fieldsTab, "Add Weighted Field(s)...", new AddAllTextListener(this));
    }

    private void buildOptionsTab() {
        // Replaces the page's four-column grid with one column, so the two JSON texts fill the
        // width.
        optionsTab.setLayout(new GridLayout(1, false));
        new Label(optionsTab, SWT.NONE).setText("Keys:");
        keyField = new Text(optionsTab, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        keyField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        new Label(optionsTab, SWT.NONE).setText("Options:");
        valueField = new Text(optionsTab, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        valueField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        button(optionsTab, "Validate JSON", new JsonValidateListener(this));
    }

    private void buildGeoTab() {
        geoTab.setLayout(new GridLayout(2, false));
        new Label(geoTab, SWT.NONE).setText("Text default language:");
        typeCombo = combo(geoTab, LANGUAGES, new IndexTypeListener(this));
        new Label(geoTab, SWT.NONE).setText("2dsphere index version:");
        firstFlagCombo = combo(geoTab, VERSIONS, new PrimaryModeListener(this));
        new Label(geoTab, SWT.NONE).setText("Text index version:");
        secondFlagCombo = combo(geoTab, VERSIONS, new SecondaryModeListener(this));
        bitsText = geoText("2d bits (1-32):");
        minText = geoText("2d min:");
        maxText = geoText("2d max:");
    }

    private static Combo combo(Composite parent, String[] items, SelectionListener listener) {
        Combo combo = new Combo(parent, SWT.READ_ONLY);
        combo.setItems(items);
        // Each combo starts on its first entry, "None" or "Default".
        combo.select(0);
        combo.addSelectionListener(listener);
        return combo;
    }

    private Text geoText(String label) {
        new Label(geoTab, SWT.NONE).setText(label);
        Text text = new Text(geoTab, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The listener reads all three fields when it fires, so a change to any one of them stores
        // the current text of all three.
        text.addModifyListener(e -> collationReader.setGeoOptions(bitsText.getText(), minText.getText(), maxText.getText()));
        return text;
    }

    private void setOption(String option, Object value) {
        // A null value removes the option, so an unset option never appears as null in the JSON.
        if (value == null) {
            collationReader.getOptions().remove(option);
        } else {
            collationReader.getOptions().put(option, value);
        }
    }

    public Connection getConnection() {
        return connection;
    }

    boolean isBasicMode() {
        return currentTab == fieldsTab;
    }

    boolean isAdvancedMode() {
        return currentTab == optionsTab;
    }

    /** Shows the index definition in the widgets of the Fields tab. */
    void applyBasicMode() {
        Document options = collationReader.getOptions();
        nameText.setText(collationReader.getName() == null ? "" : collationReader.getName());
        // getBoolean with a default of false treats a missing flag as unticked.
        uniqueCheckbox.setSelection(options.getBoolean("unique", false));
        sparseCheckbox.setSelection(options.getBoolean("sparse", false));
        Object ttl = options.get("expireAfterSeconds");
        // The TTL box is ticked and its text enabled exactly when the option exists; the partial
        // filter below works the same way.
        ttlCheckbox.setSelection(ttl != null);
        ttlText.setEnabled(ttl != null);
        ttlText.setText(ttl == null ? "" : String.valueOf(ttl));
        Document partial = options.get("partialFilterExpression", Document.class);
        partialCheckbox.setSelection(partial != null);
        partialExpressionText.setEnabled(partial != null);
        partialExpressionText.setText(partial == null ? "" : partial.toJson());
        Document collation = options.get("collation", Document.class);
        collationText.setText(collation == null ? "" : collation.toJson());
        refreshFields();
        updateControls();
    }

    /** Takes the Fields tab into the index definition; tells the user what is wrong otherwise. */
    boolean validateBasicFields() {
        // Checks run in order and stop at the first failure, and options set by earlier steps stay
        // set. For example, a TTL of " 3600 " becomes 3600L, while "1.5" fails.
        if (collationReader.getFields().isEmpty()) {
            return fail("Please add at least one field to the index.", fieldTable);
        }
        if (ttlCheckbox.getSelection()) {
            try {
                setOption("expireAfterSeconds", Long.parseLong(ttlText.getText().trim()));
            } catch (NumberFormatException e) {
                return fail("Please enter the TTL as a whole number of seconds.", ttlText);
            }
        } else {
            // An unticked box removes the option even when the text still holds a number.
            setOption("expireAfterSeconds", null);
        }
        try {
            setOption("partialFilterExpression", partialCheckbox.getSelection()
                    ? Document.parse(partialExpressionText.getText()) : null);
        } catch (RuntimeException e) {
            return fail("The partial filter expression is no valid JSON: " + e.getMessage(), partialExpressionText);
        }
        try {
            String collation = collationText.getText().trim();
            // An empty collation text removes the option; any other text must parse as a JSON
            // document.
            setOption("collation", collation.isEmpty() ? null : Document.parse(collation));
        } catch (RuntimeException e) {
            return fail("The collation is no valid JSON: " + e.getMessage(), collationText);
        }
        return true;
    }

    /**
     * Returns false so callers can return its result directly, and moves the focus to the control
     * that needs correcting.
     */
    private boolean fail(String message, Control focus) {
        MessageDialog.openError(getShell(), "Invalid Input", message);
        focus.setFocus();
        return false;
    }

    /** Reads the keys and options JSON of the Advanced tab, or null for the text that does not parse. */
    Pair<String, String> validateJson() {
        // Each side is null when its text does not parse, so the caller can tell which of the two
        // to report.
        return new Pair<>(parses(keyField.getText()) ? keyField.getText() : null,
                parses(valueField.getText()) ? valueField.getText() : null);
    }

    private static boolean parses(String json) {
        try {
            Document.parse(json);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Takes the Advanced tab's JSON into the index definition. */
    boolean validateAdvancedFields() {
        Pair<String, String> json = validateJson();
        if (json.getFirst() == null) {
            return fail("The keys are no valid JSON.", keyField);
        }
        if (json.getSecond() == null) {
            return fail("The options are no valid JSON.", valueField);
        }
        // The options document becomes the whole index document with the keys added. For example,
        // keys {"a": 1} and options {"unique": true} give {"unique": true, "key": {"a": 1},
        // "name": ...}.
        Document index = Document.parse(json.getSecond());
        index.put("key", Document.parse(json.getFirst()));
        // A name in the options JSON wins; without one, the current name is kept.
        if (!index.containsKey("name")) {
            index.put("name", collationReader.getName());
        }
        collationReader.load(index);
        return true;
    }

    /** Writes the index definition into the Advanced tab. */
    void refreshPreview() {
        keyField.setText(collationReader.toKeys().toJson(JSON));
        valueField.setText(collationReader.toOptionsDocument().toJson(JSON));
    }

    void loadGeoOptions() {
        Document options = collationReader.getOptions();
        String language = options.getString("default_language");
        // A missing or unknown language leaves "None" selected.
        typeCombo.select(0);
        for (int i = 1; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equalsIgnoreCase(language)) {
                typeCombo.select(i);
            }
        }
        firstFlagCombo.select(versionIndex(options.get("2dsphereIndexVersion")));
        secondFlagCombo.select(versionIndex(options.get("textIndexVersion")));
        String bits = collationReader.getBits();
        String min = collationReader.getMin();
        String max = collationReader.getMax();
        bitsText.setText(bits == null ? "" : bits);
        minText.setText(min == null ? "" : min);
        maxText.setText(max == null ? "" : max);
    }

    private static int versionIndex(Object version) {
        // Maps a version number to its combo index, capped at the last entry: 2 gives index 2
        // ("2") and 5 gives 3. A value that is not a number gives 0, "Default".
        return version instanceof Number ? Math.min(3, ((Number) version).intValue()) : 0;
    }

    void refreshFields() {
        indexViewer.refresh();
        weightViewer.refresh();
    }

    void updateControls() {
        // Building needs at least one key field and an editor that is not read-only.
        buildButton.setEnabled(!readOnly && !collationReader.getFields().isEmpty());
    }

    void addIndexKey(String path, String type) {
        // A path already in the index is not added again, but the views are refreshed either way.
        if (!collationReader.containsField(path)) {
            collationReader.addField(path, type);
        }
        refreshFields();
        updateControls();
        refreshPreview();
    }

    void removeSelectedField() {
        // The row index equals the position in the field list, because the viewer shows that list
        // in its own order with no sorter.
        int index = fieldTable.getSelectionIndex();
        if (index >= 0) {
            collationReader.getFields().remove(index);
            refreshFields();
            updateControls();
            refreshPreview();
        }
    }

    void removeSelectedMultiFields() {
        // Several weights can go at once, since the weight table allows multiple selection.
        for (Object weight : weightViewer.getStructuredSelection().toList()) {
            collationReader.removeWeight((DocumentValue) weight);
        }
        refreshFields();
        refreshPreview();
    }

    boolean confirmRecreate() {
        return MessageDialog.openConfirm(getShell(), "Re-create Index", "The index '" + indexName
                + "' will be dropped and created again with the new definition. Continue?");
    }

    void setBuildEnabled(boolean enabled) {
        // A read-only editor never enables the button, whatever the caller passes.
        buildButton.setEnabled(enabled && !readOnly);
    }

    /** Fixes the definition for the build: it goes to the server as it is now. */
    void beginBuild() {
        // Outside the Advanced tab its JSON is rewritten from the definition, so that tab matches
        // what is being built.
        if (isBasicMode()) {
            refreshPreview();
        }
        // The tabs and the name stay locked during the build; showError unlocks them again.
        tabFolder.setEnabled(false);
        nameText.setEnabled(false);
    }

    void appendStatus(String message) {
        // Posting to the UI thread lets build code on other threads report progress. The label is
        // checked because the tab may close before the update runs, and each message replaces the
        // previous one.
        getDisplay().asyncExec(() -> {
            if (!statusLabel.isDisposed()) {
                statusLabel.setText(message);
                layout(true);
            }
        });
    }

    void showError(Throwable error) {
        getDisplay().asyncExec(() -> {
            // The editor may be disposed by the time this runs; in that case the error is dropped.
            if (isDisposed()) {
                return;
            }
            statusLabel.setText("Building the index failed.");
            tabFolder.setEnabled(true);
            nameText.setEnabled(true);
            setBuildEnabled(true);
            MessageDialog.openError(getShell(), "Build Index", String.valueOf(error.getMessage()));
        });
    }

    @Override
    public PersistedState getState() {
        // Keys and options are stored as compact JSON, and the restoring constructor loads them
        // back through the Advanced tab.
        IndexTabFactory state = new IndexTabFactory();
        state.put("database", namespaceSelector.getDatabaseName());
        state.put("collection", namespaceSelector.getCollectionName());
        state.put("indexName", indexName);
        state.put("keys", collationReader.toKeys().toJson());
        state.put("options", collationReader.toOptionsDocument().toJson());
        return state;
    }
}
