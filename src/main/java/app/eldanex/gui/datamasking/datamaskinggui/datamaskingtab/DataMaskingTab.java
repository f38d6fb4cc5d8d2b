/*
 * Hosts a data masking job in a closable connection tab: a toolbar row sits above a folder that
 * holds the Overview page, an optional tutorial page and one page per opened masking unit. The
 * static factories build or copy the job, then pass a working copy and a saved copy to the private
 * constructor, which builds the UI; createTab calls initialize once construction has finished. The
 * job reports edits back through onChanged, which refreshes the unit table, the add button and the
 * title's unsaved mark, found by comparing the map forms of the two copies. unitTabs pairs each
 * unit with its page control, and getState together with the descriptor constructor saves and
 * restores the job, connections, open unit pages and selected page.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DragAndDropComposite;
import app.eldanex.gui.TabManager;
import t3.eldanex.gui.dialogs.CollectionSelectionDialog;
import t3.eldanex.gui.events.ChangeListener;
import t3.task.DataMaskingTask;
import t3.task.MaskingDialogs;
import t3.scheduler.TaskUtils;
import t3.f.task.TaskAction;
import t3.f.task.TaskBuilder;
import t3.f.task.TaskDialog;
import t3.f.task.TaskDialogs;
import t3.f.task.TaskToolbar;
import t3.f.task.TaskType;
import t3.f.task.UnsavedChangesDialog;
import t3.utils.gui.ClosableTab;
import mongo.utils.Feature;
import mongo.utils.InsertionMode;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionListener;
import t3.utils.export.ContentPiece;
import t3.utils.gui.StatePersistable;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.settings.AppSettings;
import t3.utils.state.StateBag;
import t3.utils.state.TabState;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.TabFolder;
import t3.utils.tabs.WidgetFactory;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.swt.tabs.TabItemHolder;
import t3.utils.ui.tabs.TabItemHost;
import t3.utils.tutorial.TutorialHost;
import t3.utils.tutorial.TutorialPanel;

public class DataMaskingTab extends ConnectionTab implements ChangeListener, TaskAction, TutorialHost, ClosableTab, StatePersistable, RunState {

    /**
     * The working job that the tab edits; it reports changes back to this tab as its change
     * listener and run state.
     */
    final DataMaskingJob job;
    /**
     * The copy last saved as a task; null means the job was never saved, and isJobModified then
     * reports no change.
     */
    private DataMaskingJob savedJob;
    TabFolder tabFolder;
    CheckboxTableViewer unitTable;
    ToolItem addItem;
    ToolItem editItem;
    ToolItem removeItem;
    CTabItem overviewTab;
    CTabItem tutorialTab;
    ContentPiece overviewExport;
    ContentPiece targetExport;
    DragAndDropComposite sourceView;
    DragAndDropComposite targetView;
    private TutorialPanel tutorial;
    private TaskDialog taskDialog;
    /**
     * Pairs each unit with its page control; a dispose listener added in createUnitTab drops the
     * entry when that page's tab item is closed.
     */
    private final Map<DataMaskingUnit, DataMaskingUnitTab> unitTabs;
    /**
     * Holds the host tab item whose text is used as the title.
     */
    private final TabItemHolder tabSupport;

    /**
     * With a connection, it serves as both source and target, and each (database, collection) pair
     * becomes a unit; without one, the only connection in the tree is used when exactly one
     * exists. No saved copy or name is passed, so emulate is false and each unit's mapping is
     * filled from schema analysis.
     */
    public static DataMaskingTab createWithConnection(Composite parent, TabItemHost app, Connection c, List<Pair<String, String>> collections) {
        DataMaskingJob job = new DataMaskingJob();
        if (c != null) {
            UUID id = c.getUuid();
            job.setSourceConnectionId(id);
            job.setTargetConnectionId(id);

            for (Pair<String, String> collection : collections) {
                String db = collection.getFirst();
                String col = collection.getSecond();

                // The database must be non-blank but the collection only non-empty, so a
                // collection named "  " is kept while a database named "  " is skipped.
                if (StringUtils.isNotBlank(db) && !Strings.isNullOrEmpty(col)) {
                    DataMaskingUnit unit = DataMaskingUnit.create(job, db, col);
                    job.addUnit(unit);
                }
            }
        } else {
            List<Connection> connections = AppWindow.getInstance().getTreeView().getConnections();
            if (connections.size() == 1) {
                UUID id = connections.get(0).getUuid();
                job.setSourceConnectionId(id);
                job.setTargetConnectionId(id);
            }
        }
        return createWithSavedJob(parent, app, job, null, null);
    }

    /**
     * Copying twice keeps the working job and the saved copy independent of the caller's object
     * and of each other; because they start equal, the tab opens unmodified. Emulate is true, so
     * existing unit mappings are kept.
     */
    public static DataMaskingTab createWithJob(Composite parent, TabItemHost app, DataMaskingJob job,
                                               String name) {
        DataMaskingJob currentJob = job.copy();
        return createTab(parent, app, currentJob, currentJob.copy(), name, true);
    }

    public static DataMaskingTab createWithSavedJob(Composite parent, TabItemHost app, DataMaskingJob job,
                                                    DataMaskingJob savedJob, String name) {
        return createTab(parent, app, job, savedJob, name, false);
    }

    public static DataMaskingTab createTab(Composite parent, TabItemHost app, DataMaskingJob job,
                                           DataMaskingJob savedJob, String name, boolean emulate) {
        DataMaskingTab instance = new DataMaskingTab(parent, app, job, savedJob, name, emulate);
        instance.initialize();
        return instance;
    }

    private DataMaskingTab(Composite parent, TabItemHost app, DataMaskingJob job,
                           DataMaskingJob savedJob, String name, boolean emulate) {
        super(parent, SWT.NONE, null, null);
        this.tabSupport = new TabItemHolder(app);
        // When the tab moves to another host, the task dialog is re-parented to the new shell;
        // taskDialog is assigned later in buildUi and is read only when the listener fires.
        app.addMoveListener((host, source) -> taskDialog.setParentShell(source.getParent()
                .getShell()));
        this.job = job;
        this.job.setChangeListener(this);
        this.job.setRunState(this);
        this.savedJob = savedJob;

        // Each connection is restored only when its id is set and findConnection returns it; the
        // listener makes a later event on that connection clear it from the tab.
        UUID sourceId = job.getSourceConnectionId();
        Connection source = AppWindow.getInstance()
                .getApp()
                .findConnection(sourceId, false);
        if (sourceId != null && source != null) {
            setSourceId(sourceId);
            updateSourceConnection(source);
            addConnectionListener(source, sourceListener);
        }

        UUID targetId = job.getTargetConnectionId();
        Connection target = AppWindow.getInstance()
                .getApp()
                .findConnection(targetId, false);
        if (targetId != null && target != null) {
            setTargetId(targetId);
            updateTargetConnection(target);
            addConnectionListener(target, targetListener);
        }

        this.unitTabs = new ConcurrentHashMap<>();
        buildUi(name);
        // Passing emulate runs schema analysis for each unit with timeout set to !emulate: a new
        // tab (false) sets every unit's mapping from the analysis, while a copied or restored job
        // (true) keeps its mappings.
        applyUnitsEnabled(emulate);
        // Added after buildUi, because tabFolder is created there.
        this.tabFolder.addSelectionListener(new TabSelectionListener(this));
    }

    /**
     * Restores a tab from a saved descriptor: the parent and host come from the state bag, the job
     * and the optional saved copy are rebuilt from their maps, and emulate is true so saved
     * mappings are not replaced.
     */
    @SuppressWarnings("unchecked")
    public DataMaskingTab(DataMaskingTabDescriptor config, StateBag state) {
        this(
                (Composite) state.get("parent"),
                (TabItemHost) state.get("tabItem"),
                DataMaskingJob.fromMap((Map<String, Object>) config.get("job")),
                config.get("savedJob") != null
                        ? DataMaskingJob.fromMap((Map<String, Object>) config.get("savedJob"))
                        : null,
                (String) config.get("taskName"),
                true);
        // Binds this tab to a task built from the dialog's current name with schedule false.
        TabManager.getInstance().bindTab(this, createTask(taskDialog.getTaskName(), false));

        // Unboxed directly, so the descriptor must carry this key; getState always writes it.
        boolean isTutorialDisplayed = (Boolean) config.get("isTutorialDisplayed");
        if (isTutorialDisplayed) {
            showTutorial();
        }

        // The name a new data masking tab gets, until the task's name replaces it.
        ((TabItemHost) state.get("tabItem")).setText("Data Masking");
        // Queued so the task name replaces the generic text set just above, on the UI thread.
        AsyncUtils.asyncExec(this::refreshTabTitle);

        // Saved unit pages are reopened only once the source connection is back, because their
        // indexes refer to the restored job's units.
        onSourceConnectionRestored(config, (t) -> {
            restoreOpenUnits(config);
            runLater(() -> AsyncUtils.execIfAlive(sourceView, () -> sourceView.setContentPiece(overviewExport)));
        });

        onTargetConnectionRestored(config, (t) -> {
            runLater(() -> AsyncUtils.execIfAlive(targetView, () -> targetView.setContentPiece(targetExport)));
        });
    }

    /**
     * Does nothing while the task is unnamed or the tab is disposed; otherwise a modified job
     * marks the name, e.g. "Customers" becomes "Customers*".
     */
    private void refreshTabTitle() {
        String title = this.taskDialog.getTaskName();
        if (title == null || isDisposed()) {
            return;
        }

        TabItemHost ti = this.tabSupport.getTabItem();
        if (isJobModified()) {
            ti.setText(title + "*"); // mark as unsaved
        } else {
            ti.setText(title);
        }
    }

    /**
     * Compares map forms rather than object identity; an unsaved or unnamed job counts as
     * unmodified, so closing it shows no prompt.
     */
    private boolean isJobModified() {
        if (this.savedJob == null || this.taskDialog.getTaskName() == null) {
            return false;
        }
        return !this.savedJob.toMap().equals(this.job.toMap());
    }

    /**
     * Sets each unit's mapping from schema analysis only when enabled is false; see the
     * constructor for which factories pass which value.
     */
    private void applyUnitsEnabled(boolean enabled) {
        for (DataMaskingUnit unit : this.job.getUnits()) {
            runUnit(unit, !enabled);
        }
    }

    /**
     * Builds a three-column toolbar row (task buttons, unit actions, right-aligned tutorial
     * button) above the tab folder, which grabs the remaining space.
     */
    private void buildUi(String name) {
        this.setLayout(GridLayoutBuilder.create()
                .margins(3, 3, 0, 0)
                .spacing(0, 5)
                .build());

        // toolbar
        Composite toolbar = new Composite(this, SWT.NONE);
        // The task dialog uses getUnitDescriptions as its validation list, createTask to build the
        // saved task, result to record the saved copy, and runAllUnits to start.
        this.taskDialog = new TaskBuilder().setName(name)
                .setDescription("DataMasking Tab")
                .setStartAndStoppable(this::getUnitDescriptions)
                .setShell(this.getShell())
                .setAction(this::createTask)
                .setOnResult(this::result)
                .setOnStart(this::runAllUnits)
                .setCancelled(this::isJobModified)
                .build();

        toolbar.setLayoutData(GridDataBuilder.create()
                .align(4, 4)
                .grab(true, false)
                .build());
        toolbar.setLayout(GridLayoutBuilder.create()
                .margins(0, 0)
                .spacing(0, 0)
                .columns(3)
                .equalWidth(false)
                .build());

        TaskToolbar taskButtons = new TaskToolbar(toolbar, SWT.NONE, this.taskDialog, "Run all units", null);
        taskButtons.setLayoutData(GridDataBuilder.create()
                .grab(false, false)
                .align(4, 4)
                .indent(0, 5)
                .build());

        ToolBar actionBar = (ToolBar) WidgetFactory.TOOLBAR.createWidget(toolbar);
        actionBar.setLayout(GridLayoutBuilder.create()
                .margins(0, 5)
                .build());
        actionBar.setLayoutData(GridDataBuilder.create()
                .indent(0, 5)
                .build());

        ToolItem run = new ToolItem(actionBar, SWT.PUSH);
        run.setImage(IconPaths.getImage(IconNames.RunSelection));
        run.setText("Run enabled units");
        run.setToolTipText("Run units that are enabled in the unit table");
        run.addSelectionListener(new RunEnabledUnitsListener(this));

        this.addItem = new ToolItem(actionBar, SWT.PUSH);
        this.addItem.setImage(IconPaths.getImage(IconNames.Add));
        this.addItem.setText("Add unit");
        this.addItem.setToolTipText("Add data masking unit");
        this.addItem.addSelectionListener(new AddUnitsListener(this));

        this.editItem = new ToolItem(actionBar, SWT.PUSH);
        this.editItem.setImage(IconPaths.getImage(IconNames.Edit));
        this.editItem.setText("Edit unit");
        this.editItem.setToolTipText("Configure data masking configuration for this unit");
        this.editItem.addSelectionListener(new EditUnitsListener(this));
        // Edit and remove start disabled; TabSelectionListener enables them depending on the
        // selected page and the table selection.
        this.editItem.setEnabled(false);

        this.removeItem = new ToolItem(actionBar, SWT.PUSH);
        this.removeItem.setImage(IconPaths.getImage(IconNames.Delete));
        this.removeItem.setText("Remove unit");
        this.removeItem.setToolTipText("Remove data masking unit");
        this.removeItem.addSelectionListener(new RemoveUnitsListener(this));
        this.removeItem.setEnabled(false);

        // allow end alignment
        ToolBar rightbar = (ToolBar) WidgetFactory.TOOLBAR.createWidget(toolbar);
        rightbar.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .align(SWT.CENTER | SWT.END, 4)
                .indent(0, 5)
                .build());
        rightbar.setLayout(GridLayoutBuilder.create()
                .build());
        ToolItem tutorial = new ToolItem(rightbar, SWT.PUSH);
        tutorial.setImage(IconPaths.getImage(IconNames.GenerateDocumentation));
        tutorial.setText("Show tutorial");
        tutorial.setToolTipText("Show a quick tutorial on how to use Data Masking");
        tutorial.addSelectionListener(new ResetSelectionListener(this));

        // units
        this.tabFolder = AsyncUtils.createTabFolder(this);
        this.tabFolder.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .build());
        this.overviewTab = this.tabFolder.addTab("Overview", newOverviewTab(this.tabFolder));
        this.tabFolder.setSelection(this.overviewTab);
        // A new, unnamed tab opens on the tutorial when the Overview built it (the first time only)
        // and the user has not hidden it.
        if (this.tutorialTab != null && StringUtils.isEmpty(name) && !AppSettings.getInstance().isDataMaskingTutorialHidden()) {
            this.tabFolder.setSelection(this.tutorialTab);
        } else {
            this.tabFolder.setSelection(this.overviewTab);
        }
        // Units are added from the source connection, so the button stays off until one is set.
        this.addItem.setEnabled(getSourceConnection() != null);
    }

    /**
     * Displays a tutorial if not already shown
     */
    final void showTutorial() {
        // The panel is built only when absent or disposed, so repeated clicks reuse the open
        // tutorial; updateUi runs in either case.
        if (AsyncUtils.isDisposed(this.tutorial)) {
            final String BLOG_URL = "https://docs.docuvault.example/knowledge-base/articles/mongodb-data-masking-tool/?";
            this.tutorial = TutorialPanel.builder(this.tabFolder, this, "Data Masking")
                    .steps(TutorialPanel.step("Select a source collection:",
                            "Choose a collection in the Connection Tree and open Data Masking either from the toolbar or by right-click. Docuvault will automatically create its corresponding data masking unit in the Overview tab. If no connections are active when Data Masking is triggered, click on \"Select source connection\" in the Overview tab."),
                            TutorialPanel.step("Add more data masking units:",
                                    "Each data masking unit corresponds to a collection to be obfuscated. Click on the Overview tab to view any automatically-created units from Step 1. To add more units, click on \"Add unit\" or drag and drop collections from the Connection Tree. Each unit will open in a separate Data Masking Unit tab."),
                            TutorialPanel.step("Apply a data masking method to each field:",
                                    "Open a Data Masking unit, right-click on a field, and choose Edit Mask – or click on the button in the toolbar – to <a href=\"" +
                                            BLOG_URL + "utm_source=data-masking&utm_medium=tutorial&utm_campaign=inapp#apply-data-masking-techniques-to-fields\">apply a data masking technique to that field</a>. Repeat as needed until you have masked the entire collection."),
                            TutorialPanel.step("Choose a target collection or overwrite the source:",
                                    "By default, the masked copy will be saved as a new target collection named \"«source_collection_name»_masked\". You can also select a different target collection or choose to overwrite the source collection."),
                            TutorialPanel.step("Preview masked documents:",
                                    "The JSON Preview tab dynamically updates as you make changes. Double-check that your documents look correct and make adjustments as needed."),
                            TutorialPanel.step("Run Data Masking – or save it as a task for future reuse:",
                                    "Click on \"Run all units\" to run all units or on \"Run enabled units\" to run the enabled units in the Overview tab. Alternatively, save the data masking job as a task that you can later run on-demand or schedule.")
                    )
                    .withId("datamasking")
                    .withSubtitle("Protect sensitive data by masking collections in just a few steps")
                    .withFooter("")
                    .build();
            // Inserted at index 0, ahead of Overview and of any unit tab opened before.
            this.tutorialTab = this.tabFolder.insertTab("Data Masking tutorial", this.tutorial, true, 0);
        }
        updateUi(); // force to refresh UI components;
    }

    private Composite newOverviewTab(Composite parent) {
        return new DataMaskingTabComposite(this, parent);
    }

    /**
     * Validates every unit against the source connection and returns only the issue descriptions
     * for the task dialog.
     */
    private List<String> getUnitDescriptions() {
        return this.job.validate(this.getSourceConnection(), this.job.getUnits())
                .stream()
                .map(ValidationIssue::getDescription)
                .collect(Collectors.toList());
    }

    /**
     * Runs only the units included in the unit table.
     */
    final void runEnabledUnits() {
        List<DataMaskingUnit> units = this.job.getIncludedUnits();
        // Run all is validated by the task dialog; run enabled and run selected validate here.
        if (!validateUnits(units)) {
            return;
        }
        executeUnits(units);
    }

    private void runAllUnits() {
        executeUnits(this.job.getUnits());
    }

    final void runSelectedUnits() {
        List<DataMaskingUnit> units = getSelectedUnits();
        if (!validateUnits(units)) {
            return;
        }
        executeUnits(units);
    }

    /**
     * Shows every issue in one error dialog, e.g. two issues give the heading followed by two
     * lines, and returns false so the caller stops before confirmation.
     */
    private boolean validateUnits(List<DataMaskingUnit> units) {
        List<ValidationIssue> issues = this.job.validate(this.getSourceConnection(), units);
        if (!issues.isEmpty()) {
            String message =
                    "You must correct the following issues before proceeding:\n\n"
                            + String.join("\n",
                            issues.stream()
                                    .map(ValidationIssue::getDescription)
                                    .collect(Collectors.toUnmodifiableList()));
            Dialogs.showError(getShell(), "Failed to Run", message);
            return false;
        }

        return true;
    }

    private boolean confirmJobExecution(List<DataMaskingUnit> units) {
        return TaskDialogs.confirmDataMasking(getShell(), units, TaskType.JOB_EXECUTION);
    }

    /**
     * Order: user confirmation, the license feature check, the document-limit dialog when
     * MaskingDialogs.isLicensed is true, then the run. Any exception is logged and shown in an
     * error dialog instead of propagating.
     */
    private void executeUnits(List<DataMaskingUnit> units) {
        if (!confirmJobExecution(units)) {
            return;
        }

        try {
            if (!InsertionMode.hasFeature(Feature.DATA_MASKING)) {
                Dialogs.showWarning(getShell(),
                        "Data Masking Unavailable",
                        "Data Masking is not available with the current license.");
                return;
            }

            if (MaskingDialogs.isLicensed()) {
                MaskingDialogs.showDocumentLimitDialog(getShell());
            }

            this.job.runUnits(units);
        } catch (Exception e) {
            Logger.warn(e);
            Dialogs.showError(getShell(), "Error during data masking", e.getMessage(),
                    e);
        }
    }

    final void onJobChanged() {
        updateUi();
    }

    /**
     * The title is refreshed here only when the job differs from its saved copy; result and
     * execute rewrite the title in the other cases.
     */
    private void onUnitsChanged() {
        AsyncUtils.asyncExec(this.addItem, () -> this.addItem.setEnabled(getSourceConnection() != null));

        refreshUnitTable();
        if (isJobModified()) {
            AsyncUtils.asyncExec(this::refreshTabTitle);
        }
        onJobChanged();
    }

    /**
     * The tab is revealed first so the prompt refers to a visible tab; closing proceeds only when
     * the dialog returns button 0.
     */
    @Override
    public boolean confirmClose() {
        if (isJobModified()) {
            AsyncUtils.reveal(this);
            UnsavedChangesDialog dlg = new UnsavedChangesDialog(getShell(), this.taskDialog);
            return dlg.open() == 0;
        }

        return true;
    }

    @Override
    public boolean tryClose(boolean canceled) {
        if (confirmClose()) {
            this.tabSupport.getTabItem()
                    .dispose();
            return true;
        }

        return false;
    }

    /**
     * The task receives its own copy, so later edits in the tab do not change it.
     */
    private DataMaskingTask createTask(String name, boolean schedule) {
        return new DataMaskingTask(name, this.job.copy());
    }

    /**
     * The name the job is saved under, or null while unsaved.
     */
    public String getTaskName() {
        return this.taskDialog.getTaskName();
    }

    @Override
    public void execute() {
        // Refreshes the title's unsaved-changes mark and the UI against the saved copy.
        refreshTabTitle();
        onJobChanged();
    }

    /**
     * Only changes reported by the job trigger the unit refresh.
     */
    @Override
    public void onChanged(Object source) {
        if (source instanceof DataMaskingJob) {
            onUnitsChanged();
        }
    }

    /**
     * Detaches the listener from the old target before attaching to the new one, keeps the job's
     * target id in step (null when cleared), then refreshes the target view.
     */
    final void setTargetConnection(Connection c) {
        final Connection target = getTargetConnection();
        if (target != null) {
            target.removeListener(targetListener);
        }

        if (c != null) {
            addConnectionListener(c, targetListener);
            this.job.setTargetConnectionId(c.getUuid());
        } else {
            this.job.setTargetConnectionId(null);
        }
        updateTargetConnection(c);

        AsyncUtils.execIfAlive(this.targetView, () -> this.targetView.setContentPiece(this.targetExport));
    }

    /**
     * Besides swapping listeners and the job's source id, this toggles the add button; when no
     * target is set, the same connection also becomes the target.
     */
    protected void setSourceConnection(Connection c) {
        final Connection source = getSourceConnection();
        if (source != null) {
            source.removeListener(sourceListener);
        }

        if (c != null) {
            addConnectionListener(c, sourceListener);
            this.job.setSourceConnectionId(c.getUuid());
            this.addItem.setEnabled(true);
        } else {
            this.job.setSourceConnectionId(null);
            this.addItem.setEnabled(false);
        }
        updateSourceConnection(c);

        AsyncUtils.execIfAlive(this.sourceView, () -> this.sourceView.setContentPiece(this.overviewExport));
        if (this.getTargetConnection() == null) {
            setTargetConnection(c);
        }
    }

    /**
     * Shows a dialog warning the operation will permanently delete the selected units
     *
     * @return True if the user did not confirm the deletion, false otherwise
     */
    private boolean confirmDelete() {
        String message =
                """
                        This action will permanently delete the selected data masking units.
                        
                        Are you sure you want to proceed?""";
        return !Dialogs.confirm(this.getShell(), "Delete data masking units",
                message);
    }

    /**
     * Selects Overview first, then disposes each unit page's tab item; each item's dispose
     * listener removes its entry from unitTabs.
     */
    private void closeUnitTabs() {
        AsyncUtils.execIfAlive(this.tabFolder, () -> {
            this.tabFolder.setSelection(this.overviewTab);
            this.unitTabs.values()
                    .stream()
                    .map(tab -> findUnitTab(this.tabFolder, tab))
                    .forEach(Widget::dispose);
        });
    }

    /**
     * Works in two modes: with a unit page selected, only that page's unit is removed; otherwise,
     * the units selected in the table are removed. Since confirmDelete returns true when the user
     * declines, that result cancels.
     */
    final void removeSelectedUnits() {
        boolean removeFromTab = this.tabFolder.getSelection() != this.tutorialTab &&
                this.tabFolder.getSelection() != this.overviewTab;

        if (removeFromTab) {
            Optional<DataMaskingUnit> unitToDelete = this.unitTabs.entrySet()
                    .stream()
                    .filter(entry -> findUnitTab(this.tabFolder, entry.getValue()) == this.tabFolder.getSelection())
                    .map(Map.Entry::getKey)
                    .findFirst();
            if (unitToDelete.isEmpty()) {
                return;
            }

            if (confirmDelete()) {
                return;
            }

            DataMaskingUnit unit = unitToDelete.get();
            this.job.removeUnit(unit);

            CTabItem unitTab = this.tabFolder.getSelection();
            this.tabFolder.setSelection(this.overviewTab);
            // Firing the selection event lets TabSelectionListener reset the buttons for the
            // Overview page.
            this.tabFolder.notifyListeners(SWT.Selection, null);
            if (!AsyncUtils.isDisposed(unitTab)) {
                unitTab.dispose();
                this.unitTabs.remove(unit);
            }
        } else {
            List<DataMaskingUnit> units = getSelectedUnits();
            if (units.isEmpty()) {
                return;
            }

            if (confirmDelete()) {
                return;
            }

            this.job.removeUnits(units);

            units.forEach(unit -> {
                DataMaskingUnitTab unitTab = this.unitTabs.get(unit);
                if (unitTab == null) {
                    return;
                }

                CTabItem tab = findUnitTab(this.tabFolder, unitTab);
                if (tab == null) {
                    return;
                }

                tab.dispose();
                this.unitTabs.remove(unit);
            });
        }

        // Positions shift after removal, so pages are renumbered: with units #1, #2 and #3,
        // removing #2 retitles the old #3 page as #2.
        refreshUnitTabTitles();
        this.unitTable.refresh();
        this.execute();
    }

    /**
     * Titles use the unit's 1-based position in the job; disposed pages are skipped.
     */
    private void refreshUnitTabTitles() {
        this.unitTabs.forEach((unit, tab) -> {
            CTabItem unitTab = findUnitTab(this.tabFolder, tab);
            if (AsyncUtils.isDisposed(unitTab)) {
                return;
            }

            unitTab.setText(
                    "Data Masking Unit #" +
                            (this.job.getUnits()
                                    .indexOf(unit)
                                    + 1));
        });
    }

    /**
     * Displays a dialog that lets users select the collection(s) to include in the masking job
     */
    final void addUnitsFromSource() {
        // New units are appended, since the position passed is the current unit count.
        Connection source = getSourceConnection();
        if (source == null) {
            return;
        }

        Shell shell = getShell();
        CollectionSelectionDialog dialog = new CollectionSelectionDialog(shell, source);
        if (dialog.open() != Window.OK) {
            return;
        }

        addUnits(dialog.getSelectedCollections()
                .stream()
                .map(d -> DataMaskingUnit.create(this.job, d.getDatabaseName(), d.getCollectionName()))
                .collect(Collectors.toList()),
                this.job.getUnits()
                        .size());
    }


    /**
     * Inserts the units, then opens a page for each one after its schema analysis, but only while
     * the table control is alive.
     */
    void addUnits(List<DataMaskingUnit> units, int position) {
        this.job.insertUnits(units, position);

        AsyncUtils.execIfAlive(this.unitTable.getControl(), () -> {
            units.forEach(this::openUnitTab);
        });
    }

    /**
     * Schema analysis runs with timeout true, so the unit's mapping is set before its page opens.
     */
    private void openUnitTab(DataMaskingUnit unit) {
        runUnitThen(unit, true, this::openOrCreateUnitTab);
    }

    private void runUnit(DataMaskingUnit unit, boolean timeout) {
        runUnitThen(unit, timeout, null);
    }

    /**
     * Without a connected source, nothing runs and onComplete is never called. The analysis
     * callback wraps its config in a root FieldNode, sets it as the mapping only when timeout is
     * true, and calls onComplete on the UI thread.
     */
    private void runUnitThen(DataMaskingUnit unit, boolean timeout, Consumer<DataMaskingUnit> onComplete) {
        Connection c = getSourceConnection();
        if (c == null || !c.isConnected()) {
            return;
        }

        // analyse the source collection, then build its field mapping
        TaskUtils.analyzeSchema(this, c, unit.getSource()
                        .getDatabase(), unit.getSource()
                        .getCollection(),
                (config, results) -> {
                    FieldNode root = new FieldNode(config);

                    if (timeout) {
                        unit.setMapping(root);
                    }

                    if (onComplete != null) {
                        AsyncUtils.asyncExec(() -> onComplete.accept(unit));
                    }
                });
    }

    /**
     * Opens each of the selected data masking unit tab in the folder
     */
    final void editSelectedUnits() {
        List<DataMaskingUnit> units = getSelectedUnits();
        if (units.isEmpty()) {
            return;
        }
        // Unlike addUnits, this opens pages directly, with no schema analysis.
        if (getSourceConnection() == null) {
            Dialogs.showError(this.getShell(), "No MongoDB Source Connection",
                    "Please select a MongoDB source connection before editing a unit");
            return;
        }

        openUnitTabs(units);
    }

    /**
     * Reuses an existing page or creates and registers one, selects it, fires the selection event
     * so toolbar buttons update, then refreshes the title and UI through execute.
     */
    private void openOrCreateUnitTab(DataMaskingUnit unit) {
        DataMaskingUnitTab unitTab = this.unitTabs.get(unit);
        if (unitTab == null) {
            unitTab = createUnitTab(unit);
            this.unitTabs.put(unit, unitTab);
        }
        CTabItem tab = findUnitTab(this.tabFolder, unitTab);
        if (tab != null) {
            this.tabFolder.setSelection(tab);
            this.tabFolder.notifyListeners(SWT.Selection, null);
        }

        execute();
    }

    /**
     * Opens the tabs associated with the specified units and selects them in turn
     *
     * @param units The units whose tabs you want to show
     */
    private void openUnitTabs(List<DataMaskingUnit> units) {
        // Because each page is selected in turn, the last unit's page ends up selected.
        units.forEach(this::openOrCreateUnitTab);
    }

    /**
     * Scans the folder for the item whose control is this exact instance, skipping disposed items;
     * returns null when none matches or the control is null.
     */
    private CTabItem findUnitTab(CTabFolder folder, Control control) {
        if (control == null) {
            return null;
        }

        for (CTabItem tab : folder.getItems()) {
            if (AsyncUtils.isDisposed(tab)) {
                continue;
            }
            if (tab.getControl() == control) {
                return tab;
            }
        }

        return null;
    }

    /**
     * The item goes in at index 0, so the newest page sits leftmost, ahead of Overview and the
     * tutorial. Its title number is the unit's 1-based position.
     */
    private DataMaskingUnitTab createUnitTab(DataMaskingUnit unit) {
        CTabItem unitTab = AsyncUtils.createTabItem(this.tabFolder, 0);
        unitTab.setShowClose(true);

        DataMaskingUnitTab tab = new DataMaskingUnitTab(this.tabFolder, unit, this);
        unitTab.setText("Data Masking Unit #" + (this.job.getUnits()
                .indexOf(unit)
                + 1));
        unitTab.setControl(tab);

        // Keeps unitTabs in step when the user closes the page with its close button.
        unitTab.addDisposeListener(e -> this.unitTabs.values()
                .remove(tab));

        return tab;
    }

    /**
     * Keeps only DataMaskingUnit elements from the table's current selection.
     */
    final List<DataMaskingUnit> getSelectedUnits() {
        return ((List<?>) this.unitTable.getStructuredSelection()
                .toList())
                .stream()
                .filter(DataMaskingUnit.class::isInstance)
                .map(DataMaskingUnit.class::cast)
                .collect(Collectors.toList());
    }

    /**
     * Schedules the refresh only while the table is alive.
     */
    private void refreshUnitTable() {
        if (AsyncUtils.isAlive(this.unitTable.getTable())) {
            AsyncUtils.asyncExec(() -> this.unitTable.refresh());
        }
    }

    /**
     * Matches by item text, so any item titled "Overview" is selected.
     */
    @Override
    public void selectOverviewTab() {
        if (AsyncUtils.isDisposed(this.tabFolder)) {
            return;
        }
        for (CTabItem tab : this.tabFolder.getItems()) {
            if ("Overview".equals(tab.getText())) {
                this.tabFolder.setSelection(tab);
            }
        }
    }

    /**
     * Stored in the application-wide settings, so the choice applies to every data masking tab.
     */
    @Override
    public boolean isTutorialDisabled() {
        return AppSettings.getInstance()
                .isDataMaskingTutorialHidden();
    }

    @Override
    public void setTutorialDisabled(boolean hide) {
        AppSettings.getInstance()
                .setDataMaskingTutorialHidden(hide);
    }

    private void addConnectionListener(Connection source, ConnectionListener connectionListener) {
        source.addListener(connectionListener);
    }

    private void onTargetConnectionCleared() {
        Connection target = getTargetConnection();
        if (target != null) {
            target.removeListener(targetListener);
        }
        updateTargetConnection(null);
        this.job.setTargetConnectionId(null);
        AsyncUtils.execIfAlive(this.targetView, () -> this.targetView.setContentPiece(this.targetExport));
    }

    private void onSourceConnectionCleared() {
        Connection source = getSourceConnection();
        if (source != null) {
            source.removeListener(sourceListener);
        }
        updateSourceConnection(null);
        this.job.setSourceConnectionId(null);
        AsyncUtils.execIfAlive(this.sourceView, () -> this.sourceView.setContentPiece(this.overviewExport));
        closeUnitTabs();
    }

    /**
     * The listener ignores which connection fired and clears the source, which also closes every
     * unit page.
     */
    private final ConnectionListener sourceListener =
            (connection) -> {
                onSourceConnectionCleared();
            };

    /**
     * Clears only the target; unit pages stay open.
     */
    private final ConnectionListener targetListener =
            (connection) -> {
                onTargetConnectionCleared();
            };

    private static final String TAB_KEY = "DataMaskingTab";

    /**
     * Writes taskName (only when named), job, savedJob (only when present), the connections,
     * openUnits, selectedTabIndex and isTutorialDisplayed; the descriptor constructor reads these
     * keys back.
     */
    @Override
    public final TabState getState() {
        DataMaskingTabDescriptor descriptor = new DataMaskingTabDescriptor();

        String title = this.taskDialog.getTaskName();
        if (title != null) {
            descriptor.put("taskName", title);
        }
        descriptor.put("job", this.job.toMap());
        if (this.savedJob != null) {
            descriptor.put("savedJob", this.savedJob.toMap());
        }
        saveConnections(descriptor);
        saveOpenUnits(descriptor);
        descriptor.put("selectedTabIndex", this.tabFolder.getSelectionIndex());
        descriptor.put("isTutorialDisplayed", !AsyncUtils.isDisposed(this.tutorial));

        return descriptor;
    }

    /** The window's layout saves the descriptor, which restores this tab. */
    @Override
    public final TabState saveState() {
        return getState();
    }

    /**
     * Records, in folder order, the job index of each open unit page's unit; a page whose unit is
     * no longer in the job (index -1) is left out.
     */
    private void saveOpenUnits(DataMaskingTabDescriptor descriptor) {
        List<Integer> units = new ArrayList<>();

        Arrays.stream(this.tabFolder.getItems())
                .filter(item -> item.getControl() instanceof DataMaskingUnitTab)
                .forEach(item -> {
                    DataMaskingUnitTab tab = null;
                    try {
                        tab = (DataMaskingUnitTab) item.getControl();
                    } catch (Exception e) {
                        Logger.error("Error capturing open configuration", e);
                    }
                    if (tab == null) {
                        return;
                    }

                    int index = this.job.getUnits()
                            .indexOf(tab.getUnit());
                    if (index >= 0) {
                        units.add(index);
                    }
                });
        descriptor.put("openUnits", units);
    }

    /**
     * Rebuilds a page for each saved unit index, then restores the selection by folder index,
     * falling back to the first item when no Integer was saved.
     */
    @SuppressWarnings("unchecked")
    private void restoreOpenUnits(DataMaskingTabDescriptor descriptor) {
        for (int index : (List<Integer>) descriptor.get("openUnits")) {
            DataMaskingUnit unit = this.job.getUnits()
                    .get(index);
            this.unitTabs.put(unit, createUnitTab(unit));
        }

        Object object = descriptor.get("selectedTabIndex");
        if (object instanceof Integer) {
            this.tabFolder.setSelection((int) object);
        } else {
            this.tabFolder.setSelection(0);
        }
    }

    /**
     * The task's job definition becomes the saved copy, so the job reads as unmodified and the
     * title loses its mark; the tab is then rebound to this task.
     */
    private void result(DataMaskingTask session) {
        this.savedJob = session.getJobDefinition();

        TabItemHost ti = this.tabSupport.getTabItem();
        if (!ti.isDisposed()) {
            ti.setText(this.taskDialog.getTaskName());
        }

        TabManager.getInstance().bindTab(this, session);

        updateUi();
    }
}
