package t3.utils.export.csvimport;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TabManager;
import t3.mongotools.MongoRestore;
import t3.task.ExportUnit;
import t3.task.BsonArchiveImportTask;
import t3.task.BsonFolderImportTask;
import t3.task.Task;
import t3.f.task.TaskBuilder;
import t3.f.task.TaskDialogs;
import t3.f.task.TaskToolbar;
import mongo.utils.PluralText;
import mongo.utils.ToolOption;
import app.utils.connman.Connection;
import t3.utils.export.DumpFile;
import t3.utils.export.DumpFolderScanner;
import t3.utils.export.ImportSourceRef;
import t3.utils.export.formatoptions.FormatOptionsItem;
import t3.utils.export.formatoptions.ImportOptions;
import t3.utils.export.units.ImportUnit;
import app.utils.gui.PathChooserField;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.MessageType;
import t3.dump.DumpRuntime;
import t3.utils.state.State;
import t3.utils.state.StateBag;
import t3.utils.tools.ToolLocator;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.TabFolder;
import t3.utils.ui.tabs.TabItemHost;

import static t3.f.task.TaskType.JOB_EXECUTION;

/**
 * Tab that imports a mongodump root folder with mongorestore, or in archive mode a mongodump archive
 * file, restored whole. validateFolder scans the folder into
 * dumpFiles, the sources panel builds a database and collection tree from them, and refreshUnits
 * turns the checked tree into ImportUnit objects before every validation, task creation and save.
 */
public final class BsonFolderImportTab extends ExportModel {

    private static final String TAB_TYPE = "BsonFolderImportTab";

    /**
     * Factory method that creates and initializes a new tab.
     *
     * @param parent The parent Composite
     * @param item The tab item hosting this tab
     * @param u The list of ImportUnit objects
     * @param name The name for the tab
     * @param sourcePath The Path of the data folder
     * @param connectionToUse The id of the connection to use
     * @param archive Whether the source is a mongodump archive file instead of a folder
     * @return A completely initialized and populated tab
     */
    public static BsonFolderImportTab create(final Composite parent,
                                             final TabItemHost item,
                                             final List<ImportUnit> u,
                                             final String name,
                                             final String sourcePath,
                                                final UUID connectionToUse,
                                             final boolean archive) {
        // The constructor lays out the widgets and loads the folder; initialize() is called
        // separately, once the object exists.
        final BsonFolderImportTab ret = new BsonFolderImportTab(parent, item, u, name, sourcePath, connectionToUse, archive);
        ret.initialize();
        return ret;
    }

    private BsonFolderImportTab(final Composite parent,
                                final TabItemHost item,
                                final List<ImportUnit> u,
                                final String name,
                                final String sourceDir,
                                final UUID connectionToUse,
                                final boolean archive) {
        super(parent, null);
        this.archive = archive;
        this.tabItem = item;
        // Lets the host write the selected sub-tab index into the state object it passes in.
        this.tabItem.setSaveHandler((t, m) -> BsonFolderImportTab.this.saveTabIndex(m));
        // A null list becomes an empty one, so collectFormatOptions can iterate without a null
        // check.
        this.units = u == null ? new ArrayList<>() : u;
        setConnectionId(connectionToUse);
        this.selectedPath = sourceDir;
        initLayout(name);
        // Reset last because initLayout calls setSourceFolder, which sets the flag to true when
        // the folder is valid.
        this.unsavedChanges = false;
    }

    /**
     * Creates a new {@link BsonFolderImportTab} instance
     *
     * @param st The state for the new tab
     * @param bag The StateBag
     */
    BsonFolderImportTab(final BsonFolderImportState st, final StateBag bag) {
        // Units and connection are passed as null here and are restored from the state below. The
        // title comes from "taskName" and the folder from "sourceFolder".
        this(bag.get("parent"), bag.get("tabItem"), null, st.get("taskName"), st.get("sourceFolder"), null, Boolean.TRUE.equals(st.get("archive")));
        
    	TabManager.getInstance().bindTab(this, createTask(taskDialog.getTaskName(), false));

        // Restoring units also reloads the sources with preserve=true, which re-checks tree nodes
        // whose "db.collection" key matches a restored unit's format option.
        restoreUnits(st);
        loadSources();
        loadDefaults();
        restoreSelectedPath(st);
        restoreTabIndex(st);
        this.unsavedChanges = st.get("unsavedChanges");
        // A pending change is shown as a trailing '*' in the tab title.
        this.tabItem.setText(displayName(st.get("taskName")) + (this.unsavedChanges ? "*" : ""));
        restoreConnection(st, a -> {
            // The executable is resolved from the connection URI, so it is looked up again before
            // listeners hear of the new connection.
            refreshMongorestore();
            this.connectionEvents.publish(a);
        });
    }

    /**
     * With no connection the tool is cleared, and collectErrors then reports a missing
     * mongorestore. refreshState runs in both cases.
     */
    private void refreshMongorestore() {
        final Connection conn = this.getConnection();
        if (conn == null) {
            this.mongoRestore = null;
        } else {
            this.mongoRestore = MongoRestore.find(new ToolLocator(DumpRuntime.fromSettings()));
        }

        this.refreshState();
    }

    /**
     * @param n Some string to use as a name
     * @return The given name if not blank, or a default value if it is
     */
    private String displayName(final String n) {
        return PluralText.isBlank(n) ? (archive ? "BSON Archive Import" : "BSON Folder Import") : n;
    }

    private void initLayout(final String tabTitle) {
        this.setLayout(GridLayoutBuilder.create()
                .columns(1)
                .spacing(5, SWT.DEFAULT)
                .build());
        this.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .build());

        // collectErrors decides whether the task can start. A result renames the tab, clears the
        // unsaved flag and rebinds the tab to the returned task.
        this.taskDialog = new TaskBuilder()
            .setName(tabTitle)
            .setDescription("BSONFolderImport Tab")
            .setStartAndStoppable(this::collectErrors)
            .setShell(this.getShell())
            .setAction((t, b) -> this.createTask(t, b))
            .setOnResult(t -> {
                if (!this.tabItem.isDisposed()) {
                    this.tabItem.setText(t.getName());
                }

                this.unsavedChanges = false;
                TabManager.getInstance().bindTab(this, t);
                this.onChanged();
            })
            .setOnStart(() -> {
                refreshUnits();
                // This is the number of import units, not collections. A fully checked, unrenamed
                // tree gives 1; otherwise there is one unit per checked database plus one per
                // checked collection outside those databases.
                final int selected = units.size();
                if (!TaskDialogs.confirmImport(getShell(), selected, JOB_EXECUTION)) {
                    return;
                }

                // The task runs its import through the import/export service at once.
                createTask(taskDialog.getTaskName(), false).execute(java.time.Instant.now());
                AppWindow.getInstance().showTaskView();
            })
            .setCancelled(() -> this.unsavedChanges)
            .build();

        this.taskToolbar = new TaskToolbar(this, SWT.NULL, taskDialog);
        taskToolbar.setActionsEnabled(true);

        bindConnection(this, this.getTargetConnection());

        // Must run before the folder is loaded, because validateFolder asks this tool whether it
        // supports --gzip.
        this.refreshMongorestore();

        this.connectionEvents.addListener(conn -> {
            this.onConnectionChanged(conn);
            this.refreshMongorestore();
            this.onChanged();
        });

        createPathSection(this);
        initSelectionState();
        this.createTabs(this);
        // Runs after the path field and the tabs exist: on failure it focuses folderPathInput, and
        // on success it reloads sourcesPanel. preserve=true keeps checks that match existing
        // units.
        this.setSourceFolder(this.selectedPath, true);
        this.tabItem.setText(displayName(tabTitle));
    }

    @SuppressWarnings("Duplicates")
    private void createPathSection(final Composite main) {
        final Composite section = new Composite(main, SWT.NULL);
        section.setLayout(GridLayoutBuilder.create().margins(5, 5).columns(1).build());
        section.setLayoutData(GridDataBuilder.create().build());

        final Label label = new Label(section, SWT.NULL);
        label.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());
        label.setText(archive ? "Select mongodump archive file to import:" : "Select mongodump folder to import:");

        // The first callback only flags a change. The second loads the folder with preserve=false,
        // so a newly chosen folder starts fully checked. The third opens the folder dialog.
        this.folderPathInput = new PathChooserField(
                section,
                x -> this.onChanged(),
                x -> {
                    this.setSourceFolder(x, false);
                    this.refreshActions();
                },
                () -> chooseFolder()
        );
        this.folderPathInput.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .span(2, 1)
                .build());
        this.folderPathInput.setValue(this.selectedPath);
    }

    @Override
    protected List<String> collectErrors() {
        // Units are rebuilt first, so the superclass checks see the current tree selection.
        refreshUnits();

        final List<String> ret = super.collectErrors();

        if (getTargetConnection() == null) {
            ret.add("No target connection selected");
        }

        if (mongoRestore == null) {
            ret.add("No 'mongorestore' executable present");
        }

        if (this.isCompressed() && this.mongoRestore != null && !this.mongoRestore.hasOption("--gzip")) {
            ret.add("The selected archive file is compressed but your mongorestore executable does not " +
                    "support compression (the --gzip flag)");
        }

        // Scans the folder again, which also refreshes dumpFiles and the compressed flag.
        final String error = this.validateFolder(this.selectedPath);
        if (!error.isEmpty()) {
            ret.add(error);
        }

        // An archive cannot be browsed, so it has no tree to check.
        final String e2 = archive ? "" : this.sourcesPanel.validationError();
        if (!e2.isEmpty()) {
            ret.add(e2);
        }

        return ret;
    }

    /**
     * Normalizes the selected path to (if necessary) transform a non-absolute path (thus referenced to
     * the user's home directory) into its absolute equivalent, and returns the resulting {@link
     * Path} instance.
     *
     * @return The normalized path
     */
    private Path resolveSourcePath() {
        Path path = Paths.get(this.selectedPath);
        // A relative path is taken against the user's home, e.g. "dumps/d1" becomes
        // "<home>/dumps/d1". If user.home is unset, the path stays relative.
        if (!path.isAbsolute()) {
            final String home = System.getProperty("user.home");
            if (home != null) {
                path = Paths.get(home, this.selectedPath);
            }
        }

        return path;
    }

    private boolean compressed;

    /** Whether the source is a mongodump archive file, restored whole through --archive. */
    private final boolean archive;

    @Override
    protected boolean isCompressed() {
        return this.compressed;
    }

    @Override
    public List<ImportUnit> getUnits() {
        return this.units;
    }

    /**
     * Items are keyed by getKey() in unit order, and a repeated key keeps the last item. reload
     * looks items up as "originalDb.originalCollection".
     */
    final Map<String, FormatOptionsItem> collectFormatOptions() {
        final Map<String, FormatOptionsItem> ret = new LinkedHashMap<>();
        for (final ImportUnit unit : this.units) {
            final List<FormatOptionsItem> items = unit.getCollections();
            for (final FormatOptionsItem i : items) {
                ret.put(i.getKey(), i);
            }
        }

        return ret;
    }

    private List<ImportUnit> units;
    private PathChooserField folderPathInput;    // DATA Input Widget

    protected String chooseFolder() {
        if (archive) {
            final File file = AsyncUtils.chooseOpenFile(getShell(), "Select mongodump archive", Optional.of(new String[] {"*.agz", "*"}),
                    Optional.empty(), Optional.empty());
            return file == null ? null : file.getPath();
        }
        return AsyncUtils.selectDirectory(getShell(), "Select mongodump folder", Optional.empty());
    }

    /**
     * Filled by validateFolder and read by ImportSourcesComposite.reload. It is cleared on every
     * validation, so it is empty after any failed check.
     */
    final List<DumpFile> dumpFiles = new ArrayList<>();

    /**
     * Checks the given folder and collects the dump files found in it.
     *
     * @param path The path to check
     * @return The empty string if valid, or an error message if not
     */
    final String validateFolder(final String path) {
        // Cleared first, so an invalid folder leaves no files from an earlier folder behind.
        dumpFiles.clear();
        final String normalized = Strings.nullToEmpty(path).trim();
        if (normalized.isEmpty()) {
            return "Please select a directory";
        }

        // Resolves a relative path against the user's home, as resolveSourcePath does for the
        // import itself, and removes "." and ".." segments, e.g. "a/../b" becomes "<home>/b".
        final Path given = Paths.get(normalized);
        final String home = System.getProperty("user.home");
        final Path value = (given.isAbsolute() || home == null ? given.toAbsolutePath() : Paths.get(home, normalized)).normalize();
        final File f = value.toFile();
        if (!f.exists()) {
            return "Directory does not exist: " + value;
        } else if (!f.canRead()) {
            return "You don't have read permission for " + value;
        } else if (archive) {
            // An archive is compressed when it starts with the gzip magic number.
            try (InputStream in = Files.newInputStream(value)) {
                this.compressed = in.read() == 0x1f && in.read() == 0x8b;
            } catch (final IOException e) {
                return "Error reading the archive file: " + e.getMessage();
            }
            return "";
        } else if (!f.isDirectory()) {
            return "The selected path already exists and is not a directory.";
        }

        try {
            this.dumpFiles.addAll(DumpFolderScanner.scan(value.toString()));
        } catch (final IOException e) {
            return "Error reading directory: " + e.getMessage();
        }

        if (this.dumpFiles.isEmpty()) {
            return "The selected folder does not seem to contain any mongodump exported data.\n\nmongodump folders have the following structure:\n\n" +
                    "|___ mongodump_root_folder\n" +
                    "       |\n" +
                    "       |___ first_database\n" +
                    "       |      |___ one_collection.bson\n" +
                    "       |      |___ one_collection.metadata.json\n" +
                    "       |\n" +
                    "       |___ second_database (optional)\n" +
                    "       |      |___ another_collection.bson\n" +
                    "       |      |___ another_collection.metadata.json\n" +
                    "       |\n" +
                    "       |___ oplog.bson (optional)\n\n" +
                    "Please select a mongodump root folder.";
        }

        // One distinct value means all files are compressed or none are; two means a mix. An empty
        // list cannot reach this point.
        final List<Boolean> compressionStates = this.dumpFiles
                .stream()
                .map(x -> x.isCompressedDump())
                .distinct()
                .collect(Collectors.toList());

        if (compressionStates.size() != 1) {
            return "The selected directory contains both compressed and uncompressed data.";
        } else {
            // Updated only when the folder is uniform; an earlier failure leaves the previous
            // value in place.
            this.compressed = compressionStates.get(0);

            if (this.compressed && this.mongoRestore != null && !this.mongoRestore.hasOption("--gzip")) {
                return "The selected directory has compressed data but your mongorestore executable does not "
                        + "support compression (the --gzip flag)";
            }
        }

        return "";
    }

    private ImportSourcesComposite sourcesPanel;

    @Override
    protected List<ToolOption> collectRestoreOptions() {
        // An archive is restored whole, from the file that --archive names.
        final List<ToolOption> ret = super.collectRestoreOptions();
        if (this.archive) {
            ret.add(new ToolOption("--archive", resolveSourcePath().toString()));
        }
        return ret;
    }

    @Override
    protected boolean hasSources() {
        // True when at least one database is fully checked, with no renamed database or
        // collection.
        return this.sourcesPanel.checkedDatabases().count() > 0;
    }

    @Override
    protected boolean hasRestorableData() {
        // Needs at least one restorable dump file and a fully checked tree with no renames.
        return this.dumpFiles.stream().anyMatch(ImportSourceRef::isRestorable) &&
                this.sourcesPanel.allNodesChecked();
    }

    /**
     * Private method that decides whether the whole folder can be imported as a single unit
     *
     * @return Whether the source is an archive, or the task is not a batch and a full selection has been made
     */
    private boolean useTreeSelection() {
        return this.archive || !this.exportModel.isBatch() && this.sourcesPanel.allNodesChecked();
    }

    /**
     * Private method that changes the {@link #units} member
     */
    private void refreshUnits() {
        // Two shapes. A fully checked batch-free tree becomes one unit on the whole folder, with
        // index and restore options. Otherwise there is one unit per export node, carrying --db or
        // --db/--collection.
        final List<ToolOption> baseOptions = collectBaseOptions();

        if (this.useTreeSelection()) {
            baseOptions.addAll(this.collectIndexOptions());
            baseOptions.addAll(this.collectRestoreOptions());

            this.units = Collections.singletonList(this.buildUnitFromPath(
                    resolveSourcePath(),
                    new ImportOptions(baseOptions),
                    this.sourcesPanel.selectedCollections().collect(Collectors.toList())
            ));
        } else {
            final List<ImportUnit> ret = new ArrayList<>();
            this.sourcesPanel.exportNodes().forEach(treeNode -> {
                // Each unit gets its own copy of the base options, so the --db and --collection
                // added for one node do not leak into the next.
                final ImportOptions options = new ImportOptions(new ArrayList<>(baseOptions));
                final ImportUnit unit = this.buildUnit(options, treeNode);
                if (unit.requiresIndexes()) {
                    options.addAll(collectIndexOptions());
                }
                ret.add(unit);
            });

            this.units = ret;
        }
    }

    /**
     * A database node imports all its children under --db. A collection node adds --db from its
     * parent and --collection. Any other node type throws.
     */
    private ImportUnit buildUnit(final ImportOptions opts, final ImportNode treeNode) {
        final Path source = treeNode.getFirstSource();
        final List<FormatOptionsItem> formatOptions;

        if (treeNode instanceof ImportDatabase) {
            final String db = treeNode.getName();
            formatOptions = ((ImportDatabase) treeNode).getChildren().stream()
                    .map(ImportCollection.class::cast)
                    .map(ImportCollection::toFormatOptions)
                    .collect(Collectors.toList());
            opts.add(new ToolOption("--db", db));
        } else if (treeNode instanceof ImportCollection) {
            final String db = treeNode.getParent().getName();
            final String col = treeNode.getName();
            formatOptions = Collections.singletonList(((ImportCollection) treeNode).toFormatOptions());
            opts.add(new ToolOption("--db", db));
            opts.add(new ToolOption("--collection", col));
        } else {
            throw new IllegalArgumentException("treeNode");
        }

        return new ImportUnit(source, opts, formatOptions);
    }

    /**
     * Private method to set the dump location field to a new value.
     *
     * @param path The new path value
     * @param preserve Whether the current selection should be preserved (if possible) when the sources are reloaded
     */
    private void setSourceFolder(final String path, final boolean preserve) {
        // A null or empty path is ignored without a message, e.g. a new tab with no folder yet.
        if (Strings.isNullOrEmpty(path)) {
            return;
        }

        final String err = this.validateFolder(path);
        // On failure selectedPath keeps its previous value and the tree is not reloaded.
        if (!err.isEmpty()) {
            Dialogs.show(this.getShell(), MessageType.ERROR, "Error", err);
            this.folderPathInput.focus();
            return;
        }

        // Must be set before reloadSources, which reads tab.selectedPath.
        this.selectedPath = path;
        sourcesPanel.reloadSources(preserve);
        this.unsavedChanges = true;
        this.refreshActions();
    }

    /**
     * Returns a {@link Task} representing this panel and the current state of the units being imported
     *
     * @param name The name of the task
     * @param isStarted Not used when building the task
     * @return A new Task instance
     */
    private Task createTask(final String name, final boolean isStarted) {
        // Units are rebuilt so the task carries the current tree selection.
        this.refreshUnits();
        if (archive) {
            return new BsonArchiveImportTask(name, units.get(0), getConnection() == null ? null : getConnection().getId());
        }
        final BsonFolderImportTask task = new BsonFolderImportTask(name);
        task.setSourcePath(this.selectedPath);
        task.setUnits(units);
        task.setConnection(getTargetConnection());
        return task;
    }


    private ImportUnit buildUnitFromPath(final Path path, final ImportOptions baseOptions, final List<ImportCollection> collections) {
        final List<FormatOptionsItem> formatOptions = new ArrayList<>();
        for (final ImportCollection i : collections) {
            formatOptions.add(i.toFormatOptions());
        }
        return new ImportUnit(path, baseOptions, formatOptions);
    }

    private TabFolder tabFolder;

    private void createTabs(final Composite main) {
        this.tabFolder = new TabFolder(main, true);
        this.tabFolder.setLayoutData(GridDataBuilder.fill()
                .indent(4, 4)
                .grab(true, true)
                .build());
        this.tabFolder.addSelectionListener(new ImportTabSelectionListener(this));

        this.sourcesPanel = new ImportSourcesComposite(this, this.tabFolder);
        this.tabFolder.addTab("Import sources", sourcesPanel);
        this.tabFolder.addTab("BSON options", createBsonOptions(this.tabFolder));
        this.sourcesPanel.setFocus();
    }

    public final BsonFolderImportState createState() {
        final BsonFolderImportState ret = new BsonFolderImportState();

        // Units are rebuilt first, so the saved units match what the tree shows.
        this.refreshUnits();
        this.saveBaseState(ret);
        this.saveSelectedPath(ret);
        this.saveUnits(ret);

        // With no "taskName" key, restoring falls back to the default display name.
        if (this.taskDialog.getTaskName() != null) {
            ret.put("taskName", this.taskDialog.getTaskName());
        }

        ret.put("unsavedChanges", this.unsavedChanges);
        // saveSelectedPath has already copied the field text into selectedPath, so "selectedPath"
        // and "sourceFolder" hold the same value.
        ret.put("sourceFolder", this.selectedPath);
        ret.put("archive", this.archive);

        this.saveConnectionId(ret);
        this.saveTabIndex(ret);

        return ret;
    }

    /**
     * Private method to put the units list into the active state
     *
     * @param state The state to be filled
     */
    @SuppressWarnings("Duplicates")
    private void saveUnits(final BsonFolderImportState state) {
        // An empty list writes no "unit" key; restoreUnits then returns early and keeps the empty
        // list.
        if (this.units == null || this.units.isEmpty()) {
            return;
        }

        final List<Map<String, Object>> nit = new ArrayList<>();
        for (final ImportUnit u : this.units) {
            nit.add(u.toMap());
        }

        state.put("unit", nit);
    }

    /**
     * Private method to populate the units list from the given state object
     *
     * @param from The State object being restored
     */
    @SuppressWarnings("Duplicates")
    private void restoreUnits(final BsonFolderImportState from) {
        final List<Map<String, Object>> info = from.get("unit");
        if (info == null) {
            return;
        }

        final List<ImportUnit> nits = new ArrayList<>();

        for (final Map<String, Object> map : info) {
            final ImportUnit unit;

            try {
                unit = (ImportUnit)ExportUnit.create("BSONImportUnit", map);
            } catch (final IllegalStateException ise) {
                Logger.error(ise, "Cannot read Task Unit from map!");
                continue;
            }

            nits.add(unit);
        }

        this.units = nits;
        this.sourcesPanel.reloadSources(true);
    }

    /**
     * Private method to place the data directory path into the save state
     */
    private void saveSelectedPath(final BsonFolderImportState fill) {
        // Saves the text currently in the field, which may differ from the last validated folder.
        this.selectedPath = this.folderPathInput.getValue();
        fill.put("selectedPath", Strings.nullToEmpty(this.selectedPath));
    }

    /**
     * Private method to set the value of the data directory path based on the save state
     * @param from The save state to read from
     */
    private void restoreSelectedPath(BsonFolderImportState from) {
        final String u = from.get("selectedPath");
        this.folderPathInput.setValue(u);
        this.selectedPath = u;
    }

    /**
     * Stores the index of the selected tab in the save state.
     *
     * @param to The save state to fill
     */
    private void saveTabIndex(final t3.utils.state.PersistedState to) {
        to.put("tabSelectionIndex", this.tabFolder.getSelectionIndex());
    }

    /**
     * Private method to restore tab selection based on a save state
     */
    private void restoreTabIndex(final BsonFolderImportState state) {
        this.tabFolder.setSelection((Integer)state.get("tabSelectionIndex"));
    }

    @Override
    public State getState() {
        return this.createState();
    }
}
