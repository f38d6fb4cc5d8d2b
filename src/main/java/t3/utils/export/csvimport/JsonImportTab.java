/*
 * A tab that collects JSON sources into editable rows and, on start, turns every row into a
 * JsonImportUnit aimed at the one connection chosen in the selector. The rows live in the entries
 * list shared with SourceTable; the toolbar listeners call the add, paste and remove methods,
 * which change that list and then refresh the table. Every change goes through markDirty, which
 * appends an asterisk to the tab title once and refreshes the UI, unless a restore is running.
 * Tabs are built through the static factories or the state constructor, each running buildUi
 * first, and saveState writes the connection, rows, dirty flag and task name that the state
 * constructor reads back.
 */
package t3.utils.export.csvimport;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TabManager;
import t3.f.task.TaskAction;
import t3.f.task.TaskBuilder;
import t3.f.task.TaskDialog;
import t3.f.task.TaskDialogs;
import t3.f.task.TaskToolbar;
import t3.f.task.TaskType;
import t3.f.task.UnsavedChangesDialog;
import mongo.utils.NameValidator;
import mongo.utils.StringHelper;
import mongo.utils.UnsavedChangesAware;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import t3.utils.export.ClipboardSource;
import t3.utils.export.ExportInsertionMethod;
import t3.utils.export.FileSource;
import t3.utils.export.config.ImportTarget;
import t3.task.JsonImportTask;
import t3.utils.export.units.JsonImportUnit;
import t3.utils.gui.ClosableTab;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.state.Persistable;
import t3.utils.state.PersistedState;
import t3.utils.state.StateBag;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.WidgetFactory;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.ui.tabs.TabItemHost;

/**
 * Tab that lists JSON sources and turns each into a JsonImportUnit against one target connection.
 */
public final class JsonImportTab extends ConnectionTab implements TaskAction, Persistable, UnsavedChangesAware, ClosableTab {
    
    /**
     * Replaced by updateTabItem when the host moves the tab, so later title changes go to the new
     * host.
     */
    private TabItemHost tabItem;
    /**
     * Drives the asterisk in the title; cleared when a task result arrives and at the end of each
     * constructor.
     */
    private boolean unsavedChanges;
    /**
     * Built in buildUi; its task name feeds the title and the saved state, and it is handed to the
     * unsaved-changes dialog.
     */
    private TaskDialog wizard;
    /**
     * Shared by reference with SourceTable, so changes made here only show after
     * sourceTable.refresh.
     */
    private List<ImportTableEntry> entries;
   	/**
   	 * Created in buildUi and refreshed after each change to entries.
   	 */
   	private SourceTable sourceTable;
   	/**
   	 * Package-visible so ValidateCheckListener can copy the checkbox state into it; every import
   	 * unit receives its value.
   	 */
   	boolean validateJson = false;

    private ConnectionSelector connectionSelector;
    /**
     * Set by the selector listener from createConnectionSelector; null until a connection is
     * chosen, which collectValidationErrors reports.
     */
    private Connection connection;
    /**
     * The restored target connection until the selector has chosen it, which may be only once the
     * tree opens it; that choice is no change.
     */
    private UUID restoredTarget;

    /**
     * Optional fixed target names; when non-empty they replace the names derived from file paths
     * for new rows and fill clipboard rows.
     */
    private String databaseName;

    private String collectionName;

    /**
     * True while state is being restored, so markDirty neither sets the dirty flag nor adds an
     * asterisk.
     */
    private boolean loading = false;

    /**
     * Package-visible so ValidateCheckListener can read its selection.
     */
    Button validateButton;

    /**
     * Same string that JsonImportTabState.getType returns.
     */
    private static final String TYPE_NAME = "JSONImportTab";
    
    // Do not construct publicly; rather use the static factory methods in order to ensure the initialisation steps are run
   	private JsonImportTab(Composite parent, TabItemHost tabItem, Connection connection) {
        super(parent, SWT.NONE, connection);
        this.tabItem = tabItem;
        // Keeps the wizard's parent shell and the stored host in step when the tab is moved to
        // another host.
        this.tabItem.addMoveListener((oldItem, newItem) -> updateTabItem(newItem));
	}
    
    public static JsonImportTab create(Composite parent, TabItemHost tabItem, Connection connection, String databaseName, String collectionName) {
        JsonImportTab tab = new JsonImportTab(parent, tabItem, null, connection, databaseName, collectionName);
        // initialize runs only after construction has finished, which is why the constructors are
        // private.
        tab.initialize();
        return tab;
    }

    // Do not construct publicly; rather use the static factory methods in order to ensure the initialisation steps are run
   	private JsonImportTab(Composite parent, TabItemHost tabItem, String taskName, Connection connection, String databaseName, String collectionName) {
   	    this(parent, tabItem, connection);
   	   
   	   // The list must exist before buildUi, because createSourceTable hands this same list to
   	   // SourceTable.
   	   entries = new ArrayList<>();
   	   buildUi(taskName);
   	   // Selected before the dirty listener below is registered, so preselecting the given
   	   // connection does not mark the tab dirty, while the listener from buildUi still records it
   	   // as the target.
   	   if (connection != null) {
   	       connectionSelector.select(connection.getId());
   	   }
   	   this.databaseName = databaseName;
   	   this.collectionName = collectionName;
   	   connectionSelector.onSelectionChanged(selected -> {
   	       // A selection equal to restoredTarget is the restored choice arriving late and counts
   	       // as no change; any other selection, including null, marks the tab dirty, and
   	       // restoredTarget is cleared after the first selection either way.
   	       if (selected == null || ! selected.getId().equals(restoredTarget)) {
   	           markDirty();
   	       }
   	       restoredTarget = null;
   	   });
   	   
   	   // Set last, so a dirty mark raised while the tab was being built does not leave the flag
   	   // set.
   	   this.unsavedChanges = false;
   	}
    
    public static JsonImportTab createFromEntries(Composite parent, TabItemHost tabItem, String taskName, List<JsonImportUnit> importTasks) {
        JsonImportTab tab = new JsonImportTab(parent, tabItem, taskName, importTasks);
        tab.initialize();
        return tab;
    }

    // Do not construct publicly; rather use the static factory methods in order to ensure the initialisation steps are run
    private JsonImportTab(Composite parent, TabItemHost tabItem, String taskName, List<JsonImportUnit> importTasks) {
        this(parent, tabItem, (Connection)null);
        
        entries = new ArrayList<>();
        // Each unit's target supplies the database, collection and insertion mode of one row.
        for (JsonImportUnit task : importTasks) {
            entries.add(new ImportTableEntry(task.getSource(), task.getTarget().getDatabaseName(), task.getTarget().getCollectionName(), task.getTarget().getInsertionMode()));
        }
        
        buildUi(taskName);
        if (! importTasks.isEmpty()) {
            // The tab holds a single target, so only the first unit's connection id is used for
            // the selection.
            connectionSelector.select(importTasks.get(0).getTarget().getConnectionId());
        }
        // Unlike the other constructor, every later selection change marks the tab dirty, with no
        // restored-target check.
        connectionSelector.onSelectionChanged(selected -> markDirty());
        
        this.unsavedChanges = false;
    }

    JsonImportTab(JsonImportTabState state, StateBag stateBag) {
        // Uses the full constructor with no connection and no fixed names; the task name comes
        // from the saved state.
        this((Composite) stateBag.get("parent"), (TabItemHost)stateBag.get("tabItem"), (String) state.get("taskName"), (Connection)null, null, null);
        // Set before binding and restoring so that the changes they cause are not taken as user
        // edits.
        loading = true;
        // entries is still empty here, so buildImportTasks yields no units and never reads the
        // still-null connection.
        TabManager.getInstance().bindTab(this, createTask(this.wizard.getTaskName(), false));
        applyInitialState();

        restoreTableEntries(state);
        // The saved connection's id is remembered in restoredTarget before it is selected, so the
        // dirty listener treats that selection as no change; the callback may run later, and it
        // brackets its own work with loading.
        restoreConnection(state, selected -> {
            loading = true;
            restoredTarget = selected.getId();
            this.connectionSelector.setSelection(selected);
            loading = false;
        });

        // Restored after the rows so the title below can show the saved dirty state as an
        // asterisk.
        restoreUnsavedChanges(state);
        // The tab takes its task's name, or the name a new JSON import tab gets.
        tabItem.setText((Strings.isNullOrEmpty(wizard.getTaskName()) ? "JSON Import" : wizard.getTaskName()) + (unsavedChanges ? "*" : ""));
        // Copies the checkbox's current selection into validateJson so later imports follow what
        // the checkbox shows.
        if (validateButton != null) {
            validateJson = validateButton.getSelection();
        }
        loading = false;
    }
    
    private void updateTabItem(TabItemHost tabItem) {
        // Points the wizard's dialogs at the shell of the new host.
        this.wizard.setParentShell(tabItem.getParent().getShell());
        this.tabItem = tabItem;
    }

    @Override
    public void execute() {
        // Hook for when anything changes somewhere in the tab.
        // We are using this mechanism to add an asterisk as part of the tab name.
        markDirty();
    }

    final void markDirty() {
        // A disposed tab item cannot take a new title, so the method stops without marking
        // anything or refreshing.
        if (tabItem.isDisposed()) {
            return;
        }
        // The asterisk is added only on the first change, so repeated calls never stack asterisks;
        // while loading, only the UI refresh runs.
        if (! unsavedChanges && ! loading) {
        	unsavedChanges = true;
        	tabItem.setText(tabItem.getText() + "*");
        }
        this.updateUi();
    }
    
    /**
     * Do basic validation and return a list of errors if there are any.
     */
    private List<String> collectValidationErrors() {
        // Example: no connection and no rows give exactly two errors; when rows exist, each row
        // adds its own database name, collection name and namespace length problems, each prefixed
        // with the source text.
        List<String> errors = new ArrayList<>();
        if (connection == null) {
            errors.add("No target connection selected");
        }
        else {
            // Catches a selected connection that has since been removed from the connection
            // registry.
            ConnectionConfig config = AppWindow.getInstance().getApp().getConnectionRegistry().findById(
                    connection.getId());
        	
        	if (config == null) {
        		errors.add("The target connection set for this import operation is no longer saved in the connection manager. Please select a valid MongoDB target connection.");
        	}
        }
        if (entries.isEmpty()) {
            errors.add("No import sources selected");
        }
        else {
            for (ImportTableEntry entry : entries) {
                for (Object problem : NameValidator.validateDatabaseNameWithPrefix(entry.getDatabaseName(), "target")) {
                    errors.add(entry.getSource().toString() + ": " + problem);
                }
                for (Object problem : NameValidator.validateCollectionNameWithPrefix(entry.getCollectionName(), "target")) {
                    errors.add(entry.getSource().toString() + ": " + problem);
                }
                // Adds an error only when the namespace length check returns one for this row's
                // names.
                NameValidator.checkNamespaceLength(getSourceConnection(), entry.getDatabaseName(), entry.getCollectionName())
                    .ifPresent(error -> errors.add(entry.getSource().toString() + ": " + error));
            }
        }
        return errors;
    }

   	private void buildUi(String taskName) {
   		this.setLayout(GridLayoutBuilder.create().columns(1).margins(5, -1).build());
   		this.setLayoutData(GridDataBuilder.create().grab(true, true).build());
   		
   		wizard = new TaskBuilder()
   		    .setName(taskName)
   		    .setDescription("JSONImport Tab")
   		    .setStartAndStoppable(this::collectValidationErrors)
   		    .setShell(getShell())
   		    .setAction(this::createTask)
   		    .setOnResult(result -> {
   		        // On a task result the tab takes the result's name without an asterisk, clears the
   		        // dirty flag and is bound to that task.
   		        if (! this.tabItem.isDisposed()) {
                    this.tabItem.setText(result.getName());
                }
   		        this.unsavedChanges = false;
   		        TabManager.getInstance().bindTab(this, result);
   		        updateUi();
            })
   		    .setOnStart(() -> {
   		        // Units are rebuilt from the current rows at start, so edits made after saving are
   		        // included; nothing runs unless the user confirms the unit count.
   		        List<JsonImportUnit> tasks = buildImportTasks();
                int numTasks = tasks.size();
                if (! TaskDialogs.confirmImport(this.getShell(), numTasks, TaskType.JOB_EXECUTION)) {
                    return;
                }
                AppWindow.getInstance().runExportList(tasks);
            })
   		    .setCancelled(() -> unsavedChanges)
   		    .build();

        // The widgets are stacked in creation order in the one-column layout, with the task
        // toolbar on top.
        new TaskToolbar(this, SWT.NONE, wizard)
            .setActionsEnabled(true);
        // Must run before the constructors' select calls, which use connectionSelector.
        createConnectionSelector(this);
        createSourceToolbar(this);
        createSourceTable(this);
        createValidateOption(this);
	}
   	
   	private void createConnectionSelector(Composite parent) {
   	    connectionSelector = ConnectionSelector.create(parent);
   	    // Records the chosen connection, passes it to the base tab and refreshes the UI; this
   	    // listener runs alongside the dirty listener that each constructor adds.
   	    connectionSelector.onSelectionChanged(connection -> {
   	        this.connection = connection;
   	        this.updateSourceConnection(this.connection);
   	        this.updateUi();
        });
   	}
   	
   	private void createValidateOption(Composite group) {
		Composite comp = new Composite(group, SWT.NONE);
		comp.setLayoutData(GridDataBuilder.create().build());
    	comp.setLayout(GridLayoutBuilder.create().columns(2).build());
		
        validateButton = new Button(comp, SWT.CHECK);
    	validateButton.setText("&Validate JSON before import");
    	validateButton.addSelectionListener(new ValidateCheckListener(this));
    	// The initial selection comes from validateJson, which is false unless changed before
    	// buildUi.
    	validateButton.setSelection(validateJson);
    	registerWidget(validateButton, "checkJson");
    	AsyncUtils.addDescription(comp, "Check if a file contains valid JSON data before importing. This will slow down the import as the file is scanned twice."
    			+ "\n\nClipboard data will NOT be validated before import.");
    }
    
    /**
     * Create the toolbar for adding, removing and pasting JSON sources.
     */
   	protected void createSourceToolbar(Composite comp) {

        Label separator = new Label(comp, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Label toolbarTip = new Label(comp, SWT.NONE);
        toolbarTip.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        toolbarTip.setText("Select JSON files to import:");

        ToolBar dataTools = (ToolBar) WidgetFactory.TOOLBAR.createWidget(comp);
        dataTools.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        ToolItem addSourceTool = new ToolItem(dataTools, SWT.PUSH);
        addSourceTool.setImage(IconPaths.getImage(IconNames.Add));
        addSourceTool.setToolTipText("Add Source Files...");
        // Each tool forwards to a tab method through a small listener class that holds this tab.
        addSourceTool.addSelectionListener(new AddSourceListener(JsonImportTab.this));

        ToolItem removeSourceTool = new ToolItem(dataTools, SWT.PUSH);
        removeSourceTool.setImage(IconPaths.getImage(IconNames.Remove));
        removeSourceTool.setToolTipText("Remove Selected JSON Sources");
        removeSourceTool.addSelectionListener(new RemoveSourceListener(JsonImportTab.this));
        new ToolItem(dataTools, SWT.SEPARATOR | SWT.VERTICAL);

        ToolItem pasteTool = new ToolItem(dataTools, SWT.PUSH);
        pasteTool.setImage(IconPaths.getImage(IconNames.Paste));
        pasteTool.setToolTipText("Get JSON from Clipboard");
        pasteTool.addSelectionListener(new PasteSourceListener(JsonImportTab.this));
   	}
    
    protected void createSourceTable(Composite sourceTab) {
       	 // The table works on the shared entries list and receives markDirty and
       	 // removeSelectedSources as callbacks.
       	 this.sourceTable = new SourceTable(sourceTab, entries, this::markDirty, this::removeSelectedSources);
       	 this.sourceTable.addFocusListener(new SourceTableFocusListener(JsonImportTab.this));
       	 this.sourceTable.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    }
    
    /**
     * Open  a JSON file selector, and allow multiple selections. Then create table rows
     * for each selected source.
     */
    final void addSourceFiles() {
        AppWindow.getInstance().onShellActivatedBasic(this.getShell());
        
        List<File> files = AsyncUtils.openFileDialog(
            this.getShell(),
            "Select Source File",
            new String[]{"*.json", "*.js", "*" },
            new String[]{ "JSON Text File (*.json)", "JS File (*.js)", "All Files (*.*)" },
            Optional.empty());

        // No selected files means no rows are added and the tab is not marked dirty.
        if (files.isEmpty()) {
            return;
        }
        List<ImportTableEntry> entriesToAdd = new ArrayList<>(files.size());
        for (File file : files) {
            // Example: /data/shop/orders.json gives database shop and collection orders, unless
            // databaseName or collectionName is set, which then wins; a one-segment path keeps an
            // empty database name, and only a .json suffix is stripped, so orders.js stays
            // orders.js.
            Path path = file.toPath().normalize();
            // The file may be like path/my_database/my_collection.json
            String tableName = "";
            if (path.getNameCount() >= 2) {
                tableName = path.getName(path.getNameCount() - 2).toString();
            }
            if (! Strings.isNullOrEmpty(databaseName)) {
                tableName = databaseName;
            }
            String regularCollectionName =
                path.getName(path.getNameCount() - 1).toString();
            if (regularCollectionName.endsWith(".json")) {
                regularCollectionName = regularCollectionName.substring(0, regularCollectionName.length() - 5);
            }
            if (! Strings.isNullOrEmpty(collectionName)) {
                regularCollectionName = collectionName;
            }
            entriesToAdd.add(new ImportTableEntry(
                    FileSource.of(path),
                    tableName,
                    regularCollectionName,
                    ExportInsertionMethod.OVERWRITE_EXISTING));
        }
        // Rows are appended in one step after the loop, then the table refreshes once.
        this.entries.addAll(entriesToAdd);
        this.sourceTable.refresh();
        this.markDirty();
    }
    
    /**
     * Get JSON from the clipboard and create a new table row for the data.
     */
    final void addSourceFromClipboard() {
        AppWindow.getInstance().onShellActivatedBasic(this.getShell());
        // A clipboard row has no path to derive names from, so it takes the fixed names or empty
        // strings.
        this.entries.add(new ImportTableEntry(ClipboardSource.forDisplay(this.getShell().getDisplay()),
                StringHelper.orEmpty(databaseName),
                StringHelper.orEmpty(collectionName),
                ExportInsertionMethod.OVERWRITE_EXISTING));
        this.sourceTable.refresh();
        this.markDirty();
    }
    
    /**
     * Remove all the selected table entry rows.
     */
    final void removeSelectedSources() {
        AppWindow.getInstance().onShellActivatedBasic(this.getShell());
        List<Integer> indicesToRemove = this.sourceTable.getSelectedIndices();
        if (indicesToRemove.isEmpty()) {
            return;
        }
        if (! Dialogs.confirm(this.getShell(),
                "Remove JSON source",
                "This action will permanently delete the selected JSON sources.\n\nAre you sure you want to proceed?")) {
            return;
        }
        // Indices are removed from highest to lowest so earlier removals do not shift positions
        // still to be removed, and intValue makes remove take an index rather than an object;
        // example: selection [1, 3] removes 3, then 1.
        indicesToRemove.sort(Collections.reverseOrder());
        indicesToRemove.forEach(index -> entries.remove(index.intValue()));
        this.sourceTable.refresh();
        markDirty();
    }

    /**
     * Convert each item in the table list into the equivalent import task.
     */
    private List<JsonImportUnit> buildImportTasks() {
        // Every unit gets the current validateJson flag and this.connection's id, so a connection
        // must be selected whenever rows exist.
        List<JsonImportUnit> tasks = new ArrayList<>();
        for (ImportTableEntry entry : entries) {
            tasks.add(new JsonImportUnit(
                validateJson,
                new ImportTarget(
                    this.connection.getId(),
                    entry.getDatabaseName(),
                    entry.getCollectionName(),
                    entry.getInsertionMode()),
                entry.getSource()));
        }
        return tasks;
    }

    private JsonImportTask createTask(String name, boolean fromQueue) {
        // Builds the task from the rows as they are when called.
        return new JsonImportTask(name, buildImportTasks());
    }

    @Override
    public boolean canClose() {
        // Example: dialog answer 0 closes at once; any other answer closes only if unsavedChanges
        // has been cleared meanwhile, such as by a task result.
        if (unsavedChanges) {
            AsyncUtils.reveal(this);
            int userClosedTabAnswer = new UnsavedChangesDialog(this.getShell(), wizard).open();
            if (userClosedTabAnswer == 0) {
                return true;
            }
            return !unsavedChanges;
        }
        return true;
    }

    @Override
    public boolean canSave(boolean fromQueue) {
        // Saving goes through the same unsaved-changes prompt as closing.
        return canClose();
    }

    // SAVE STATE CODE
    public final JsonImportTabState saveState() {
        // The keys written here, tableEntries, unsavedChanges and taskName, are the ones the state
        // constructor reads back.
        JsonImportTabState json = new JsonImportTabState();
        saveConnectionState(json);
        writeTableEntries(json);
        writeUnsavedChanges(json);
        // The name is stored only when set; a missing name reads back as null, and the restored
        // title then falls back to JSON Import.
        if (wizard.getTaskName() != null) {
            json.put("taskName", wizard.getTaskName());
        }
        writeBaseState(json);
        return json;
    }

    private void writeTableEntries(JsonImportTabState json) {
        final ArrayList<Map<String, Object>> entryList = new ArrayList<>();
        // A null list writes an empty array, so every state written here holds a list under
        // tableEntries.
        if (entries != null){
            entries.forEach(entry -> entryList.add(entry.toMap()));
        }
        json.put("tableEntries", entryList);
    }

    private void writeUnsavedChanges(JsonImportTabState json) {
        json.put("unsavedChanges", unsavedChanges);
    }

    // LOAD STATE CODE
    @SuppressWarnings("unchecked")
    private void restoreTableEntries(JsonImportTabState json) {
        // Expects a tableEntries list; each map becomes one row through fromMap, then the table
        // refreshes once.
        for (Map<String, Object> entryMap: (List<Map<String, Object>>)json.get("tableEntries")){
            entries.add(ImportTableEntry.fromMap(entryMap));
        }
        this.sourceTable.refresh();
    }

    private void restoreUnsavedChanges(JsonImportTabState json) {
        // Unboxing needs the key to hold a Boolean, which saveState writes on every call.
        unsavedChanges = (Boolean) json.get("unsavedChanges");
    }

    @Override
    public PersistedState toState() {
        return saveState();
    }
}
