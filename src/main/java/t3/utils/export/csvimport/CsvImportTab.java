/*
 * Builds an SWT tab that imports CSV data from the clipboard or a file into a database collection
 * chosen on a target panel. The source options page edits a shared CsvOptions object, and each
 * edit marks the tab dirty and calls refreshPreview. refreshPreview reopens the CsvReader, fills
 * the raw preview table, derives field names and per-column flag and type arrays, rebuilds the
 * field mapping table and fills the document preview grid. Tabs are made through the static create
 * methods or restored from an ImportState; each constructor keeps the initializing flag set while
 * it prefills controls. buildState writes the keys that the restore helpers read back.
 */
package t3.utils.export.csvimport;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TabManager;
import t3.task.CreatedTask;
import t3.f.task.TaskAction;
import t3.f.task.TaskBuilder;
import t3.f.task.TaskDialog;
import t3.f.task.TaskDialogs;
import t3.f.task.TaskToolbar;
import t3.f.task.TaskType;
import t3.f.task.UnsavedChangesDialog;
import mongo.utils.CloseAware;
import mongo.utils.Platform;
import app.utils.connman.Connection;
import t3.utils.export.ClipboardSource;
import t3.utils.export.ColumnType;
import t3.utils.export.ExportInsertionMethod;
import t3.utils.export.FileSource;
import t3.utils.export.ImportSource;
import t3.utils.export.config.ImportConfig;
import t3.utils.export.config.ImportTarget;
import t3.utils.export.csv.ColumnTypes;
import t3.utils.export.csv.CsvReader;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.CsvDelimiter;
import t3.utils.export.preview.PreviewGrid;
import t3.utils.format.NodeLookup;
import app.utils.gui.CsvFileChooser;
import t3.utils.gui.ExitAware;
import t3.utils.gui.LayoutFactory;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.state.PersistedState;
import t3.utils.state.Persistable;
import t3.utils.state.StateBag;
import t3.utils.tables.FieldColumn;
import t3.utils.tables.FieldMappingTable;
import t3.utils.tables.FieldMappingViewer;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.ui.LayoutComposite;
import t3.utils.tabs.TabFolder;
import t3.utils.tabs.WidgetFactory;
import t3.utils.ui.tabs.BaseTab;
import t3.utils.ui.tabs.TabItemHost;

/**
 * Acts as its own task action, persistable state holder and close/exit guard. execute marks the
 * tab dirty, saveState returns buildState, and canClose and confirmExit both ask about unsaved
 * changes.
 */
public final class CsvImportTab extends BaseTab
                                implements TaskAction,
                                           Persistable,
                                           CloseAware,
                                           ExitAware {

    /**
     * Display.getCurrent is only non-null on an SWT user-interface thread, so an instance must be
     * constructed on that thread or this initializer throws.
     */
    final Color backgroundColor= Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
    /**
     * Row limit used for the raw preview table, for type inference and for type match counts, and
     * passed as the first argument of readSample for the document preview.
     */
    private static final int PREVIEW_ROW_COUNT= 100;
    /**
     * Passed as the second argument of readSample when the document preview grid is filled.
     */
    private static final int SAMPLE_ROW_COUNT= 64;
    /**
     * Cap on the columns created in the raw preview table; setPreviewTitle mentions the limit when
     * there are more headers. The title text spells out 50 itself, so keep the two in step.
     */
    private static final int MAX_PREVIEW_COLUMNS= 50;
    /**
     * flag to store whether any unsaved changes exist or not
     */
    private boolean unsavedChanges;
    /**
     * Replaced by attachTabItem whenever the tab is moved to another host; markDirty and the task
     * result handler write the tab title through it.
     */
    private TabItemHost tabItem;

    /**
     * Control elements
     */

    private TaskDialog taskDialog;

    /**
     * Settings
     */
    ExportInsertionMethod insertionMode;
    /**
     * Single options object shared by every control listener and passed to each new CsvReader.
     * loadFieldNames installs its own list as fieldNames, and restoreSourceAndOptions replaces the
     * whole object.
     */
    CsvOptions csvOptions;
    /**
     * Current source. Null if not defined
     */
    private CsvReader csvReader;
    /**
     * Assigned by setSource only when a reader could be opened for it, and set to null otherwise.
     * collectValidationErrors reports a null source as an error.
     */
    private ImportSource importSource;

    /**
     * Radio pair that is always set together by useClipboard and useCsvFile, so exactly one of
     * them shows as selected after either call.
     */
    Button useFileButton;
    Button useClipboardButton;
    private CsvFileChooser csvFileChooser;
    /**
     * Holds the descriptions of six delimiters followed by an entry named "Other".
     * applySourceToControls and collectValidationErrors find that entry by its text.
     */
    Combo delimiterCombo;
    Text otherDelimiterText;
    private Text textQualifierText;
    private Spinner skipLinesSpinner;
    private Button headerButton;

    /**
     * Shown only while a source could be opened. loadPreview replaces its layout with a
     * TableColumnLayout sized to the current header columns.
     */
    private Composite previewComposite;
    private Label previewLabel;
    private TableViewer previewTableViewer;

    /**
     * Combos and checkboxes on the target page; their selection listeners are separate classes
     * that receive this tab. All of them are enabled or disabled together by enableOptions and
     * disableOptions.
     */
    Combo insertionModeCombo;
    Combo emptyFieldsCombo;
    Combo trimCombo;
    Button escapeControlButton;

    Button noStructureButton;
    Button noArraysButton;

    /**
     * destination
     */
    TargetPanel targetPanel;

    private Label importInfoLabel;
    /**
     * After loadFieldNames this is the same list object as csvOptions.fieldNames. inferColumnTypes
     * and countTypeMatches use its size as the column count.
     */
    List fieldNames;
    /**
     * Holds a (header name, column index) pair for each non-empty header. Mapping table row i
     * corresponds to the column index in entry i, which is how the setters below translate row
     * arrays into column arrays.
     */
    private ArrayList<Pair> includedFields;
    /**
     * Inner composite that holds only the mapping table, so setSource can hide the table while the
     * info label above it stays.
     */
    private Composite mappingComposite;
    /**
     * Disposed and recreated on every rebuild. It is null when createMappingTable rejects arrays
     * of unequal length.
     */
    private FieldMappingTable fieldMappingTable;
    private PreviewGrid previewGrid;
    /**
     * Starts true, so refreshPreview returns at once and markDirty does not flag changes until a
     * constructor clears it after prefilling the controls.
     */
    private boolean initializing= true;

    private static final String TAB_KEY= "CSVImportTab";

    /**
     * Base constructor shared by all the others. The move listener keeps the task dialog's parent
     * shell and the tabItem field pointing at the current host after the tab is moved.
     */
    private CsvImportTab(Composite parent, TabItemHost tabItem) {
        super(parent, SWT.NONE, null);
        this.tabItem= tabItem;
        this.tabItem.addMoveListener((owner, host) -> attachTabItem(host));
    }

    /**
     * Sets the default title only after construction, then calls initialize once the object is
     * fully built.
     */
    public static CsvImportTab create(Composite parent, TabItemHost tabItem, String name, Connection connection,
                                      String db, String col) {
        CsvImportTab ret= new CsvImportTab(parent, tabItem, name, connection, db, col);
        tabItem.setText("CSV Import");
        ret.initialize();
        return ret;
    }
    /**
     * Order matters here. insertionMode and csvOptions must exist before initLayout, because the
     * target controls read them while they are built. The target is prefilled next, the dirty flag
     * is reset, and listeners are added only after prefilling. Only then are changes tracked and
     * the first real preview loaded.
     */
    private CsvImportTab(Composite parent, TabItemHost tabItem, String name, Connection connection, String db,
                         String col) {
        this(parent, tabItem);
        // The insertion mode combo selects this mode's description during initLayout, so a null
        // mode here would fail there.
        insertionMode= ExportInsertionMethod.OVERWRITE_EXISTING;
        csvOptions= new CsvOptions();
        initLayout(name);
        // A null connection, as passed by the restore constructor, leaves the target panel's
        // connection unset.
        if (connection != null) {
            targetPanel.setConnectionName(connection.getName());
            setActiveConnection(targetPanel.getConnection());
        }

        // Database and collection are applied only when they are non-empty, so null or "" keeps
        // the panel's defaults.
        if (!(db == null || db.isEmpty())) {
            targetPanel.setDatabase(db);
        }
        if (!(col == null || col.isEmpty())) {
            targetPanel.setCollection(col);
        }

        /*
         * Mark this tab as saved here, since all modifications above only prefill a fresh tab.
         */
        unsavedChanges= false;
        // Added after the prefill, so the setters above do not trigger the change listener and
        // mark a fresh tab dirty.
        addTargetListeners();
        initializing= false;
        // This is the first call that actually loads, because initializing has just been cleared.
        refreshPreview();
    }

    /**
     * Builds a tab from a saved import configuration and calls initialize after construction; the
     * title is not set here.
     */
    public static CsvImportTab create(Composite parent, TabItemHost tabItem, String name, ImportConfig bundle) {
        CsvImportTab ret= new CsvImportTab(parent, tabItem, name, bundle);
        ret.initialize();
        return ret;
    }

    /**
     * Same sequence as the fresh-tab constructor, but source, insertion mode and options come from
     * the config. importSource is set before initLayout, so its final setSource call opens that
     * source.
     */
    private CsvImportTab(Composite parent, TabItemHost tabItem, String name, ImportConfig bundle) {
        this(parent, tabItem);
        importSource= bundle.getSource();
        insertionMode= bundle.getTarget().getInsertionMode();
        csvOptions= bundle.getCsvOptions();
        initLayout(name);
        // The connection is looked up by the name stored in the config and then made the tab's
        // active connection.
        targetPanel.setConnectionName(bundle.getTarget().getConnectionName());
        setActiveConnection(targetPanel.getConnection());

        targetPanel.setDatabase(bundle.getTarget().getDatabase());
        targetPanel.setCollection(bundle.getTarget().getCollection());

        /*
         * Mark this tab as saved here, since all modifications above only prefill a fresh tab.
         */
        unsavedChanges= false;
        addTargetListeners();
        initializing= false;
        refreshPreview();
    }

    /**
     * Restores a tab from saved state. It runs the fresh-tab constructor with no connection, then
     * sets initializing again so that control updates neither flag changes nor refresh. It then
     * binds a task built from the controls as they are before the saved values are applied,
     * restores options, text fields and the dirty flag, and restores the connection. The preview
     * refresh is queued with runLater.
     */
    private CsvImportTab(ImportState state, StateBag bag) {
        this((Composite)bag.get("parent"), (TabItemHost)bag.get("tabItem"),
                (String)state.get("taskName"),
                null,
                (String)state.get("targetDatabase"),
                (String)state.get("targetCollection")
             );
        // Suppress change listeners while transferring state to controls.
        initializing= true;
        // The bound task is built from the controls before the saved values are applied below.
        TabManager.getInstance().bindTab(this, createTask(taskDialog.getTaskName(), false));
        applyInitialState();

        // sub-state
        restoreSourceAndOptions(state);
        // Runs after restoreSourceAndOptions, so useClipboard or useCsvFile opens the reader with
        // the restored options. Their refresh calls return early while initializing is true.
        restoreTextFields(state);
        // Restored last among the state helpers, so the saved flag replaces anything set while the
        // controls were filled.
        restoreUnsaved(state);
        // The tab takes its task's name, or the name a new CSV import tab gets.
        String taskName= taskDialog.getTaskName();
        // For a task named "Sales" with unsaved changes the title becomes "Sales*"; with no task
        // name and no changes it is "CSV Import".
        tabItem.setText((taskName == null || taskName.isEmpty() ? "CSV Import" : taskName) + (unsavedChanges ? "*" : ""));

        initializing= false;
        // The callback sets initializing around setConnection, so the target change listener still
        // updates the active connection but does not mark the restored tab dirty.
        restoreConnection(state, (Connection con) -> {
            initializing= true;
            targetPanel.setConnection(con);
            initializing= false;
        });
        runLater(this::refreshPreview);
    }

    /**
     * Registers a change listener on the target panel and clears it again when this tab is disposed.
     */
    private void addTargetListeners() {
        // Every target edit updates the active connection and marks the tab dirty; during prefill
        // markDirty only fires a state change.
        targetPanel.setChangeListener(() -> {
            setActiveConnection(targetPanel.getConnection());
            markDirty();
        });

        // On dispose the listener is swapped for a no-op, so later target panel events do not call
        // back into the disposed tab.
        addDisposeListener(event -> {
            targetPanel.setChangeListener(() -> {});
        });
    }

    /**
     * Marks this tab as modified.
     */
    @Override
    public void execute() {
        // Running this task action only flags the tab as changed.
        markDirty();
    }

    /**
     * Marks this tab as having unsaved changes and adds an asterisk to the tab title. Does nothing while
     * initializing.
     */
    final void markDirty() {
        // The asterisk is appended only on the first transition to dirty, so repeated edits add a
        // single "*". fireStateChanged runs on every call, including while initializing.
        if (!unsavedChanges && !initializing) {
            unsavedChanges= true;
            // add asterisk to tab title
            String title= tabItem.getText();
            tabItem.setText(title + "*");
        }
        fireStateChanged();
    }

    /**
     * Called by the move listener; the task dialog must open on the new host's shell after a move.
     */
    private void attachTabItem(TabItemHost tabItem) {
        taskDialog.setParentShell(tabItem.getParent().getShell());
        this.tabItem= tabItem;
    }

    /**
     * Builds the toolbar, then the two option pages, then pushes the current importSource and
     * csvOptions into the controls. This must run after csvOptions and insertionMode are set and
     * before targetPanel is used by any constructor.
     */
    private void initLayout(String name) {
        setLayout(GridLayoutBuilder.create().margins(5, -1).build());
        setLayoutData(GridDataBuilder.create().grab(true, true).build());

        // The task dialog is wired to this tab. Validation comes from collectValidationErrors and
        // the task from createTask. The result handler renames the tab, clears the dirty flag and
        // rebinds the task. The start handler asks for confirmation and then runs an import of the
        // current configuration. setCancelled receives a supplier that reads the current
        // unsavedChanges flag.
        taskDialog= new TaskBuilder().setName(name).setDescription("CSV Import Tab")
                                     .setStartAndStoppable(this::collectValidationErrors).setShell(getShell())
                                     .setAction((BiFunction<String, Boolean, CreatedTask>) this::createTask)
                                     .setOnResult((CreatedTask task) -> {
                                         // The result may arrive after the tab item is gone, so
                                         // the title is only set while the item still exists.
                                         if (!tabItem.isDisposed())
                                             tabItem.setText(task.getName());
                                         unsavedChanges= false;
                                         TabManager.getInstance().bindTab(this, task);
                                         fireStateChanged();
                                     }).setOnStart(() -> {
                                         // If the user declines the confirmation, the import is
                                         // not started.
                                         if (!TaskDialogs.confirmImport(getShell(), 1, TaskType.JOB_EXECUTION))
                                             return;
                                         // The config is built when the import starts, so it
                                         // reflects the controls at that moment rather than when
                                         // the task was saved.
                                         AppWindow.getInstance().runExportBundle(buildImportConfig());
                                     }).setCancelled(() -> unsavedChanges).build();
        // Created before the tab folder, so it precedes the folder among this composite's
        // children.
        new TaskToolbar(this, SWT.NONE, taskDialog);

        TabFolder tabFolder= new TabFolder(this, true);
        tabFolder.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        tabFolder.addTab("Source options", createSourceOptions(tabFolder));
        // The target page's item is kept for the folder's selection listener.
        CTabItem targetItem= tabFolder.addTab("Target options", createTargetOptions(tabFolder));

        tabFolder.addSelectionListener(new TabSelectionListener(this, tabFolder, targetItem));

        // Both pages must exist first, because applySourceToControls and setSource touch widgets
        // on both. Passing false skips the refresh, which would return early anyway while
        // initializing.
        applySourceToControls();
        setSource(importSource, false);
    }

    /**
     * @return a new task with the given id from this panel's current state
     */
    private CreatedTask createTask(String taskId, boolean setTaskId) {
        // Wraps a fresh ImportConfig snapshot of target, source and options under the given id.
        ImportConfig bundle= buildImportConfig();
        return new CreatedTask(taskId, bundle);
    }

    /**
     * A missing connection becomes a null connection name in the target; database, collection and
     * mode are taken as they are.
     */
    private ImportConfig buildImportConfig() {
        return new ImportConfig(
                new ImportTarget(
                        targetPanel.getConnection() == null ? null : targetPanel.getConnection().getName(),
                                targetPanel.getDatabase(), targetPanel.getCollection(), insertionMode),
                importSource, csvOptions);
    }

    /**
     * The left column holds the source chooser and the right column holds the raw preview table.
     */
    private Composite createSourceOptions(Composite parent) {
        Composite container= new Composite(parent, SWT.NONE);
        int margin= AsyncUtils.scaleX(3);
        container.setLayout(GridLayoutBuilder.create().margins(margin, margin).build());
        container.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        Composite left= new Composite(container, SWT.NONE);
        left.setLayout(GridLayoutBuilder.create().build());
        left.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        Composite right= new Composite(container, SWT.NONE);
        right.setLayout(GridLayoutBuilder.create().build());
        right.setLayoutData(GridDataBuilder.create().span(6, 1).grab(true, true).build());

        Composite sourceLayout= new Composite(left, SWT.NONE);
        sourceLayout.setLayout(GridLayoutBuilder.create().columns(2).equalWidth(true).build());
        sourceLayout.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        createSourceChooser(sourceLayout);
        createPreviewPanel(right);
        return container;
    }

    /**
     * Switches the source to the clipboard
     */
    final void useClipboard() {
        // select the clipboard radio button and hide the file chooser
        useFileButton.setSelection(false);
        useClipboardButton.setSelection(true);
        AsyncUtils.setVisible(csvFileChooser, false);
        csvOptions.fieldNames= null;
        setSource(ClipboardSource.forDisplay(getDisplay()));
    }

    /**
     * restoreTextFields passes false to keep the restored renamed field names; the radio listener
     * decides the flag for user clicks.
     */
    final void useCsvFile(boolean removeFieldNames) {
        useFileButton.setSelection(true);
        useClipboardButton.setSelection(false);
        AsyncUtils.setVisible(csvFileChooser, true);
        if (removeFieldNames) {
            csvOptions.fieldNames= null;
        }
        setSource(FileSource.fromString(csvFileChooser.getValue()));
    }

    private void setSource(ImportSource source) {
        setSource(source, true);
    }

    /**
     * If the reader opens, preview and mapping are shown, the target options are enabled and the
     * source is recorded. Otherwise all three are hidden or disabled and importSource becomes
     * null. When openReader succeeds, csvReader is already the new reader when refreshPreview
     * runs, which is why the refresh can come before the visibility changes.
     */
    private void setSource(ImportSource source, boolean doRefresh) {
        if (source != null && openReader(source)) {
            // rebuild mapping
            if (doRefresh) {
                refreshPreview();
            }
            AsyncUtils.setVisible(previewComposite, true);
            enableOptions();
            AsyncUtils.setVisible(mappingComposite, true);
            importSource= source;
        } else {
            // reset mapping
            if (doRefresh) {
                refreshPreview();
            }
            AsyncUtils.setVisible(previewComposite, false);
            disableOptions();
            AsyncUtils.setVisible(mappingComposite, false);
            importSource= null;
        }
    }

    private void createSourceChooser(Composite container) {
        // Construct source section 1, where the user chooses the source
        Composite sourceHeader= new Composite(container, SWT.NONE);
        sourceHeader.setLayout(GridLayoutBuilder.createCompact().margins(0, 0).margins(5, 0, 5, 5).columns(4)
                .equalWidth(false).build());
        sourceHeader.setLayoutData(
                GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());

        useClipboardButton= new Button(sourceHeader, SWT.RADIO);
        useClipboardButton.setLayoutData(GridDataBuilder.create().span(3, 1).build());
        useClipboardButton.setText("Import from Clipboard");

        // vertical separator line
        new Label(sourceHeader, SWT.SEPARATOR | SWT.VERTICAL)
                .setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.FILL).span(1, 12).build());

        useFileButton= new Button(sourceHeader, SWT.RADIO);
        useFileButton.setLayoutData(GridDataBuilder.create().span(3, 1).build());
        useFileButton.setText("Import from CSV File");

        // Path changes from the chooser clear stored field names, except while initializing, so a
        // restored path keeps its saved names. The path is trimmed, and a blank path gives a null
        // source, which hides the preview and disables the options.
        csvFileChooser= new CsvFileChooser(sourceHeader, (String filePath) -> {
            if (!initializing)
                csvOptions.fieldNames= null;
            String truncatedPath= filePath.trim();
            setSource(StringUtils.isNotBlank(truncatedPath) ? FileSource.fromString(truncatedPath) : null);
            fireStateChanged();
        }, this::chooseFile);
        csvFileChooser.setLayoutData(GridDataBuilder.create().span(2, 1).grab(true, false).build());
        // Hidden until the file radio button is chosen; useCsvFile and applySourceToControls show
        // it.
        AsyncUtils.setVisible(csvFileChooser, false);

        // add listeners to radio buttons
        useClipboardButton.addSelectionListener(new ClipboardButtonListener(this));
        useFileButton.addSelectionListener(new FileButtonListener(this));

        // Construct source section 2, where the user chooses delimiter and qualifier
        Composite sourceDetails= new Composite(container, SWT.NONE);
        sourceDetails.setLayout(GridLayoutBuilder.createCompact().columns(4).equalWidth(false).build());
        sourceDetails.setLayoutData(
                GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());

        Label delimiterLabel= new Label(sourceDetails, SWT.NONE);
        delimiterLabel.setText("Delimiter:");
        Composite delimiterContainer= new Composite(sourceDetails, SWT.NONE);
        delimiterContainer.setLayout(LayoutFactory.columnLayout(3));
        delimiterContainer.setLayoutData(GridDataBuilder.create().span(3, 1).build());
        // The six delimiters are added in this order and "Other" is added last, so "Other" is
        // always the seventh entry.
        delimiterCombo= (Combo)WidgetFactory.COMBO.createWidget(delimiterContainer);
        CsvDelimiter[] delimiters=
                new CsvDelimiter[] { CsvDelimiter.COMMA, CsvDelimiter.SEMICOLON, CsvDelimiter.TAB, CsvDelimiter.SPACE, CsvDelimiter.DOT,
                        CsvDelimiter.AMPERSAND };
        for (CsvDelimiter delimiter : delimiters) {
            delimiterCombo.add(delimiter.getDescription());
        }
        delimiterCombo.add("Other");
        delimiterCombo.addSelectionListener(new DelimiterComboListener(this));
        registerWidget(delimiterCombo, "delimitersCombo");
        Label otherDelimiterLabel= new Label(delimiterContainer, SWT.NONE);
        otherDelimiterLabel.setText("Other:");
        otherDelimiterText= (Text)WidgetFactory.TEXT.createWidget(delimiterContainer);
        otherDelimiterText.setLayoutData(GridDataBuilder.create().hint(30, -1).build());
        // A delimiter is one character, so the field accepts at most one.
        otherDelimiterText.setTextLimit(1);
        // A non-empty entry becomes the delimiter and refreshes the preview. Clearing the field
        // keeps the previous delimiter. Either way the tab is marked dirty.
        otherDelimiterText.addModifyListener(event -> {
            Text txt= (Text)event.widget;
            if (!txt.getText().isEmpty()) {
                csvOptions.delimiter= txt.getText().charAt(0);
                refreshPreview();
            }
            markDirty();
        });

        // text qualifier

        Label textQualifierLabel= new Label(sourceDetails, SWT.NONE);
        textQualifierLabel.setText("Text qualifier:");
        textQualifierText= (Text)WidgetFactory.TEXT.createWidget(sourceDetails);
        textQualifierText.setLayoutData(
                GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
        // An empty field resets the qualifier to the double quote without a refresh. Otherwise the
        // preview refreshes only when the first character differs from the current qualifier:
        // typing ' over " refreshes, and retyping " does not.
        textQualifierText.addModifyListener(event -> {
            if (textQualifierText.getText().length() == 0) {
                csvOptions.textQualifier= 0x22; // "
            } else {
                char newQualifier= textQualifierText.getText().charAt(0);
                if (newQualifier != csvOptions.textQualifier) {
                    csvOptions.textQualifier= newQualifier;
                    refreshPreview();
                }
            }
            markDirty();
        });
        // hint
        AsyncUtils
                .createHintLabel(sourceDetails,
                        "All symbols between the text qualifiers will be parsed as one field.", 200)
                .setEnabled(true);

        // skip first n lines

        Label skipLinesLabel= new Label(sourceDetails, SWT.NONE);
        skipLinesLabel.setText("Skip first <n> lines :");
        skipLinesSpinner= new Spinner(sourceDetails, SWT.BORDER);
        // The number of skipped lines is limited to the range 0 to 1000.
        skipLinesSpinner.setMinimum(0);
        skipLinesSpinner.setMaximum(1000);
        skipLinesSpinner.setIncrement(1);
        skipLinesSpinner.setPageIncrement(10);
        // Typed text is parsed and clamped to the spinner range before it is stored. Text that is
        // not a number becomes 0, and "1500" becomes 1000; in both cases the spinner is reset to
        // the stored value. Every change marks the tab dirty and refreshes the preview.
        skipLinesSpinner.addModifyListener(event -> {
            int n;
            try {
                n= Integer.parseInt(skipLinesSpinner.getText());
            } catch (NumberFormatException e) {
                n= 0;
                skipLinesSpinner.setSelection(n);
            }
            if (n > skipLinesSpinner.getMaximum()) {
                n= skipLinesSpinner.getMaximum();
                skipLinesSpinner.setSelection(n);
            } else if (n < skipLinesSpinner.getMinimum()) {
                n= skipLinesSpinner.getMinimum();
                skipLinesSpinner.setSelection(n);
            }
            csvOptions.skipLines= n;
            markDirty();
            refreshPreview();
        });
        // skip first n lines hint
        new Label(sourceDetails, SWT.NONE);
        AsyncUtils
                .createHintLabel(sourceDetails,
                        "Skips the first <n> lines from the beginning of the file.\nUsually this is set if the file contains a preamble "
                                + "or leading comments.",
                        200)
                .setEnabled(true);

        // header

        Composite headerLayout= new Composite(sourceDetails, SWT.NONE);
        headerLayout.setLayoutData(
                GridDataBuilder.create().align(SWT.LEFT, SWT.FILL).grab(true, false).span(2, 1).build());
        headerLayout.setLayout(GridLayoutBuilder.createCompact().columns(2).build());
        // Checked means the first row holds field names; csvOptions.noHeader stores the opposite.
        headerButton= new Button(headerLayout, SWT.CHECK);
        headerButton.setText("File contains header with field names ");
        headerButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        headerButton.addSelectionListener(new HeaderButtonListener(this));
        registerWidget(headerButton, "withHeader");
        // header hint
        new Label(sourceDetails, SWT.NONE);
        AsyncUtils
                .createHintLabel(sourceDetails,
                        "If the file does not have a header, field names will be generated as field_0, field_1, field_2, etc.",
                        200)
                .setEnabled(true);
    }

    /**
     * Re-reading with the new header setting changes the column names, so the preview and mapping
     * are rebuilt.
     */
    final void onHeaderToggled() {
        csvOptions.noHeader= !headerButton.getSelection();
        markDirty();
        refreshPreview();
    }

    /**
     * Restore state to the source chooser
     */
    private void applySourceToControls() {
        if (importSource != null) {
            if (importSource instanceof ClipboardSource) {
                useClipboard();
            } else if (importSource instanceof FileSource) {
                // openCsvPath also replaces csvReader, so the reader matches the restored path
                // before any refresh.
                if (!openCsvPath(((FileSource)importSource).getPath().toString())) {
                    Dialogs.showError(getShell(), "File Not Found",
                            "The selected CSV file no longer exists.\nPlease select a different CSV file.");
                }
                useClipboardButton.setSelection(false);
                useFileButton.setSelection(true);

                csvFileChooser.setValue(((FileSource)importSource).getPath().toString());
                AsyncUtils.setVisible(csvFileChooser, true);
            }
        }
        String matchingDescription= "";
        for (CsvDelimiter delimiter : CsvDelimiter.values())
            if (delimiter.getDelimiter() == csvOptions.delimiter) {
                matchingDescription= delimiter.getDescription();
                break;
            }
        if (matchingDescription.isEmpty()) {
            delimiterCombo.select(delimiterCombo.indexOf("Other"));
            otherDelimiterText.setText("" + csvOptions.delimiter);
        } else {
            delimiterCombo.select(delimiterCombo.indexOf(matchingDescription));
        }
        // Setting these fields fires their modify listeners, which update csvOptions but neither
        // refresh nor flag changes while initializing is true.
        textQualifierText.setText("" + csvOptions.textQualifier);
        skipLinesSpinner.setSelection(csvOptions.skipLines);
        headerButton.setSelection(!csvOptions.noHeader);
    }

    /**
     * Creates the preview panel showing the first rows of the source
     */
    private void createPreviewPanel(Composite parent) {
        Composite container= new Composite(parent, SWT.NONE);
        container.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        container.setLayout(LayoutFactory.columnLayout(1));
        previewLabel= new Label(container, SWT.NONE);
        previewLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        previewLabel.setText("Preview of the first <n> rows:   ");
        previewComposite= new Composite(container, SWT.NONE);
        previewComposite.setLayout(GridLayoutBuilder.create().build());
        previewComposite.setLayoutData(
                GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());
        Table previewTable= (Table)WidgetFactory.FULL_TABLE.createWidget(previewComposite);
        previewTableViewer= new TableViewer(previewTable);
        previewTableViewer.getControl().setLayoutData(GridDataBuilder.create().grab(true, true).build());
    }

    /**
     * Reloads the preview contents AND the field mapping
     */
    public void refreshPreview() {
        if (initializing)
            return;
        // Resets the title with zero columns; loadPreview replaces it with the real row and column
        // counts.
        setPreviewTitle(PREVIEW_ROW_COUNT, 0);

        // Without a reader, the raw table, the mapping table and the preview grid are all emptied.
        if (csvReader == null) { // the source is wrong
            clearPreview();
            resetMapping();
            clearPreviewGrid();
        } else {
            try {
                loadPreview();
                loadFieldNames(); // throws IOException
                inferColumnTypes(); // throws IOException
                // refresh overwritten field names in fieldMapping
                rebuildMapping();
                loadPreviewRows();
            } catch (IOException e) {
                Logger.error(e);
                Dialogs.showError(getShell(), "Error", e);
            }
        }
    }

    /**
     * For example, 100 rows with 60 header columns produce the title with the 50-column note,
     * while 100 rows with 12 columns do not.
     */
    private void setPreviewTitle(int numRows, int numCols) {
        if (numCols > MAX_PREVIEW_COLUMNS) {
            previewLabel
                    .setText("Preview of the first " + numRows + " rows (limited to 50 columns):");
        } else {
            previewLabel.setText("Preview of the first " + numRows + " rows:");
        }
    }

    /**
     * Clears all preview rows and columns. Redraw is disabled during the operation.
     */
    private void clearPreview() {
        Table table= previewTableViewer.getTable();
        table.setRedraw(false);
        try {
            while (table.getColumnCount() > 0)
                table.getColumns()[0].dispose();
            table.removeAll();
            setPreviewTitle(0, 0);
        } finally {
            table.setRedraw(true);
        }
    }

    /**
     * reloads the preview table and the header names
     */
    private void loadPreview() {
        if (csvReader == null)
            return;
        Table table= previewTableViewer.getTable();
        try {
            csvOptions.headerNames= null;
            // make sure the reader starts from the beginning
            csvReader.reopen();
            // load rows from source
            List rows;
            try {
                // A runtime failure while reading is recorded on the reader after recover, and the
                // rows are read once more. A second failure is not caught here.
                rows= csvReader.readRows(PREVIEW_ROW_COUNT);
            } catch (RuntimeException e) {
                /*
                 * If there was an exception, recover the reader and record the error for later display.
                 */
                csvReader.recover();
                csvReader.recordError(e);
                // reload rows
                rows= csvReader.readRows(PREVIEW_ROW_COUNT);
            }
            // After a parse error each row is read as a single column, which the dialog tells the
            // user.
            if (csvReader.hasParseError()) {
                Logger.debug(csvReader.getParseErrorMessage());
                Dialogs.showErrorWithDetails(getShell(), "Parse Error",
                        "Every row will be parsed as one column.", csvReader.getParseErrorMessage());
            }
            List headers= csvReader.getHeaderNames();
            setPreviewTitle(rows.size(), headers.size());
            // prepare table for filling
            table.setRedraw(false);
            // remove all existing columns
            while (table.getColumnCount() > 0)
                table.getColumns()[0].dispose();
            TableColumnLayout tableColumnLayout= new TableColumnLayout();
            // remove the remaining rows
            table.removeAll();

            // Generate the columns before adding the rows
            for (Object header: headers) {
                TableColumn column= new TableColumn(table, SWT.NONE);
                column.setText((String)header);
                tableColumnLayout.setColumnData(column, new ColumnWeightData(1));
                // The check runs after each column is added, so at most MAX_PREVIEW_COLUMNS
                // columns are created.
                if (table.getColumnCount() >= MAX_PREVIEW_COLUMNS)
                    break;
            }

            for (Object row: rows) {
                TableItem item= new TableItem(table, SWT.NONE);
                // A row with more cells than headers adds header names as it goes. With headers
                // [a, b], noHeader set and a 4-cell row, the headers become [a, b, Field_2,
                // Field_3]; with a header row the added names are "". Columns beyond the cap are
                // not created.
                for (int i= 0; i < ((List)row).size(); i++) {
                    // dynamically add new columns if the rows do not have equal size
                    if (i >= headers.size()) {
                        String fieldName;
                        if (csvOptions.noHeader)
                            fieldName= "Field_" + i;
                        else
                            fieldName= "";
                        headers.add(fieldName);
                        if (table.getColumnCount() < MAX_PREVIEW_COLUMNS) {
                            TableColumn column= new TableColumn(table, SWT.NONE);
                            column.setText(fieldName);
                            tableColumnLayout.setColumnData(column, new ColumnWeightData(1));
                        }
                    }
                    // remove new lines to make table more readable
                    item.setText(i, ((String)((List)row).get(i)).replaceAll("\r", "").replaceAll("\n", ""));
                }
            }
            // Each column is packed to its content after all rows are in.
            for (int i= 0; i < table.getColumnCount(); i++)
                table.getColumn(i).pack();
            table.setHeaderVisible(true);
            // show lines in windows
            if (Platform.isWindows() && !ThemeManager.CURRENT.isDarkTheme()) {
                table.setLinesVisible(true);
            }
            // apply the column layout to the preview pane
            previewComposite.setLayout(tableColumnLayout);
            // Assigned only after any row-driven names have been added, so the field name steps
            // see the full column count.
            csvOptions.headerNames= headers;
        } catch (IOException e) {
            Logger.error(e);
        } finally {
            table.setRedraw(true);
            // The reader is closed even on failure; the later steps call rewind before they read
            // again.
            csvReader.close();
        }
    }

    /**
     * Setup target options (fields, tree editor, etc.)
     */
    private Composite createTargetOptions(Composite parent) {
        Composite container= new Composite(parent, SWT.NONE);
        int margin= AsyncUtils.scaleX(3);
        container.setLayout(
                GridLayoutBuilder.create().equalWidth(true).margins(margin, margin).build());
        container.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        Composite targetInfo= new Composite(container, SWT.NONE);
        targetInfo.setLayout(
                GridLayoutBuilder.createCompact().margins(0, 0).spacing(0, 5).columns(2).equalWidth(true).build());
        targetInfo.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        // Target options
        createTargetFields(targetInfo);

        // container for the field mapping and the preview grid
        LayoutComposite targetOptions= new LayoutComposite(container, SWT.NONE);
        targetOptions.setLayout(GridLayoutBuilder.createCompact().columns(2).equalWidth(true).build());
        targetOptions.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        createMappingPanel(targetOptions);
        createPreviewGridPanel(targetOptions);

        return container;
    }

    /**
     * Creates the target panel and the import option controls and selects each control's value
     * from insertionMode and csvOptions as they stand now. All options start disabled until
     * setSource opens a source.
     */
    private void createTargetFields(Composite parent) {

        Composite connectionSection= new Composite(parent, SWT.NONE);
        connectionSection.setLayout(GridLayoutBuilder.createCompact().margins(0, 0).build());
        connectionSection.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());
        targetPanel= TargetPanel.create(connectionSection, TargetPanelOptions.of(TargetPanelMode.TARGET), 0);
        Composite importOptionsContainer= new Composite(parent, SWT.NONE);
        importOptionsContainer.setLayout(GridLayoutBuilder.createCompact().columns(3).build());
        importOptionsContainer.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        // insertion mode
        Label collectionLabel= new Label(importOptionsContainer, SWT.NONE);
        collectionLabel.setText("Insertion mode:");
        insertionModeCombo= (Combo)WidgetFactory.COMBO.createWidget(importOptionsContainer);
        Stream.of(ExportInsertionMethod.values()).map(ExportInsertionMethod::toLongDescription)
                .forEach(insertionModeCombo::add);
        insertionModeCombo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // The entry is matched by its long description, so the combo entries and this lookup must
        // use the same text.
        insertionModeCombo.select(insertionModeCombo.indexOf(insertionMode.toLongDescription()));
        insertionModeCombo.addSelectionListener(new InsertionModeListener(this));
        registerWidget(insertionModeCombo, "comboMode");

        new Label(importOptionsContainer, SWT.SEPARATOR | SWT.VERTICAL)
                .setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.FILL).span(1, 4).build());

        Label emptyFieldsLabel= new Label(importOptionsContainer, SWT.NONE);
        emptyFieldsLabel.setText("Empty fields:");
        emptyFieldsCombo= (Combo)WidgetFactory.COMBO.createWidget(importOptionsContainer);
        String[] importEmptyFields= { "Import as Null", "Import as empty string", "Exclude" };
        emptyFieldsCombo.setItems(importEmptyFields);
        emptyFieldsCombo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // Each of the three modes handled here selects its combo label; the labels are also the
        // strings the selection listener sees.
        switch (csvOptions.emptyFieldMode) {
            case MAKE_NULL:
                emptyFieldsCombo.select(emptyFieldsCombo.indexOf("Import as Null"));
                break;
            case MAKE_EMPTY_STRING:
                emptyFieldsCombo.select(emptyFieldsCombo.indexOf("Import as empty string"));
                break;
            case EXCLUDE:
                emptyFieldsCombo.select(emptyFieldsCombo.indexOf("Exclude"));
                break;
        }
        emptyFieldsCombo.addSelectionListener(new EmptyFieldsListener(this));
        registerWidget(emptyFieldsCombo, "emptyFieldsCombo");

        Label trimLabel= new Label(importOptionsContainer, SWT.NONE);
        trimLabel.setText("Trim spaces:");
        trimCombo= (Combo)WidgetFactory.COMBO.createWidget(importOptionsContainer);
        String[] trimSettings= { "None", "Leading", "Trailing", "All" };
        trimCombo.setItems(trimSettings);
        trimCombo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // With leading only the first two tests fail and "Leading" is chosen; with trailing only
        // it is "Trailing"; both give "All" and neither gives "None".
        if (!(csvOptions.trimLeading || csvOptions.trimTrailing)) {
            trimCombo.select(trimCombo.indexOf("None"));
        } else if (!csvOptions.trimLeading) {
            trimCombo.select(trimCombo.indexOf("Trailing"));
        } else if (!csvOptions.trimTrailing) {
            trimCombo.select(trimCombo.indexOf("Leading"));
        } else {
            trimCombo.select(trimCombo.indexOf("All"));
        }
        trimCombo.addSelectionListener(new TrimListener(this));
        registerWidget(trimCombo, "trimCombo");

        Composite optionsContainer= new Composite(parent, SWT.NONE);
        optionsContainer.setLayout(GridLayoutBuilder.createCompact().columns(2).build());
        optionsContainer.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        escapeControlButton= new Button(optionsContainer, SWT.CHECK);
        escapeControlButton.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        escapeControlButton.setText("Unescape control characters in strings (with \\)");

        escapeControlButton.setSelection(csvOptions.unescapeControlChars);
        escapeControlButton.addSelectionListener(new EscapeButtonListener(this));
        registerWidget(escapeControlButton, "optionEscapeControlCharacters");
        // The hint text includes the delimiter that is current when the page is built.
        Label unesapeHintLabel= AsyncUtils.createHintLabel(optionsContainer,
                "Control characters \\r, \\n, delimiter (" + csvOptions.delimiter
                 + ") escape (\\) will be prepended with \\",
                200);
        unesapeHintLabel.setLayoutData(GridDataBuilder.create().grab(false, true).build());


        noStructureButton= new Button(optionsContainer, SWT.CHECK);
        noStructureButton.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        noStructureButton.setText("Don't infer document structure");
        noStructureButton.setSelection(csvOptions.noStructure);
        noStructureButton.addSelectionListener(new StructureButtonListener(this));
        Label noStructureHintLabel= AsyncUtils.createHintLabel(optionsContainer,
                "By default dots (.) in header names are interpreted as embedded documents. Choose this option to replace all dots with underscore "
                        + "(_) and make all documents flat.",
                200);
        noStructureHintLabel.setLayoutData(GridDataBuilder.create().grab(false, true).build());
        registerWidget(noStructureButton, "optionDoNotInferStructure");

        noArraysButton= new Button(optionsContainer, SWT.CHECK);
        noArraysButton.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        noArraysButton.setText("Don't detect arrays");
        noArraysButton.setSelection(csvOptions.noArrays);
        noArraysButton.addSelectionListener(new ArraysButtonListener(this));
        Label noArraysHintLabel= AsyncUtils.createHintLabel(optionsContainer,
                "Header names such as arr.0 , arr.1, arr.2 etc. are detected as part of an array arr: [ ... ]. Choose this option to disable array "
                        + "detection.",
                400);
        noArraysHintLabel.setLayoutData(GridDataBuilder.create().grab(false, true).build());
        registerWidget(noArraysButton, "optionDoNotDetectArrays");
        // Options stay disabled until setSource succeeds; that call follows at the end of
        // initLayout.
        disableOptions();
    }

    /**
     * Enable options
     */
    private void enableOptions() {
        insertionModeCombo.setEnabled(true);
        emptyFieldsCombo.setEnabled(true);
        trimCombo.setEnabled(true);
        escapeControlButton.setEnabled(true);
        noStructureButton.setEnabled(true);
        noArraysButton.setEnabled(true);
    }

    /**
     * Disable options
     */
    private void disableOptions() {
        insertionModeCombo.setEnabled(false);
        emptyFieldsCombo.setEnabled(false);
        trimCombo.setEnabled(false);
        escapeControlButton.setEnabled(false);
        noStructureButton.setEnabled(false);
        noArraysButton.setEnabled(false);
    }

    /**
     * Lets the user pick a file and returns its absolute path, or null if nothing was chosen. It
     * also fills an empty database or collection from the file name: "/data/shop.orders.csv" gives
     * database "shop" and collection "orders", and "/data/sales.csv" gives database "data" (the
     * parent folder) and collection "sales". The extension is matched case-insensitively, and only
     * the first dot splits the name, so "a.b.c.csv" gives "a" and "b.c".
     */
    private String chooseFile() {
        String[] extensions= new String[] { "*.csv", "*" };
        String[] names= new String[] { "CSV File (*.csv)", "All Files (*.*)" };
        File file= AsyncUtils.chooseOpenFile(getShell(), "Select CSV file to import", Optional.of(extensions),
                Optional.of(names), Optional.empty());
        if (file == null)
            return null;
        String path= file.getAbsolutePath();

        // file name without extension
        Path filePath= Paths.get(path);
        String fileName= filePath.getName(filePath.getNameCount() - 1).toString();
        if (fileName.toLowerCase().endsWith(".csv"))
            fileName= fileName.substring(0, fileName.length() - 4);

        // dot separated name
        int dotCount= fileName.indexOf('.');
        if (targetPanel.getDatabase().isEmpty()) {
            if (dotCount > 0) {
                targetPanel.setDatabase(fileName.substring(0, dotCount));
            } else if (filePath.getNameCount() > 1) {
                targetPanel.setDatabase(filePath.getName(filePath.getNameCount() - 2).toString());
            }
        }
        if (targetPanel.getCollection().isEmpty()) {
            // A name ending in its first dot, such as "shop.", has nothing after it, so the whole
            // name "shop." becomes the collection.
            if (dotCount > 0 && dotCount + 1 < fileName.length()) {
                targetPanel.setCollection(fileName.substring(dotCount + 1));
            } else {
                targetPanel.setCollection(fileName);
            }
        }

        // Picking a file always marks the tab dirty, whether or not a target name was filled in.
        markDirty();
        return path;
    }

    /**
     * Creates a new reader over the source with the current options. On an IOException the reader
     * becomes null and false is returned, which setSource treats as no source.
     */
    private boolean openReader(ImportSource source) {
        try {
            csvReader= new CsvReader(source, csvOptions);
            return true;
        } catch (IOException e) {
            Logger.debug("failed to read csv source", e);
            csvReader= null;
        }
        return false;
    }

    /**
     * A path string that Paths.get cannot parse returns false without calling openReader.
     */
    private boolean openCsvPath(String csvFile) {
        try {
            return openReader(FileSource.of(Paths.get(csvFile)));
        } catch (InvalidPathException e) {
            Logger.debug("failed to read csv source with invalid path", e);
        }
        return false;
    }

    /**
     * Loads the source field names and prepares the per-column option arrays.
     */
    private void loadFieldNames() throws IOException {
        if (csvReader == null)
            return;
        // set the cursor to row 0
        csvReader.rewind();

        // if no header names were read, there is nothing to do
        if (csvOptions.headerNames == null) {
            return;
        }
        // fieldNames and csvOptions.fieldNames are the same list, so renaming through csvOptions
        // also changes this tab's copy.
        // Stored field names are kept when their count matches the columns, like the option arrays
        // below.
        if (csvOptions.fieldNames == null || csvOptions.fieldNames.size() != csvOptions.headerNames.size())
            this.fieldNames= new ArrayList(csvOptions.headerNames);
        else
            this.fieldNames= new ArrayList(csvOptions.fieldNames);
        // From here on, renaming through csvOptions.fieldNames also changes this tab's fieldNames,
        // because both refer to one list.
        csvOptions.fieldNames= (List)fieldNames;

        /*
         * if the option arrays are initialized and of the same length as the number of columns, they are kept,
         * otherwise they are generated with default values
         */
        if (csvOptions.overwriteFlags == null || csvOptions.overwriteFlags.length != fieldNames.size()) {
            csvOptions.overwriteFlags= new Boolean[fieldNames.size()];
            Arrays.fill(csvOptions.overwriteFlags, Boolean.FALSE);
        }
        if (csvOptions.columnTypes != null && csvOptions.columnTypes.length != fieldNames.size()) {
            // left to inferColumnTypes, which infers the types of a new column layout
            csvOptions.columnTypes= null;
        }
        if (csvOptions.ignoredColumns == null || csvOptions.ignoredColumns.length != csvOptions.headerNames.size()) {
            csvOptions.ignoredColumns= new Boolean[fieldNames.size()];
            Arrays.fill(csvOptions.ignoredColumns, Boolean.FALSE);
        }

        // The pairing uses the reader's header names and replaces both includedFields and the
        // ignoredColumns array built just above.
        Pair tmp= pairNonEmptyNames(csvReader.getHeaderNames());
        if (tmp != null) {
            includedFields= (ArrayList)tmp.getFirst();
            csvOptions.ignoredColumns= (Boolean[])tmp.getSecond();
        }
        // The info text is set only when some columns were left out; otherwise the label keeps its
        // current text.
        if (includedFields.size() != csvOptions.headerNames.size())
            importInfoLabel.setText("Import fields. Columns without a name are ignored.");
    }

    /**
     * Pairs the non-empty field names with their column index and flags the empty ones as ignored
     */
    private Pair pairNonEmptyNames(List headerNames) {
        if (headerNames == null)
            return null;
        ArrayList pairedList= new ArrayList();
        Boolean[] ignoredColumns= new Boolean[headerNames.size()];
        Arrays.fill(ignoredColumns, Boolean.FALSE);
        for (int i= 0; i < headerNames.size(); i++) {
            if (((String)headerNames.get(i)).isEmpty())
                ignoredColumns[i]= Boolean.TRUE;
            else
                pairedList.add(new Pair((String)headerNames.get(i), i));
        }
        return new Pair(pairedList, ignoredColumns);
    }

    /**
     * Creates the grid previewing the imported documents
     *
     * @param targetOptions
     */
    private void createPreviewGridPanel(Composite targetOptions) {
        Composite previewContainer= new Composite(targetOptions, SWT.NONE);
        previewContainer.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        previewContainer.setLayout(GridLayoutBuilder.createCompact().equalWidth(false).margins(0, 0).margins(0, 0, 0, 0)
                .spacing(0, 0).build());

        previewGrid= new PreviewGrid(previewContainer, SWT.NONE);
        previewGrid.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    }

    /**
     * Creates the field mapping panel
     *
     * @param targetOptions
     */
    private void createMappingPanel(Composite targetOptions) {
        Composite mappingComposite= new Composite(targetOptions, SWT.NONE);
        mappingComposite.setLayoutData(
                GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        mappingComposite.setLayout(GridLayoutBuilder.createCompact().build());

        Composite mappingContainer= new Composite(mappingComposite, SWT.NONE);
        mappingContainer.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        mappingContainer.setLayout(LayoutFactory.columnLayout(1));
        importInfoLabel= new Label(mappingContainer, SWT.LEFT);
        importInfoLabel.setText("Import options");
        importInfoLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        this.mappingComposite= new Composite(mappingComposite, SWT.NONE);
        this.mappingComposite.setLayout(GridLayoutBuilder.createCompact().build());
        this.mappingComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        // Create empty table
        fieldMappingTable= createMappingTable(this.mappingComposite, new ArrayList(), new ArrayList(),
                new ColumnType[] {}, new Boolean[] {});
    }

    /**
     * Replaces the mapping table with an empty one when there is no reader.
     */
    private void resetMapping() {
        if (fieldMappingTable != null)
            fieldMappingTable.dispose();
        // reset table
        fieldMappingTable= createMappingTable(this.mappingComposite, Collections.emptyList(), Collections.emptyList(),
                new ColumnType[] {}, new Boolean[] {});
    }

    /**
     * Rebuilds the field mapping table
     */
    private void rebuildMapping() {
        if (includedFields == null)
            return;
        if (fieldMappingTable != null)
            fieldMappingTable.dispose();

        Boolean[] overwriteFlags= new Boolean[includedFields.size()];
        ColumnType[] columnTypes= new ColumnType[includedFields.size()];
        ArrayList fieldNames= new ArrayList();
        ArrayList overwritenFieldNames= new ArrayList();
        // Add already available overwrite field names
        for (int i= 0; i < includedFields.size(); i++) {
            Pair item= (Pair)includedFields.get(i);
            int columnIndex= (int)item.getSecond();
            overwriteFlags[i]= csvOptions.overwriteFlags[columnIndex];
            columnTypes[i]= csvOptions.columnTypes[columnIndex];
            fieldNames.add((String)item.getFirst());
            overwritenFieldNames.add((String)csvOptions.fieldNames.get(columnIndex));
        }
        // Generate new mapping table
        fieldMappingTable= createMappingTable(this.mappingComposite, fieldNames, overwritenFieldNames, columnTypes,
                overwriteFlags);
    }

    /**
     * Resets the preview grid
     */
    private void clearPreviewGrid() {
        previewGrid.setRows(Collections.emptyList());
    }

    /**
     * Loads and sets the preview rows
     */
    final void loadPreviewRows() {
        if (includedFields == null)
            return;
        // names of the included fields
        List fields= (List)includedFields.stream().map(Pair::getFirst).collect(Collectors.toList());
        try {
            if (!csvReader.getOptions().noStructure && !ColumnTypes.isJsonNames(fields)) {
                Dialogs.showWarning(getShell(), "Warning",
                        "Field names do not correspond to a valid JSON, therefore we make all documents flat and replace dots with underscore");
                // show docs as flat and not embedded
                csvReader.getOptions().noStructure= true;
                csvReader.reopen();
            }
            // reset reader to line 0
            csvReader.rewind();
        } catch (IOException e) {
            Logger.error(e);
        }
        // generate table
        List rows= csvReader.readSample(PREVIEW_ROW_COUNT, SAMPLE_ROW_COUNT);
        // Each sampled row is formatted through a fresh NodeLookup builder, and its text is what
        // the grid shows.
        this.previewGrid.setRows((List)rows.stream()
                .map((Object row) -> new NodeLookup().builder().format((List)row).text)
                .collect(Collectors.toList()));
        csvReader.close();
    }

    /**
     * Overwrites the field name of the given column
     */
    void renameField(int index, String name) {
        if (index < csvOptions.headerNames.size())
            csvOptions.fieldNames.set(index, name);
    }

    /**
     * Sets the overwrite flags of the included fields, with a bounds check based on the included fields
     */
    void setOverwriteFlags(Boolean[] overwriteFlags) {
        if (overwriteFlags.length != includedFields.size() || csvOptions == null || csvOptions.overwriteFlags == null
                || csvOptions.overwriteFlags.length < overwriteFlags.length) {
            return;
        }
        for (int i= 0; i < overwriteFlags.length; i++) {
            Boolean overwriteFlag= overwriteFlags[i];
            int index= (int)((Pair)includedFields.get(i)).getSecond();
            if (index < csvOptions.overwriteFlags.length)
                csvOptions.overwriteFlags[index]= overwriteFlag;
        }
    }

    /**
     * Sets the column types of the included fields, with a bounds check based on the included fields
     */
    void setColumnTypes(ColumnType[] columnTypes) {
        if (columnTypes.length != includedFields.size() || csvOptions == null || csvOptions.columnTypes == null
                || csvOptions.columnTypes.length < columnTypes.length) {
            return;
        }
        for (int i= 0; i < columnTypes.length; i++) {
            ColumnType columnType= columnTypes[i];
            int index= (int)((Pair)includedFields.get(i)).getSecond();
            if (index < csvOptions.columnTypes.length)
                csvOptions.columnTypes[index]= columnType;
        }
    }

    /**
     * Detect the columnTypes from source
     * @throws IOException
     */
    private void inferColumnTypes() throws IOException {
        if (csvReader == null || fieldNames == null) {
            return;
        }
        // set cursor to start
        csvReader.rewind();

        List rows= csvReader.readRows(PREVIEW_ROW_COUNT);
        boolean loadColumnTypes= !(csvOptions.columnTypes != null && csvOptions.columnTypes.length == fieldNames.size());
        // only load new columnTypes if the stored do not match
        if (loadColumnTypes) {
            csvOptions.columnTypes= new ColumnType[fieldNames.size()];
            Arrays.fill(csvOptions.columnTypes, ColumnType.STRING);
        }

        // for each column fill a value array
        ArrayList values= new ArrayList(fieldNames.size());
        for (int i= 0; i < fieldNames.size(); i++) {
            values.add(new ArrayList(rows.size()));
        }
        for (Object row: rows) {
            // Rows shorter than the field count add no value for the missing columns. With 3
            // fields, a 2-cell row adds nothing to the third column.
            for (int i= 0; i < fieldNames.size() && i < ((List)row).size(); i++)
                ((ArrayList)values.get(i)).add((String)((List)row).get(i));
        }
        if (loadColumnTypes)
            for (int i= 0; i < fieldNames.size(); i++)
                csvOptions.columnTypes[i]= ColumnTypes
                        .inferType((String[]) ((ArrayList)values.get(i)).toArray(new String[((ArrayList)values.get(i)).size()]));
    }

    /**
     * Counts the values of this column that parse as the column's type or are empty, and those that do not
     */
    final Pair countTypeMatches(int columnIndex) throws IOException {
        csvReader.rewind();
        List rows= csvReader.readRows(PREVIEW_ROW_COUNT);

        if (csvOptions.columnTypes == null || fieldNames == null
                || csvOptions.columnTypes.length != fieldNames.size())
            return null;

        int successes= 0;
        int failures= 0;
        for (Object row: rows) {
            if (columnIndex >= fieldNames.size() || columnIndex >= ((List)row).size())
                continue;
            String value= (String)((List)row).get(columnIndex);
            assert columnIndex < csvOptions.columnTypes.length;
            ColumnType columnType= csvOptions.columnTypes[columnIndex];
            Pair parsedValue= ColumnTypes.parseValue(columnType, value);
            if (columnType.type.equals(parsedValue.getFirst()) || value.isEmpty())
                ++successes;
            else
                ++failures;
        }

        return new Pair(successes, failures);
    }

    /**
     * Builds a mapping viewer with name, type and overwrite-name columns, one row per field from
     * FieldMappingModel. It returns null when the field names, types and flags differ in length.
     * The container is given a fresh grid layout, then redrawn, and a full layout pass is
     * requested through AsyncUtils.asyncExec.
     */
    private FieldMappingTable createMappingTable(Composite targetOptions, List fieldNames,
                                                 List overwriteFieldNames, ColumnType[] columnTypes,
                                                 Boolean[] overwriteFlags) {
        if (fieldNames.size() != columnTypes.length || columnTypes.length != overwriteFlags.length)
            return null;
        targetOptions.setLayout(GridLayoutBuilder.create().build());

        FieldMappingModel model= new FieldMappingModel(fieldNames, overwriteFieldNames, columnTypes, overwriteFlags);
        List rows= new ArrayList(fieldNames.size());
        for (int i= 0; i < fieldNames.size(); ++i)
            rows.add(model.toRow(i));

        // Create the table
        FieldMappingViewer tableViewer= FieldMappingViewer.create(targetOptions, SWT.NONE, false, true);
        tableViewer.setLayoutData(
                GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        FieldMappingTable ret= tableViewer;
        // Grid lines are shown only on Windows with a light theme, as in the raw preview.
        if (mongo.utils.Platform.isWindows() && !t3.utils.gui.theming.ThemeManager.CURRENT.isDarkTheme()) {
            ret.setLinesVisible(true);
        }
        ret.setHeaderVisible(true);

        // selection listener
        ret.addListener(new MappingSelectionListener(this, ret));

        // Field name column
        FieldColumn nameColumn= new FieldColumn();
        nameColumn.setText("Field Name");
        nameColumn.setWidth(200);
        nameColumn.addListener(new FieldNameColumnListener(this));

        // Column type column
        FieldColumn typeColumn= new FieldColumn();
        typeColumn.setText("Type");
        typeColumn.setWidth(250);
        typeColumn.addListener(new TypeColumnListener(this));
        typeColumn.addListener(new TypeColumnEditListener(this, ret));

        // Overwritten field name column
        FieldColumn overwriteColumn= new FieldColumn();
        overwriteColumn.setText("Overwrite Name");
        overwriteColumn.setWidth(200);
        overwriteColumn.addListener(new OverwriteColumnListener(this));
        overwriteColumn.addListener(new OverwriteColumnEditListener(this, ret));

        // Set the table columns
        ret.setColumns(rows, Arrays.asList(nameColumn, typeColumn, overwriteColumn));

        targetOptions.redraw();
        // layout(true, true) discards cached sizes and lays out every descendant, which the newly
        // created viewer needs.
        AsyncUtils.asyncExec(targetOptions, () -> targetOptions.layout(true, true));
        return ret;
    }

    /**
     * Returns the list of messages blocking the task; an empty list means it can run. An empty
     * qualifier field is reported here even though the option itself falls back to the double
     * quote.
     */
    private List collectValidationErrors() {
        List errors= new ArrayList();

        // source
        if (importSource == null)
            errors.add("No import source selected");

        // target
        errors.addAll(targetPanel.getValidationErrors());

        // options
        if (delimiterCombo.getSelectionIndex() == delimiterCombo.indexOf("Other")
                && otherDelimiterText.getText().isEmpty())
            errors.add("Unspecified CSV delimiter");

        // qualifier option
        if (textQualifierText.getText().isEmpty())
            errors.add("Unspecified text qualifier");
        return errors;
    }

    /**
     * When there are unsaved changes, the tab is brought to front and the dialog is opened with
     * the task dialog. Button 0 allows closing; otherwise closing is allowed only if the flag was
     * cleared meanwhile, as the task result handler does.
     */
    @Override
    public boolean canClose() {
        if (unsavedChanges) {
            AsyncUtils.reveal(this);
            UnsavedChangesDialog dialog= new UnsavedChangesDialog(getShell(), taskDialog);
            if (dialog.open() == 0)
                return true;
            return !unsavedChanges;
        }
        return true;
    }

    /**
     * Exit uses the same unsaved-changes check whether or not the application is shutting down.
     */
    @Override
    public boolean confirmExit(boolean isShuttingDown) {
        return canClose();
    }
    /**
     * Collects base state, dirty flag, control values, target, source and options, and the
     * connection into one ImportState. The task name is stored only when it is not null.
     */
    public final ImportState buildState() {
        ImportState state= new ImportState();
        writeBaseState(state);
        saveUnsaved(state);
        saveTextFields(state);
        saveTarget(state);
        saveSourceAndOptions(state);
        saveConnectionState(state);
        state.putTarget(targetPanel);
        if (taskDialog.getTaskName() != null)
            state.put("taskName", taskDialog.getTaskName());
        return state;
    }

    /**
     * Always written, so restoreUnsaved can cast it without a null check.
     */
    private void saveUnsaved(ImportState bag) {
        bag.put("unsavedChanges", unsavedChanges);
    }

    /**
     * Stores the raw control values, including both radio states, which restoreTextFields uses to
     * choose the source again.
     */
    private void saveTextFields(ImportState bag) {
        bag.put("otherDelimiter", otherDelimiterText.getText());
        bag.put("textQualifier", textQualifierText.getText());
        bag.put("skipFirstNLines", skipLinesSpinner.getSelection());
        bag.put("csvFilePath", csvFileChooser.getValue());
        bag.put("isUseClipboard", useClipboardButton.getSelection());
        bag.put("isUseFile", useFileButton.getSelection());
    }

    private void saveTarget(ImportState bag) {
        bag.putTarget(targetPanel);
    }

    /**
     * Each part is stored only when it is not null; restoreSourceAndOptions skips missing keys the
     * same way.
     */
    private void saveSourceAndOptions(ImportState bag) {
        if (importSource != null)
            bag.put("source", importSource.toMap());
        if (insertionMode != null)
            bag.put("insertionMode", insertionMode.name());
        if (csvOptions != null)
            bag.put("csvOptions", csvOptions.toMap());
    }

    /**
     * The key must be present, since unboxing a missing value throws; buildState always writes it.
     */
    private void restoreUnsaved(ImportState saved) {
        unsavedChanges= (boolean)saved.get("unsavedChanges");
    }

    /**
     * Skip lines, clipboard flag and file flag are unboxed and so must be present. The clipboard
     * choice wins over the file choice, and if neither was set the source is left as it is.
     * useCsvFile(false) keeps the restored field names.
     */
    private void restoreTextFields(ImportState saved) {
        otherDelimiterText.setText((String)saved.get("otherDelimiter"));
        textQualifierText.setText((String)saved.get("textQualifier"));
        skipLinesSpinner.setSelection((int)saved.get("skipFirstNLines"));
        // The checkbox is not saved in this state; it shows the restored noHeader option.
        headerButton.setSelection(!csvOptions.noHeader);
        String csvFilePath= (String)saved.get("csvFilePath");
        if (csvFilePath != null)
            csvFileChooser.setValue(csvFilePath);
        if ((boolean)saved.get("isUseClipboard")) {
            useClipboard();
        } else if ((boolean)saved.get("isUseFile")) {
            useCsvFile(false);
        }
    }

    /**
     * Replaces the source, insertion mode and the whole options object when their keys exist. An
     * unknown mode name makes valueOf throw IllegalArgumentException. The controls already built
     * still show the previous options until restoreTextFields and the refresh update them.
     */
    private void restoreSourceAndOptions(ImportState saved) {
        Map source= (Map)saved.get("source");
        if (source != null)
            importSource= ImportSource.fromMap(source);
        String insertionMode1= (String)saved.get("insertionMode");
        if (insertionMode1 != null)
            insertionMode= ExportInsertionMethod.valueOf(insertionMode1);
        Map csvOpts= (Map)saved.get("csvOptions");
        if (csvOpts != null) {
            csvOptions= CsvOptions.fromMap(csvOpts);
        }
    }

    /**
     * The persisted state is simply the freshly built ImportState.
     */
    @Override
    public PersistedState saveState() {
        return buildState();
    }
}
