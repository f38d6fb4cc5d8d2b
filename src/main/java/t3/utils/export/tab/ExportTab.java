/*
 * Hosts an export task as a tab with an overview page that lists numbered export units in a tree,
 * plus one closable page for each unit opened for editing, all backed by the units list and a
 * shared ExportModel. Units come from the add wizard, a drag from the connection tree, a loaded
 * task snapshot or restored component state, and each path builds a UnitEntry and refreshes the
 * viewer. A TaskDialog wired in buildUi checks problems, confirms saves and runs, and rebuilds the
 * model's units from the list before each snapshot or start. The restoring flag keeps bulk changes
 * from marking the tab dirty, and markDirty appends the tab's asterisk and fires the state changes
 * that saveState serializes.
 */
package t3.utils.export.tab;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TabManager;
import t3.tasks.ExportJobs;
import t3.tasks.TaskSnapshot;
import t3.f.task.TaskAction;
import t3.f.task.TaskBuilder;
import t3.f.task.TaskDialog;
import t3.f.task.TaskDialogs;
import t3.f.task.TaskToolbar;
import t3.f.task.TaskType;
import t3.f.task.ToolbarAction;
import t3.f.task.UnsavedChangesDialog;
import mongo.utils.StateProvider;
import t3.utils.opentree.DataContext;
import t3.utils.export.ClipboardSource;
import t3.utils.export.ExportModel;
import t3.utils.export.ExportPaths;
import t3.utils.export.ExportOptions;
import t3.utils.export.FileSource;
import t3.utils.export.gui.tab.columns.FormatColumnLabelProvider;
import t3.utils.export.gui.tab.columns.SourceColumnLabelProvider;
import t3.utils.export.gui.tab.columns.SourceTypeColumnLabelProvider;
import t3.utils.export.gui.tab.columns.TargetColumnLabelProvider;
import t3.utils.export.gui.tab.columns.UnitNumberColumnLabelProvider;
import t3.utils.export.sourceui.DataMaskingExportTab;
import t3.utils.export.sourceui.ExportPageFactory;
import t3.utils.export.gui.wizard.AddUnitWizard;
import t3.utils.export.gui.wizard.DropUnitWizard;
import t3.utils.export.gui.wizard.ExportWizardDialog;
import t3.utils.export.settings.formats.types.ExportFormat;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.ExportSourceUtil;
import t3.utils.export.source.StatefulSource;
import t3.utils.export.source.UnsavableSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.unit.ExportUnitFactory;
import t3.utils.export.settings.request.ExportRequest;
import t3.utils.gui.ClosableComponent;
import t3.utils.gui.dialogs.ChoiceDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.gui.theming.Theme;
import t3.utils.help.ShortcutRegistry;
import t3.utils.help.ShortcutSupport;
import t3.utils.help.UiAction;
import t3.utils.state.ComponentState;
import t3.utils.state.StateBag;
import t3.utils.swt.AsyncUtils;
import t3.utils.swt.ClosableTabFolder;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;
import t3.utils.async.components.ActiveComponent;
import t3.utils.swt.tabs.TabItemHolder;
import t3.utils.ui.tabs.TabItemHost;
import t3.utils.swt.component.WindowComponents;

public class ExportTab extends ActiveComponent implements TaskAction, StateProvider, ClosableComponent {

    /**
     * The overview page is the first tab added to this folder, so index 0 stands for the overview
     * and later tabs are unit pages opened through openUnitTab.
     */
    private ClosableTabFolder tabFolder;
    private TaskToolbar toolBar;
    /**
     * Toolbar action indices of the tools that follow the unit selection, counting the action buttons only (the
     * separator after Export options has no index): Export options 0, Add unit 1, Edit unit 2,
     * Remove unit 3. Reordering the actions list shifts these. The "add" tool that follows the
     * selection is Remove unit: Add unit stays enabled, or an export left without units could get none.
     */
    private static final int EDIT_TOOL_INDEX = 2;
    private static final int ADD_TOOL_INDEX = 3;
    private TaskDialog task;

    /**
     * Ordered unit rows, also used as the viewer's input. addUnit and loadTask number new entries
     * as size plus one, removeUnits renumbers every entry by its 1-based position, and
     * restoreState keeps the saved numbers.
     */
    private final List<UnitEntry> units = new ArrayList<>();

    /**
     * Rows may be UnitEntry objects or UnitDetailNode children, which getSelectedUnits maps back
     * to their entry.
     */
    TreeViewer unitViewer;

    private final TabItemHolder tabItemHolder;

    /**
     * Set by the first markDirty outside a restore. Cleared by the task result callback and
     * loadTask, and read back from saved state. canClose and the task's cancelled check report it.
     */
    private boolean unsavedChanges = false;

    /**
     * While true, markDirty leaves unsavedChanges and the tab text alone. The private constructor
     * ends with it false, and the restoring constructor, addUnits and loadTask set it around their
     * bulk work.
     */
    private boolean restoring = true;

    /**
     * Holds the global options and, after snapshotTask or a start, the unit list. The restoring
     * constructor and loadTask replace the instance, and pages receive getOptions() when they are
     * created.
     */
    private ExportModel exportModel;

    private static final String EXPORT_TAB_ID = "ExportTab";

    /**
     * Both factories build the instance and then call initialize on it, so callers get a tab that
     * is already initialized. This one passes an empty task name.
     */
    public static ExportTab create(Composite parent, TabItemHost tabItem) {
        var result = new ExportTab(parent, tabItem, "");
        result.initialize();
        return result;
    }

    /**
     * Passes the given name to buildUi, which hands it to the TaskBuilder.
     */
    public static ExportTab create(Composite parent, TabItemHost tabItem, String name) {
        var result = new ExportTab(parent, tabItem, name);
        result.initialize();
        return result;
    }

    /**
     * Rebuilds a tab from saved state. params must hold the parent composite under "parent" and
     * the host under "tabItem". Version 1 stores the options as two flat strings, and any other
     * version stores them as a globalExportOptions map.
     */
    ExportTab(ExportTabState state, StateBag params) {
        this((Composite) params.get("parent"),
                (TabItemHost) params.get("tabItem"),
                (String) state.get("taskName"));
        // The delegated constructor ends with restoring false, so it is set again here to keep the
        // restore below from marking the tab dirty.
        restoring = true;

        ExportOptions exportOptions;

        // For example, a version 1 state with defaultPath and defaultFilePlaceholder becomes a
        // fresh ExportOptions with only those two values set.
        if(state.getVersion() == 1) {
            exportOptions = new ExportOptions();
            exportOptions.setDefaultPath((String) state.get("defaultPath"));
            exportOptions.setDefaultFileName((String) state.get("defaultFilePlaceholder"));
        } else {
            var optionsMap = (Map<String, Object>) state.get("globalExportOptions");
            exportOptions = ExportOptions.fromMap(optionsMap);
        }

        // Registers the task before any unit is restored, so the snapshot's model is built from
        // the units list as it stands here, which is still empty.
        TabManager.getInstance().registerTask(this, snapshotTask(task.getTaskName(), false));
        applyInitialState();
        // Options are set before restoreState because unit pages opened during the restore take
        // exportModel.getOptions() and its exportName.
        exportModel.setOptions(exportOptions);
        restoreState(state);
        // Replaces the model so it carries the restored options together with the models of every
        // restored unit, stale ones included.
        exportModel = new ExportModel(exportOptions, collectUnitModels());
        // Read after the restore because refreshViews during the restore does not touch the flag
        // while restoring is true.
        unsavedChanges = (boolean) state.get("unsavedChanges");
        // The tab takes its task's name, or the name a new export tab gets.
        ((TabItemHost) params.get("tabItem")).setText(
                (Strings.isNullOrEmpty(task.getTaskName()) ? "Export" : task.getTaskName()) + (unsavedChanges ? "*" : ""));
        restoring = false;
    }


    /**
     * Builds every widget around an empty model. restoring ends false, so a freshly created tab
     * marks itself dirty on its first change.
     */
    private ExportTab(Composite parent, TabItemHost tabItem, String taskName) {
        super(parent, SWT.NONE);
        tabItemHolder = new TabItemHolder(tabItem);

        // When the host moves to another window, the task's dialogs are re-parented to that
        // window's shell.
        tabItem.addMoveListener((tab, taskBinder) -> task.setParentShell(taskBinder.getShell().getShell()));

        exportModel = new ExportModel(new ExportOptions(), Collections.emptyList());
        buildUi(taskName);
        restoring = false;
    }

    private void buildUi(String taskName) {
        setLayout(GridLayoutBuilder.create()
                .margins(0, 0)
                .margins(3, 3, 0, 3)
                .spacing(0, 5)
                .build());
        setLayoutData(GridDataBuilder.create()
                .align(4, 4)
                .grab(true, true)
                .build());

        // Wires the task lifecycle to this tab. emptyUnitsProblems and collectProblems feed the
        // builder's startable and stoppable checks, snapshotTask serves as the task action, and
        // the other callbacks handle the result, the start, and the save, pause and cancelled
        // checks.
        task = new TaskBuilder()
                .setName(taskName)
                .setDescription("Export Tab")
                .setStartable(this::emptyUnitsProblems)
                .setStoppable(this::collectProblems)
                .setShell(getShell())
                .setAction(this::snapshotTask)
                .setOnResult(t -> {
                    // Replacing the text with the result's name also drops any asterisk. The task
                    // is then registered again under its new snapshot.
                    TabItemHost tab = tabItemHolder.getTabItem();
                    if (tab != null && !tab.isDisposed()){
                        tab.setText(t.getName());
                    }
                    unsavedChanges = false;
                    TabManager.getInstance().registerTask(this, t);
                })
                .setOnStart(() -> {
                    // Only units whose source is not stale are submitted. The model is narrowed to
                    // them until the next snapshotTask rebuilds it from the full list.
                    var selection = units.stream().filter(s -> !s.getExportUnit().getSource().isStale()).collect(Collectors.toList());
                    var models = selection.stream().map(UnitEntry::getExportUnit).collect(Collectors.toList());
                    exportModel.setUnits(models);
                    ExportJobs.submit(getShell(), models);
                    AppWindow.getInstance().startExport(exportModel);
                    // Marks stateful sources as started and refreshes the fields of pages that are
                    // open, then redraws the tree so both views show the change.
                    selection.forEach(unit -> {
                        if (unit.getExportUnit().getSource() instanceof StatefulSource) {
                            ((StatefulSource) unit.getExportUnit().getSource()).setStarted(true);
                        }
                        var tabItem = unit.getTabItem();
                        if (tabItem != null) {
                            ((DataMaskingExportTab) tabItem.getControl()).refreshFields();
                        }
                    });
                    unitViewer.refresh();
                })
                .setCanSave(() -> confirmSaveWithUnsavableSources() && confirmSaveWithInvalidTargets())
                .setCanPause(() -> {
                    // Stale units are confirmed first. The execution count dialog appears only if
                    // that step returns true.
                    if (!confirmStaleUnits())
                        return false;
                    return confirmExecution();
                })
                .setCancelled(() -> unsavedChanges)
                .build();

        List<ToolbarAction> actions = new ArrayList<>();

        // Export options button: edits the global defaults and can reapply them to existing units.
        actions.add(new ToolbarAction("Export options",
                IconPaths.getImage(IconNames.CogWheel),
                e -> {
                    var options = exportModel.getOptions();

                    // Captured before the dialog opens so they can be compared with the dialog's
                    // result.
                    String previousPath = options.getDefaultPath();
                    String previousFileExtension = options.getDefaultFileName();

                    ExportOptionsDialog dialog = new ExportOptionsDialog(getShell(), options);

                    if (dialog.open() == Window.OK) {
                        var result = dialog.getExportOptions();

                        // For example, if the path changes from "/a" to "/b" and the file
                        // placeholder stays the same, only pathChanged is true and the prompt
                        // reads "Default value(s) changed: [path] ".
                        boolean pathChanged = !previousPath.equals(result.getDefaultPath());
                        boolean fileExtensionChanged = !previousFileExtension.equals(result.getDefaultFileName());

                        boolean askForConflictedUnits = false;
                        // The overwrite question is asked only when one of the two defaults
                        // changed. Otherwise no target is rewritten.
                        if (pathChanged || fileExtensionChanged) {
                            askForConflictedUnits = Dialogs.confirm(getShell(), "Changes in default value(s).",
                                    "Default value(s) changed: " + (pathChanged ? "[path] " : "") + (fileExtensionChanged ? "[file plh] " : "")
                                            + "\n\nWould you like to overwrite the target of existing export units?");
                        }


                        // The new options are applied whatever the user answered. The answer only
                        // decides whether targets are rewritten.
                        exportModel.setOptions(result);
                        for (UnitEntry unit : units) {
                            // Units with a custom target keep it. Only default-derived targets are
                            // recomputed, and only after the user agreed.
                            if (askForConflictedUnits && !unit.getExportUnit().getTarget().isCustom()) {
                                ExportUnit exportUnit = unit.getExportUnit();
                                // The old target is cleared before the unit is handed to
                                // ExportPaths.defaultPath.
                                exportUnit.setTarget((ExportTarget) null);
                                String defaultPath = ExportPaths.defaultPath(
                                        result.getDefaultPath(),
                                        exportUnit,
                                        result.exportName,
                                        result.getDefaultFileName());
                                // The segments are joined with the platform separator, so segments
                                // "a" and "b" give "a/b" on Unix and "a\b" on Windows.
                                Path targetPath = Paths.get(String.join(File.separator,
                                        ExportPaths.pathSegments(defaultPath, result.exportName)));
                                exportUnit.setTarget(new ExportTarget(FileSource.of(targetPath)));

                                if (unit.getTabItem() != null){
                                    ((DataMaskingExportTab) unit.getTabItem().getControl()).reloadPreview();
                                }
                            }

                            // Every open unit page receives the new defaults, including pages
                            // whose target was not rewritten.
                            if (unit.getTabItem() != null) {
                                DataMaskingExportTab tab = (DataMaskingExportTab) unit.getTabItem().getControl();
                                tab.setFileName(result.getDefaultPath());
                                tab.setFileExtension(result.getDefaultFileName());
                                tab.setExportName(result.exportName);
                            }




                        }
                        // Runs once per OK, even when the dialog returned the same values.
                        refreshViews();
                        markDirty();

                    }
                }));
        actions.add(new ToolbarAction());
        // addUnits suppresses dirty marking for each unit, so the tab is marked dirty once after
        // the wizard succeeds.
        actions.add(new ToolbarAction("Add unit",
                IconPaths.getImage(IconNames.Add),
                e -> {
                    AddUnitWizard wizard = new AddUnitWizard();
                    var dialog = new ExportWizardDialog(getShell(), wizard);
                    if (dialog.open() == Window.OK) {
                        addUnits(wizard.getSources(), wizard.getOptions());
                        markDirty();
                    }
                }));

        actions.add(new ToolbarAction("Edit unit",
                IconPaths.getImage(IconNames.Edit),
                e -> editSelectedUnits()));

        // On the overview, removes the units selected in the tree. On a unit page, removes the
        // unit that owns that page. Both paths ask for confirmation first.
        actions.add(new ToolbarAction("Remove unit", IconPaths.getImage(IconNames.Delete),
                (e) -> {
                    if (isUnitsTabSelected()) {
                        removeSelectedUnits();
                        return;
                    }
                    removeCurrentUnit();

                }));

        Composite toolBarComposite = new Composite(this, SWT.NONE);
        toolBarComposite.setLayoutData(GridDataBuilder.create()
                .align(4, 4)
                .grab(true, false)
                .build());
        toolBarComposite.setLayout(GridLayoutBuilder.create()
                .margins(0, 0)
                .build());

        // The toolbar receives the task and the action list. EDIT_TOOL_INDEX and ADD_TOOL_INDEX
        // depend on the order of that list.
        toolBar = new TaskToolbar(toolBarComposite, SWT.NONE, task, actions);
        toolBar.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .align(4, 4)
                .indent(0, 5)
                .build());

        // Toolbar changes can resize it, so the whole tab is laid out again and the tool states
        // recomputed, unless the tab is already disposed.
        toolBar.addChangeListener(() -> {
            if (!isDisposed()) {
                layout(true, true);
                updateToolState();
            }
        });

        // The overview starts selected with an empty tree selection, so both selection-driven
        // tools start disabled.
        getEditItem().setEnabled(false);
        getAddItem().setEnabled(false);

        tabFolder = AsyncUtils.createTabFolder(this);
        tabFolder.setLayoutData(GridDataBuilder.create().grab(true, true).align(4, 4).build());
        tabFolder.addSelectionListener(new TabSelectionListener(this));

        // Added as the first tab, which makes index 0 the overview that isUnitsTabSelected tests
        // for.
        tabFolder.addFixedTab("Export overview", createOverviewComposite(tabFolder));
    }

    /**
     * Counts the units whose ExportUnit is not stale. For example, three units with one stale pass
     * 2 to the confirmation dialog.
     */
    private Boolean confirmExecution() {
        int executableUnits = (int) units.stream().map(UnitEntry::getExportUnit).filter(unit -> !unit.isStale()).count();
        return TaskDialogs.confirmExport(getShell(), executableUnits, TaskType.JOB_EXECUTION);
    }

    /**
     * Lists each unit with a stale source as "- Unit #n: name". With none, it returns true without
     * asking. It shares the remembered-choice key "ExportTab::executeDialog" with both save
     * confirmations.
     */
    private boolean confirmStaleUnits() {
        final List<UnitEntry> staleUnits = units.stream().filter(unit -> unit.getExportUnit().getSource().isStale()).collect(Collectors.toList());
        if (!staleUnits.isEmpty()) {
            StringBuilder message = new StringBuilder();
            message.append("The following export units have stale export sources:");
            message.append("\n\n");

            for (UnitEntry unit : staleUnits) {
                message.append("- Unit #").append(unit.getNumber()).append(": ").append(unit.getExportUnit().getSource().getDisplayName()).append("\n\n");
            }

            message.append("These export units cannot be run and will be ignored.");
            message.append("\n\n");
            message.append("Do you want to continue?");

            var dialog = Dialogs.showRememberedChoice(
                    getShell(),
                    "Run export task",
                    message.toString(),
                    4,
                    "ExportTab::executeDialog",
                    new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL },
                    0, 1
            );

            // Button 0 is OK, so any other result, including Cancel, stops the pause.
            return dialog == 0;
        }
        return true;
    }

    /**
     * Builds one "- Unit #n: name" line per unit whose source is an UnsavableSource, each followed
     * by a blank line. With no such unit it returns "", which the caller treats as nothing to
     * confirm.
     */
    private String describeUnsavableSources() {
        var unsavable = new ArrayList<UnitEntry>();

        for (var unit : units) {
            var source = unit.getExportUnit().getSource();
            if (source instanceof UnsavableSource) {
                unsavable.add(unit);
            }
        }

        if (!unsavable.isEmpty()) {
            return unsavable.stream()
                    .map(unit -> "- Unit #" + unit.getNumber() + ": " + unit.getExportUnit().getSource().getDisplayName() + "\n\n")
                    .collect(Collectors.joining());
        }

        return "";
    }

    /**
     * Returns true without a dialog when no source is unsavable. Otherwise it returns true only if
     * OK (button 0) is chosen.
     */
    private Boolean confirmSaveWithUnsavableSources() {
        var unsavable = describeUnsavableSources();
        if (!unsavable.isEmpty()) {
            String message = "The following export units have export sources that cannot be saved.\n\n"
                    + unsavable
                    + "These export units will be saved, but it will not be possible to run them until you change the source."
                    + "\n\n"
                    + "Do you want to continue?"
            ;

            var dialog = Dialogs.showRememberedChoice(
                    getShell(),
                    "Save export task",
                    message,
                    4,
                    "ExportTab::executeDialog",
                    new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL },
                    0, 1
            );

            return dialog == 0;
        }

        return true;
    }

    /**
     * Calls ExportUnit.isTargetValid directly, so unlike isTargetValid(UnitEntry) a clipboard
     * target gets no exemption here.
     */
    private Boolean confirmSaveWithInvalidTargets() {
        var unsavable = new ArrayList<String>();

        for (var unit : units) {
            if (!unit.getExportUnit().isTargetValid())
                unsavable.add("The target path of export unit #" + unit.getNumber() + " is invalid.");
        }

        if (!unsavable.isEmpty()) {
            StringBuilder detail = new StringBuilder();
            detail.append("The following export units have target that cannot be saved.\n\n");
            // Joins the lines with single newlines, for example "...unit #1 is invalid.\nThe
            // target path of export unit #3 is invalid.".
            detail.append(unsavable.stream().collect(Collectors.joining("\n")));
            detail.append("\nThese export units will be saved, but it will not be possible to run them until you change the target.");
            detail.append("\n\n");
            detail.append("Do you want to continue?");


            var dialog = Dialogs.showRememberedChoice(
                    getShell(),
                    "Save export task",
                    detail.toString(),
                    4,
                    "ExportTab::executeDialog",
                    new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL },
                    0,1
            );

            return dialog == 0;
        }

        return true;
    }

    public ToolItem getAddItem() {
        return toolBar.getActionItem(ADD_TOOL_INDEX);
    }

    public ToolItem getEditItem() {
        return toolBar.getActionItem(EDIT_TOOL_INDEX);
    }

    /**
     * On the overview, both tools follow the tree selection. On a unit page, editing is off and
     * the remove tool stays on because it removes the page's own unit.
     */
    final void updateToolState() {
        if (isUnitsTabSelected()) {
            IStructuredSelection selection = unitViewer.getStructuredSelection();
            getEditItem().setEnabled(!selection.isEmpty());
            getAddItem().setEnabled(!selection.isEmpty());
        } else {
            getEditItem().setEnabled(false);
            getAddItem().setEnabled(true);
        }
    }

    /**
     * Returns a single message for an empty list or an all-stale list. Otherwise it returns one
     * message for each invalid source and each invalid target. For example, unit 2 with a bad
     * source and a bad target yields two messages.
     */
    private List collectProblems() {
        List<String> problems = new ArrayList<>();

        if (units.isEmpty()) {
            return Collections.singletonList("You need to configure at least one export unit.");
        }

        // Runs only on a non-empty list. allMatch on an empty stream would be true and would hide
        // the first message.
        if (units.stream().allMatch(UnitEntry::isStale)) {
            return Collections.singletonList("All your export units are stale. You need to configure at least one valid export unit.");
        }

        for (var unit : units) {
            if (!unit.getExportUnit().isSourceValid()) {
                problems.add("The source of export unit #" + unit.getNumber() + " is invalid.");
            }

            if (!isTargetValid(unit)) {
                problems.add("The target path of export unit #" + unit.getNumber() + " is invalid.");
            }
        }

        return problems;
    }

    /**
     * A clipboard target always counts as valid here, whatever ExportUnit.isTargetValid would say.
     */
    private boolean isTargetValid(UnitEntry unit) {
        if (unit.getExportUnit().getTarget().getOutput() instanceof ClipboardSource) {
            return true;
        }
        return unit.getExportUnit().isTargetValid();
    }

    /**
     * Only checks that at least one unit exists. Validity is left to collectProblems.
     */
    private List emptyUnitsProblems() {
        if (units.isEmpty()) {
            return Collections.singletonList("You need to configure at least one export unit.");
        }
        return Collections.emptyList();
    }

    /**
     * The asterisk is appended only on the change from clean to dirty, so repeated calls never
     * build "Name**". State listeners are notified on every call, even while restoring.
     */
    private void markDirty() {
        if (!unsavedChanges && !restoring) {
            unsavedChanges = true;
            TabItemHost tab = tabItemHolder.getTabItem();
            if (tab != null && !tab.isDisposed()){
                tab.setText(tab.getText() + "*");
            }
        }
        fireStateChanged();
    }

    /**
     * Rebuilds the model's units from the list first. A dry run regenerates the live model's ids
     * before exportModel.copy() is taken for the snapshot.
     */
    private TaskSnapshot snapshotTask(String taskName, boolean dryRun) {
        exportModel.setUnits(collectUnitModels());
        if (dryRun) {
            exportModel.regenerateIds();
        }
        return TaskSnapshot.of(taskName, exportModel.copy());
    }

    /**
     * True when the overview page, the first tab, is selected.
     */
    private boolean isUnitsTabSelected() {
        return tabFolder.indexOf(tabFolder.getSelection()) == 0;
    }

    /**
     * Collects the ExportUnit of each entry in list order, so the model always matches the tree
     * order.
     */
    private List collectUnitModels(){
        List<ExportUnit> units = new ArrayList<>();
        for (var unit : this.units) {
            units.add(unit.getExportUnit());
        }
        return units;
    }

    /**
     * restoring is held true so each addUnit refresh skips dirty marking, and callers mark the tab
     * dirty once afterwards. Each unit's page is opened, so the last source's page ends selected.
     * restoring is set to false on exit whatever its earlier value.
     */
    public void addUnits(List<ExportSource> sources, ExportRequest options){
        restoring = true;
        for (var source : sources) {
            var entry = addUnit(source, options);
            openUnitTab(entry);
        }
        restoring = false;
    }

    /**
     * The number is the list size plus one. For example, with three units the new one is #4.
     */
    public UnitEntry addUnit(ExportSource source, ExportRequest options) {
        var exportUnit = ExportUnitFactory.create(source, options);
        var unit = new UnitEntry(units.size() + 1, exportUnit);
        units.add(unit);
        refreshViews();
        return unit;
    }

    /**
     * Appends the snapshot's units to the current list without clearing it, so numbering continues
     * from the existing count. The snapshot name becomes both the tab text and the task name.
     */
    public void loadTask(TaskSnapshot task) {
        restoring = true;
        TabItemHost tab = tabItemHolder.getTabItem();
        if (tab != null && !tab.isDisposed()){
            tab.setText(task.getName());
        }
        // Takes exportModel.copy() of the snapshot's model and replaces the current model with it.
        exportModel = task.getModel().copy();
        for (ExportUnit unit : (List<ExportUnit>) exportModel.getUnits()) {
            var entry = new UnitEntry(units.size() + 1, unit);
            units.add(entry);
        }
        refreshViews();
        this.task.setTaskName(task.getName());
        unsavedChanges = false;
        restoring = false;
    }

    /**
     * Reuses the unit's page if one is open. Otherwise it builds one with callbacks into this tab
     * for refreshing, dirty marking, clipboard conflict checks, numbering and closing. In both
     * cases the page ends up selected.
     */
    private void openUnitTab(UnitEntry unit) {
        if (unit.getTabItem() == null) {
            var tab = ExportPageFactory.create(tabFolder,
                    unit.getExportUnit(), exportModel.getOptions(),
                    this::refreshViews,
                    this::markDirty,
                    this::checkClipboardConflict,
                    exportModel.getOptions().exportName,
                    unit::getNumber,
                    this::closeUnitTab
            );

            // The first paint after creation lays the page out and reloads the preview settings
            // (a layout on every paint repaints on GTK, a loop that starves asyncExec).
            AtomicBoolean firstLoad = new AtomicBoolean(true);
            tabFolder.addPaintListener(e -> {
                if (!AsyncUtils.isDisposed(tab) && firstLoad.get()) {
                    tab.layout(true, true);
                    tab.refreshPreviewSettings();
                }
                // The flag clears after the first paint even if the page was already disposed by
                // then, so later paints never run the relayout.
                firstLoad.set(false);
            });

            String tabTitle = unitTabTitle(unit.getNumber(), unit.getExportUnit().getFormat());
            CTabItem tabItem = tabFolder.addTab(tabTitle, tab, true);
            tabFolder.setSelection(tabItem);
            unit.setTabItem(tabItem);
            // Clearing the reference lets a later edit build a fresh page. Removal and renumbering
            // also rely on it to skip closed units.
            tabItem.addDisposeListener(e -> {
                unit.setTabItem(null);
                if (AppWindow.getInstance().isIdle()) {
                    fireStateChanged();
                }
            });
            tab.updatePreviewSize();
            fireStateChanged();
        }
        tabFolder.setSelection(tabFolder.indexOf(unit.getTabItem()));
        // A unit page is now in front, so editing is off and the remove tool is on.
        getEditItem().setEnabled(false);
        getAddItem().setEnabled(true);
    }

    /**
     * For example, unit 2 gives "Export unit #2 - " followed by its format's description title.
     */
    private String unitTabTitle(int unitIndex, ExportFormat format) {
        return "Export unit #" + unitIndex + " - " + format.getDescriptionTitle();
    }

    private Composite createOverviewComposite(org.eclipse.swt.custom.CTabFolder parent) {
        Composite overviewComp = new Composite(parent, SWT.NONE);
        overviewComp.setLayout(GridLayoutBuilder.create()
                .margins(8, 8, 8, 0)
                .margins(0, 0)
                .spacing(0, 8)
                .build());
        overviewComp.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .build());

        buildOverviewHeader(overviewComp);

        return overviewComp;
    }

    private void buildOverviewHeader(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create()
                .margins(0, 0)
                .build());
        composite.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .build());

        Label descriptionLabel = new Label(composite, 1);
        descriptionLabel.setText("Export units");
        descriptionLabel.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
        new Label(composite, 1).setText("Add, edit units by using the toolbar, or drag and drop new units from the connection tree.");

        createUnitViewer(composite);
    }

    /**
     * Builds the unit tree inside an OverviewPanel. It wires columns, selection, keyboard removal,
     * a context menu and dropping of connection-tree nodes.
     */
    private void createUnitViewer(Composite composite) {
        OverviewPanel treeParent = new OverviewPanel(this, composite, SWT.NONE);
        treeParent.setBackground(Theme.getColor("primary-background", composite.getBackground()));
        treeParent.setForeground(Theme.getColor("text", composite.getForeground()));
        treeParent.setLayout(GridLayoutBuilder.create()
                .margins(3, 3)
                .build());
        treeParent.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .align(4, 4)
                .build());

        Composite treeComposite = new Composite(treeParent, SWT.NONE);

        unitViewer = new TreeViewer(
                (Tree) WidgetFactory.TREE.createWidget(treeComposite)
        );

        TreeViewerColumn iconColumn = new TreeViewerColumn(unitViewer, SWT.LEFT);
        iconColumn.setLabelProvider(new UnitIconLabelProvider(this));
        iconColumn.getColumn().setWidth(20);

        TreeViewerColumn unitNameColumn = new TreeViewerColumn(unitViewer, SWT.LEFT);
        unitNameColumn.setLabelProvider(new UnitNumberColumnLabelProvider());
        unitNameColumn.getColumn().setText("Unit #");
        unitNameColumn.getColumn().setWidth(40);
        ColumnViewerToolTipSupport.enableFor(unitNameColumn.getViewer());

        TreeViewerColumn sourceColumn = new TreeViewerColumn(unitViewer, SWT.LEFT);
        sourceColumn.setLabelProvider(new SourceColumnLabelProvider());
        sourceColumn.getColumn().setText("Source");
        sourceColumn.getColumn().setWidth(250);
        ColumnViewerToolTipSupport.enableFor(sourceColumn.getViewer());

        TreeViewerColumn sourceTypeColumn = new TreeViewerColumn(unitViewer, SWT.LEFT);
        sourceTypeColumn.setLabelProvider(new SourceTypeColumnLabelProvider());
        sourceTypeColumn.getColumn().setText("Source type");
        sourceTypeColumn.getColumn().setWidth(250);
        ColumnViewerToolTipSupport.enableFor(sourceTypeColumn.getViewer());

        TreeViewerColumn targetColumn = new TreeViewerColumn(unitViewer, SWT.LEFT);
        targetColumn.setLabelProvider(new TargetColumnLabelProvider());
        targetColumn.getColumn().setText("Target");
        targetColumn.getColumn().setWidth(250);

        TreeViewerColumn formatColumn = new TreeViewerColumn(unitViewer, SWT.LEFT);
        formatColumn.setLabelProvider(new FormatColumnLabelProvider());
        formatColumn.getColumn().setText("Format");
        formatColumn.getColumn().setWidth(250);

        TreeColumnLayout treeColumnLayout = new TreeColumnLayout();

        // The weights sum to 100, so extra width is split 1/3/36/12/36/12 percent. Source and
        // target each get 36 percent but never less than 400 pixels.
        treeColumnLayout.setColumnData(iconColumn.getColumn(), new ColumnWeightData(1, 20));
        treeColumnLayout.setColumnData(unitNameColumn.getColumn(), new ColumnWeightData(3, 40));
        treeColumnLayout.setColumnData(sourceColumn.getColumn(), new ColumnWeightData(36, 400));
        treeColumnLayout.setColumnData(sourceTypeColumn.getColumn(), new ColumnWeightData(12, 200));
        treeColumnLayout.setColumnData(targetColumn.getColumn(), new ColumnWeightData(36, 400));
        treeColumnLayout.setColumnData(formatColumn.getColumn(), new ColumnWeightData(12, 200));

        treeComposite.setLayout(treeColumnLayout);
        treeComposite.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .align(4, 4)
                .build());

        // The same rule as updateToolState for the overview: both tools need a non-empty
        // selection.
        unitViewer.addSelectionChangedListener((event) -> {
            boolean empty = event.getStructuredSelection().isEmpty();
            getEditItem().setEnabled(!empty);
            getAddItem().setEnabled(!empty);
        });
        unitViewer.setContentProvider(new UnitContentProvider(this));
        unitViewer.getTree().addMouseListener(new UnitTreeMouseListener(this));

        // The remove shortcut takes the same confirmed path as the toolbar's remove on the
        // overview.
        ShortcutRegistry shortcuts = new ShortcutRegistry();
        shortcuts.bindShortcut(UiAction.GENERAL_REMOVE_ITEM).execute(this::removeSelectedUnits);
        ShortcutSupport.attach(unitViewer.getTree(), shortcuts);

        Menu treeMenu = new Menu(unitViewer.getTree());
        unitViewer.getTree().setMenu(treeMenu);
        treeMenu.addMenuListener(new UnitTreeMenuListener(this, treeMenu));

        // The viewer's input is the live units list, so later additions and removals show after a
        // refresh without setting the input again.
        unitViewer.setInput(units);
        unitViewer.refresh();

        // Accepts text transfers on the panel around the tree, and UnitDropListener turns them
        // into the list passed to the callback below.
        DropTarget dropTarget = new DropTarget(treeParent, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
        dropTarget.setTransfer(new Transfer[] { TextTransfer.getInstance() });
        dropTarget.addDropListener(new UnitDropListener(this, treeParent, units -> {
            if (!units.isEmpty()) {
                String message = null;

                // The first dropped item decides whether anything happens and which error text is
                // used.
                DataContext sample = (DataContext) units.get(0);
                // A drop from a node without a connection is ignored with no message.
                if (sample.getServerNode().getConnection() == null) {
                    return;
                }

                List<ExportSource> sources = new ArrayList<>();

                // Stops at the first item that is not a valid source. Earlier items stay in
                // sources and later ones are never examined.
                for (Object unit : units) {
                    var export = ExportSourceUtil.fromNode((DataContext) unit);
                    if (export != null) {
                        sources.add(export);
                    } else {
                        // The error text comes from the kind of the first dropped item, not the
                        // item that failed. If none of the checks match, message stays null.
                        if (ExportSourceUtil.isIndex(sample)) {
                            message = "Indexes can not be selected as an export source.";
                        } else if (ExportSourceUtil.isPlaceholder(sample)) {
                            message = "Placeholders can not be selected as an export source.";
                        } else if (ExportSourceUtil.isFunction(sample)) {
                            message = "Functions can not be selected as an export source.\nTo export functions, choose the System > system.js node." +
                                    "";
                        } else if (ExportSourceUtil.isUser(sample)) {
                            message = "Users can not be selected as an export source.";
                        } else if (ExportSourceUtil.isRole(sample)) {
                            message = "Roles can not be selected as an export source.";
                        }

                        break;
                    }
                }

                // Any usable source opens the wizard with those sources, and the error message is
                // discarded.
                if (!sources.isEmpty()) {
                    DropUnitWizard wizard = new DropUnitWizard(sources);
                    var dialog = new ExportWizardDialog(getShell(), wizard);
                    if (dialog.open() == Window.OK) {
                        addUnits(sources, wizard.getOptions());
                        markDirty();
                    }
                    return;
                }

                // An error is shown only when nothing usable was collected and a message was
                // chosen.
                if (message != null) {
                    Dialogs.showError(getShell(),
                            "Invalid export source", message);
                }
            }

        }, treeParent));
    }

    /**
     * Maps child detail rows to their parent entry. A unit selected both directly and through a
     * child appears twice in the result.
     */
    private List<UnitEntry> getSelectedUnits() {
        IStructuredSelection selection = unitViewer.getStructuredSelection();
        List<UnitEntry> selected = new ArrayList<>();
        for (Iterator it = selection.iterator(); it.hasNext(); ) {
            Object selectedObj = it.next();
            if (selectedObj instanceof UnitEntry) {
                selected.add((UnitEntry) selectedObj);
            } else if (selectedObj instanceof UnitDetailNode) {
                selected.add(((UnitDetailNode) selectedObj).getEntry());
            }
        }
        return selected;
    }

    /**
     * Opens or reveals a page for each selected unit, so the last one ends in front.
     */
    final void editSelectedUnits() {
        List<UnitEntry> selected = getSelectedUnits();
        for (UnitEntry unit : selected) {
            openUnitTab(unit);
        }
    }

    /**
     * Removes the entries and disposes their pages, whose dispose listeners clear the tab
     * references. The rest are then renumbered and retitled.
     */
    private void removeUnits(List<UnitEntry> units) {
        for (UnitEntry unit : units) {
            this.units.remove(unit);
            if (unit.getTabItem() != null) {
                unit.getTabItem().dispose();
            }
        }

        // For example, removing #2 from #1, #2 and #3 turns the old #3 into #2 and retitles its
        // open page "Export unit #2 - ...".
        for (int i = 0; i < this.units.size(); i++) {
            UnitEntry unit = this.units.get(i);
            unit.setNumber(i + 1);
            if (unit.getTabItem() != null) {
                unit.getTabItem().setText(
                        unitTabTitle(unit.getNumber(), unit.getExportUnit().getFormat())
                );
            }
        }

        refreshViews();
        markDirty();
    }

    /**
     * Nothing is removed unless the user confirms.
     */
    private void confirmRemoveUnits(List<UnitEntry> units) {
        if (!Dialogs.confirm(getShell(),
                "Delete export units",
                "This action will permanently delete the selected export units." + "\n\n" + "Are you sure you want to proceed?")) {
            return;
        }
        removeUnits(units);
    }

    /**
     * Finds the unit whose page is the selected tab. If no unit owns it, nothing happens.
     */
    private void removeCurrentUnit() {
        UnitEntry selected = null;
        for (UnitEntry unit : units) {
            CTabItem tab = unit.getTabItem();
            if (tab == null || !tab.equals(tabFolder.getSelection())) continue;
            selected = unit;
            break;
        }
        if (selected != null) {
            confirmRemoveUnits(Collections.singletonList(selected));
        }
    }

    final void removeSelectedUnits() {
        List<UnitEntry> units = getSelectedUnits();
        confirmRemoveUnits(units);
    }

    /**
     * Every refresh also marks the tab dirty unless restoring is set.
     */
    private void refreshViews() {
        unitViewer.refresh();
        markDirty();
    }

    /**
     * Finds the first other unit that targets the clipboard. If the user agrees, that unit
     * switches to a default file target and this returns true. Cancel returns false. With no other
     * clipboard unit it returns true.
     */
    private boolean checkClipboardConflict(ExportUnit unit) {
        for (UnitEntry currUnit : units) {
            ExportUnit currExportUnit = currUnit.getExportUnit();
            if (!(currExportUnit.getTarget().getOutput() instanceof ClipboardSource) ||
                    currExportUnit.equals(unit)) continue;

            ChoiceDialog dialog = new ClipboardConflictDialog(this, getShell(),
                    "", null,
                    "Export unit #" + currUnit.getNumber() + " is already set to export data to the system clipboard.\n" +
                            "\n" +
                            "Only one unit at a time may have the clipboard as the export target; would you like to change the current unit's target to the clipboard? Export unit #" + currUnit.getNumber() + " export target will be changed to file.",
                    4, new String[]{"Change to Clipboard", "Cancel"}, 0);

            int result = dialog.open();
            if (result == 0) {
                String defaultPath = ExportPaths.defaultPath(
                        exportModel.getOptions().getDefaultPath(),
                        currExportUnit,
                        exportModel.getOptions().exportName,
                        exportModel.getOptions().getDefaultFileName());
                // Uses the default path string as it is, without the segment split the options
                // action applies.
                Path targetPath = Paths.get(defaultPath);
                currExportUnit.setTarget(new ExportTarget(FileSource.of(targetPath)));
                if (currUnit.getTabItem() != null) {
                    DataMaskingExportTab tabPage = (DataMaskingExportTab) currUnit.getTabItem().getControl();
                    // Pushes the changed unit into its open page so the page shows the file
                    // target.
                    tabPage.setExportUnit(currExportUnit);
                }
            } else return false;

            return true;
        }
        return true;
    }

    /**
     * The TaskAction execute entry point only marks the tab dirty.
     */
    @Override
    public void execute() {
        markDirty();
    }

    /**
     * Without unsaved changes the tab closes. Otherwise the tab is revealed and the dialog shown,
     * and choosing button 0 allows the close.
     */
    @Override
    public boolean canClose() {
        if (unsavedChanges) {
            AsyncUtils.reveal(this);

            var dialog = new UnsavedChangesDialog(getShell(), task);

            if (dialog.open() == 0) {
                return true;
            }

            // Any other choice allows the close only if unsavedChanges was cleared while the
            // dialog was open, for example by the task's result callback.
            return !unsavedChanges;
        }

        return true;
    }

    @Override
    public boolean tryClose(boolean force) {
        // force skips the unsaved-changes check. The host is disposed only when closing succeeds.
        boolean success = force || canClose();
        if (success) {
            tabItemHolder.dispose();
        }

        return success;
    }

    /**
     * Focuses this tab in its window before closing the page. A page that is already disposed is
     * left alone.
     */
    private void closeUnitTab(DataMaskingExportTab tab) {
        if (!tab.isDisposed()) {
            WindowComponents.forShell(getShell()).focus(this);
            tabFolder.closeTab(tab);
        }
    }

    /**
     * Stores one map per unit holding its model map, its number, whether its page is open and
     * whether that page is selected. A closed unit has no tab, so selected is false.
     */
    public void saveUnits(ExportTabState state){
        List<Map<String, Object>> units = new ArrayList<>();

        for (var unit : this.units) {
            ExportUnit model = unit.getExportUnit();

            boolean open = unit.getTabItem() != null;
            boolean selected = tabFolder.getSelection().equals(unit.getTabItem());

            UnitState unitState = new UnitState(
                    model.toMap(),
                    unit.getNumber(),
                    open,
                    selected
            );
            units.add(unitState.toMap());
        }
        state.put("units", units);
    }

    /**
     * Writes the base state, the task name if it is not null, the global options map, the units
     * and the dirty flag. Because options go under globalExportOptions, the restoring constructor
     * takes its non-version-1 branch for such a state.
     */
    public ExportTabState saveState() {
        ExportTabState state = new ExportTabState();
        writeBaseState(state);

        if (task.getTaskName() != null) {
            state.put("taskName", task.getTaskName());
        }
        state.put("globalExportOptions", exportModel.getOptions().toMap());
        saveUnits(state);
        state.put("unsavedChanges", unsavedChanges);
        return state;
    }

    /**
     * Rebuilds the entries from saved maps in saved order and keeps their saved numbers. Only
     * units that are not stale get their page reopened or can become the selected tab.
     */
    private void restoreState(ExportTabState state) {
        List<Map<String, Object>> unitsState = (List<Map<String, Object>>) state.get("units");
        UnitEntry selected = null;
        List<UnitEntry> staleUnits = new ArrayList<>();
        for (var unitState: unitsState) {
            UnitState unit = UnitState.fromMap(unitState);
            ExportUnit model = ExportUnit.fromMap(unit.unitMap);
            UnitEntry unitInfo = new UnitEntry(unit.unitNumber, model);

            this.units.add(unitInfo);

            if (unitInfo.isStale()) {
                staleUnits.add(unitInfo);
            } else {
                if (unit.sourceOpen) {
                    openUnitTab(unitInfo);
                }
                if (unit.selected) {
                    selected = unitInfo;
                }
            }

            // Runs once per restored unit. While restoring is set it only refreshes the tree and
            // fires state changes.
            refreshViews();
        }

        // Stale units force the overview to the front. Otherwise the saved selected page is shown
        // if it reopened, and the overview is shown if not.
        if (!staleUnits.isEmpty()) {
            tabFolder.setSelection(0);
        } else if (selected != null && selected.getTabItem() != null) {
            tabFolder.setSelection(selected.getTabItem());
        } else {
            tabFolder.setSelection(0);
        }

        // report the units that could not be restored
        runLater(() -> {
            // With no stale units there is nothing to report and no dialog opens.
            if (staleUnits.isEmpty()) return;

            final StringBuilder staleMsgBuilder = new StringBuilder();
            for (var staleUnit : staleUnits) {
                staleMsgBuilder.append("- Export unit #" + staleUnit.getNumber()
                        + " (" + staleUnit.getExportUnit().getSource().getDisplayName() + ")\n");
            }

            // Lists each disabled unit as "- Export unit #n (name)" in a scrollable text field.
            // Button 0 removes them all through removeUnits, which renumbers the units that
            // remain.
            var dialog = Dialogs.openCustom(
                    Display.getCurrent().getActiveShell(),
                    "Export units restore failed",
                    parent -> {
                        var content = new Composite(parent, SWT.NONE);
                        content.setLayout(GridLayoutBuilder.create().build());

                        var label1 = new Label(content, SWT.WRAP);
                        label1.setText("The following exports units could not be restored and have been automatically disabled:");

                        var staleUnitsMsg = new Text(content, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP);
                        staleUnitsMsg.setLayoutData(GridDataBuilder.create()
                                .align(4, 4)
                                .grab(true, false)
                                .hint(-1, 100)
                                .build());
                        staleUnitsMsg.setText(staleMsgBuilder.toString());

                        var label2 = new Label(content, SWT.WRAP);
                        label2.setText("Disabled units cannot be run.");

                        return content;
                    },
                    1, new String[] { "Remove disabled units", "Close" }, 0
            );

            if (dialog == 0) {
                removeUnits(staleUnits);
            }
        });
    }

    /**
     * The component state is the same map saveState builds.
     */
    @Override
    public ComponentState getState() {
        return saveState();
    }
}
