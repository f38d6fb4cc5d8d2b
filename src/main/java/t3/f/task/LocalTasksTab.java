/*
 * Shows the locally stored tasks in a sortable table, with a toolbar and keyboard shortcuts to
 * create, run, edit, clone, delete, schedule and unschedule the selected tasks. refreshTasks takes
 * the task list from TaskManager, sorts it in place with the current column's comparator and hands
 * it to the table viewer. The toolbar listeners and the shortcuts call back into the
 * package-private action methods. Actions that change tasks run inside runWithoutRefresh, so the
 * table reloads once after the batch rather than during it. Connection changes only recompute the
 * per-task connection flags, and the sort column and direction are saved in the tab state and
 * restored by the state constructor.
 */
package t3.f.task;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.task.Schedule;
import t3.task.Task;
import t3.task.TaskManager;
import t3.task.TaskScheduler;
import mongo.utils.Platform;
import t3.utils.analytics.UsageLogger;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionLocators;
import t3.utils.connman.listeners.ChangeListener;
import t3.utils.docsview.FocusCellPainter;
import t3.utils.docsview.FocusableTableViewer;
import t3.utils.docsview.tableview.SortDirection;
import app.utils.gui.CellEditActivation;
import app.utils.gui.FindBar;
import app.utils.gui.FindableView;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.help.ActionBinder;
import t3.utils.help.ShortcutRegistry;
import t3.utils.help.UiAction;
import t3.utils.state.Persistable;
import t3.utils.state.StateBag;
import t3.utils.state.PersistedState;
import t3.utils.state.TabState;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;
import t3.utils.swt.AsyncUtils;

/**
 * Persistable lets getInstance rebuild the tab from saved state through the TabState constructor;
 * FindableView lets the find bar created in buildLayout query and drive the table.
 */
public final class LocalTasksTab extends Composite implements Persistable, FindableView {

    // Icons:
    static final Image runIcon = IconPaths.getImage(IconNames.TasksRun);
    static final Image newIcon = IconPaths.getImage(IconNames.TasksAdd);
    static final Image editIcon = IconPaths.getImage(IconNames.TasksEdit);
    static final Image deleteIcon = IconPaths.getImage(IconNames.TasksRemove);
    static final Image cloneIcon = IconPaths.getImage(IconNames.Duplicate);
    static final Image scheduleIcon = IconPaths.getImage(IconNames.TasksSchedule);
    static final Image unscheduleIcon = IconPaths.getImage(IconNames.TasksUnschedule);
    static final Image enabledIcon = IconPaths.getImage(IconNames.Enabled);
    static final Image linkBreakIcon = IconPaths.getImage(IconNames.LinkBreak);
    static final Image lockIcon = IconPaths.getImage(IconNames.LockLocked);
    static final Image disabledIcon = IconPaths.getImage(IconNames.Disabled);

    private static final String TAB_ID = "LocalTasksTab";

    private ToolItem runItem;
    private ToolItem editItem;
    private ToolItem cloneItem;
    private ToolItem deleteItem;
    private ToolItem scheduleItem;
    private ToolItem unscheduleItem;
    private Table taskTable;
    private FocusableTableViewer tableViewer;
    /**
     * Task list last loaded from TaskManager; it is sorted in place and set as the viewer input,
     * and row i of the table is taken to show element i of this list.
     */
    List tasks;
    FindBar findReplace;

    /**
     * Natural order is by task type description, case-insensitive; it backs the Natural direction
     * of every sortable column and the order used when no sort column is set.
     */
    private final Comparator naturalComparator = Comparator.comparing((Task task) -> task.getTaskType().getDescription().toLowerCase());
    /**
     * Sort direction per column; getSortDirection adds Natural for a column it has not seen, and
     * sortByColumn resets every other stored column to Natural.
     */
    private final Map sortDirections = new HashMap<>();
    /**
     * Per sortable column, a map from SortDirection to comparator, filled by
     * registerSortComparators; only the name and type columns get entries.
     */
    private final Map sortComparators = new HashMap<>();

    /**
     * Keyed by task hashCode, holds whether that task has connections; rebuilt from tasks by
     * refreshTasks and refreshTaskHashes.
     */
    final Map taskHashes = new HashMap<>();
    /**
     * While true, refreshTasks returns at once; it is set only for the duration of
     * runWithoutRefresh.
     */
    private boolean suppressRefresh = false;

    public LocalTasksTab(Composite parent) {
        super(parent, SWT.NONE);
        // buildLayout runs first so the toolbar items, find bar and table all exist before the
        // listeners below are added and before setOptions touches findReplace.
        this.buildLayout(this);

        // Connection and status changes only recompute connection flags; the task list is not
        // reloaded. They may come from a connect thread, so the table is refreshed on the UI thread.
        ChangeListener updateAction = () -> AsyncUtils.asyncExec(this, this::refreshTaskHashes);

        // The connection list and the connection locators both notify this one listener, so the
        // same instance can be removed from both on dispose.
        ConnectionManager.getInstance().getConnectionList().addListener(updateAction);
        ConnectionLocators.getInstance().getListeners().addListener(updateAction);

        // Unregistering on dispose stops the shared managers from queuing refreshes for a disposed
        // tab.
        this.addDisposeListener(event -> {
            ConnectionManager.getInstance().getConnectionList().removeListener(updateAction);
            ConnectionLocators.getInstance().getListeners().removeListener(updateAction);
        });

        findReplace.setOptions(true, false);
    }

    /**
     * Tries to rebuild the tab from saved state first, passing the parent in a StateBag for the
     * restore constructor; only when nothing is restored is a fresh tab built and initialize
     * called on it.
     */
    public static LocalTasksTab getInstance(Composite parent) {
        StateBag init = new StateBag("parent", parent);
        LocalTasksTab instance = (LocalTasksTab) Persistable.restore(LocalTasksTab.class, init);

        if (instance == null) {
            instance = new LocalTasksTab(parent);
            instance.initialize();
        }

        return instance;
    }

    public static String getSubordinateStateKey() {
        return "localTasksTab";
    }

    /**
     * Restore path: builds the whole UI through the plain constructor, then reapplies the saved
     * sort.
     */
    public LocalTasksTab(TabState savedState, StateBag init) {
        this((Composite) init.get("parent"));
        this.applyInitialState();

        // Set the sort state:
        String columnKey = (String) savedState.get("sortColumn");
        // Finds the column whose uniqueKey matches the saved one. With no saved sortColumn,
        // columnKey is null, no equals call matches, and the table keeps the natural order set by
        // refreshTasks.
        TableColumn sortCol = Arrays.stream(this.taskTable.getColumns())
            .filter(col -> col.getData("uniqueKey").equals(columnKey))
            .findFirst().orElse(null);

        if (sortCol != null) {
            // The direction is stored before sorting because sortByColumn reads it back from
            // sortDirections.
            this.setSortDirection(sortCol, SortDirection.fromName((String) savedState.get("sortDirection")));
            this.sortByColumn(sortCol);
        }
    }

    // Build the UI:
    protected void buildLayout(Composite parent) {
        // Create the layout:
        parent.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).build());
        parent.setLayout(GridLayoutBuilder.create().margins(0, 0).build());

        // Build the toolbar:
        Composite toolbarHolder = new Composite(parent, SWT.NONE);
        toolbarHolder.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());
        toolbarHolder.setLayout(GridLayoutBuilder.create().spacing(5, 5).columns(2).build());

        ToolBar toolBar = (ToolBar) WidgetFactory.TOOLBAR.createWidget(toolbarHolder);
        toolBar.setLayoutData(GridDataBuilder.create().align(1, 4).grab(true, false).build());

        // Add item for creating a new task:
        ToolItem createItem = new ToolItem(toolBar, SWT.PUSH);
        createItem.setImage(newIcon);
        createItem.setText("New Task");

        createItem.addSelectionListener(new NewTaskListener(this));

        // Add item for running selected task(s):
        this.runItem = new ToolItem(toolBar, SWT.PUSH);
        this.runItem.setImage(runIcon);
        this.runItem.setText("Run");

        this.runItem.addSelectionListener(new RunSelectedTasksListener(this));

        // Add item for editing the selected task(s):
        this.editItem = new ToolItem(toolBar, SWT.PUSH);
        this.editItem.setImage(editIcon);
        this.editItem.setText("Edit");

        this.editItem.addSelectionListener(new EditTaskListener(this));

        // Add item for copying selected task(s):
        this.cloneItem = new ToolItem(toolBar, SWT.PUSH);
        this.cloneItem.setImage(cloneIcon);
        this.cloneItem.setText("Clone");

        this.cloneItem.addSelectionListener(new CloneTaskListener(this));

        // Add item for deleting the selected task(s):
        this.deleteItem = new ToolItem(toolBar, SWT.PUSH);
        this.deleteItem.setImage(deleteIcon);
        this.deleteItem.setText("Delete");

        this.deleteItem.addSelectionListener(new DeleteTaskListener(this));

        // Add item for scheduling the selected task(s):
        this.scheduleItem = new ToolItem(toolBar, SWT.PUSH);
        this.scheduleItem.setImage(scheduleIcon);
        this.scheduleItem.setText("Schedule");

        this.scheduleItem.addSelectionListener(new ScheduleSelectedTasksListener(this));

        // Add item for unscheduling the selected task(s):
        this.unscheduleItem = new ToolItem(toolBar, SWT.PUSH);
        this.unscheduleItem.setImage(unscheduleIcon);
        this.unscheduleItem.setText("Unschedule");

        this.unscheduleItem.addSelectionListener(new UnscheduleTaskListener(this));

        // Create the find bar:
        this.findReplace = new FindBar(this, SWT.NONE, this, true, false, false, true);

        // Construct the content area:
        this.buildTable(parent);
        this.updateActions();

        parent.pack(true);
    }

    /**
     * Selects the row of the given task if it is shown. The row index is the task's index in
     * tasks, so this relies on rows following the list order; updateActions is called by hand
     * because setSelection sends no selection event.
     */
    public void selectTask(Task task) {
        if (this.tasks == null
            || this.taskTable == null
            || this.taskTable.isDisposed()) {
            return;
        }

        // Highlight the task:
        if (this.tasks.contains(task)) {

            // Only existing rows are scanned, and the first equal task selects its row and ends
            // the method.
            for (int index = 0; index < this.taskTable.getItemCount(); index++) {
                if (this.tasks.get(index).equals(task)) {
                    this.taskTable.setFocus();
                    this.taskTable.setSelection(index);
                    this.updateActions(); return;
                }
            }
        }
    }

    /**
     * Selects the rows of all given tasks found in tasks, one index per match. After cloning it
     * runs once runWithoutRefresh has reloaded tasks, so the new copies are looked up in the fresh
     * list.
     */
    private void selectTasks(List newTasks) {
        if (newTasks == null
            || newTasks.isEmpty()
            || this.taskTable == null
            || this.taskTable.isDisposed()) {
            return;
        }

        List position = new ArrayList<>();

        // Try to determine the task position and apply the selection:
        newTasks.forEach((Consumer<Task>) task -> {
            if (this.tasks.contains(task)) {

                for (int index = 0; index < this.taskTable.getItemCount(); index++) {
                    if (this.tasks.get(index).equals(task)) {
                        position.add(index);
                    }
                }
            }
        });

        // Apply the selection:
        if (!position.isEmpty()) {
            this.taskTable.setFocus();
            this.taskTable.setSelection((int[]) position
                .stream().mapToInt(index -> (int) index).toArray());
            this.updateActions();
        }
    }

    /**
     * Every action except Unschedule needs only a non-empty selection; Unschedule also needs at
     * least one selected task with a schedule. Example: two selected tasks, neither scheduled,
     * enable Run through Schedule and leave Unschedule disabled.
     */
    private void updateActions() {
        List<Task> selected = this.getSelectedTasks();
        boolean hasSelection = !selected.isEmpty();

        boolean scheduledSelected = selected.stream()
            .anyMatch(task -> task.getSchedule() != null);

        this.runItem.setEnabled(hasSelection);
        this.editItem.setEnabled(hasSelection);
        this.cloneItem.setEnabled(hasSelection);
        this.deleteItem.setEnabled(hasSelection);
        this.scheduleItem.setEnabled(hasSelection);
        this.unscheduleItem.setEnabled(scheduledSelected);
    }

    /**
     * Reads the element the viewer stored as data on each selected TableItem; the list is empty
     * when nothing is selected.
     */
    final List<Task> getSelectedTasks() {
        return Arrays.stream(this.taskTable.getSelection())
            .map(TableItem::getData)
            .map(Task.class::cast)
            .collect(Collectors.toList());
    }

    /**
     * True when every selected task is usable, and also when nothing is selected.
     */
    private boolean allSelectedUsable() {
        for (Task selectedTask : this.getSelectedTasks()) {
            if (!selectedTask.isUsable()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Asks for a task type; Export goes to the window's export request, every other type to
     * AppWindow.runTask. Cancelling the dialog does nothing.
     */
    public void createTask() {
        TaskTypeDialog dialog = new TaskTypeDialog(this.getShell());

        if (dialog.open() == Window.OK) {
            TaskType2 type = dialog.getSelectedType();

            if (type.equals(TaskType2.EXPORT)) {
                AppWindow.getInstance().onExportRequested();
            } else {
                AppWindow.getInstance().runTask(type);
            }
        }
    }

    /**
     * Three cases: if every selected task is ready, each one with execution permission is
     * prepared, executed at the current instant and logged; otherwise, if all are usable with
     * trial, warnings list each task's problems; otherwise nothing happens. An empty selection
     * takes the first branch and runs nothing, since allMatch over no tasks is true.
     */
    final void runSelectedTasks() {
        List<Task> selected = this.getSelectedTasks();

        // A single selected task that is not ready sends the whole selection to the warnings
        // branch, so none of them runs.
        if (selected.stream().allMatch(Task::isReady)) {
            selected.forEach((Consumer<Task>) task -> {
                // A task refused permission is skipped while the others still run.
                if (task.hasExecutionPermission(this.getShell())) {
                    task.prepare(this.getShell());
                    task.execute(Instant.now());
                    UsageLogger.INSTANCE.logTaskExecuted(task.getTaskType(), false);
                }
            });
        } else if (selected.stream().allMatch(Task::isUsableWithTrial)) {
            for (Task task : selected) {
                List problems = task.getProblems();

                if (problems != null && !problems.isEmpty()) {
                    // One dialog per task that reports problems, with the problems separated by
                    // blank lines.
                    Dialogs.showWarning(
                        this.getShell(),
                        String.format("Task '%s' cannot be run", task.getName()),
                        String.join("\n\n", problems)
                            + "\n\nYou can still edit the task to fix the problem(s) above."
                    );
                }
            }
        }
    }

    /**
     * Stops when any selected task is not usable or nothing is selected; otherwise each selected
     * task is passed to register.
     */
    final void editSelectedTasks() {
        if (!this.allSelectedUsable()) {
            return;
        }

        List<Task> selected = this.getSelectedTasks();

        if (selected.isEmpty()) {
            return;
        }

        selected.forEach(Task::register);
    }

    /**
     * Copies each selected task inside runWithoutRefresh, so the table reloads once afterwards,
     * then selects the copies. A failing copy is recorded and the rest continue; all failures are
     * shown in one dialog.
     */
    final void cloneSelectedTasks() {
        List<Exception> errors = new ArrayList<>();
        ArrayList clones = new ArrayList<>();
        // Maps a task type description to the schedule details of every scheduled source task of
        // that type; cloning two scheduled tasks of one type gives one key with two detail maps.
        Map scheduleMap = new HashMap<>();

        this.runWithoutRefresh(() -> {
            this.getSelectedTasks().forEach(task -> {
                try {
                    // The copy is added before the schedule is read, so a task whose copy throws
                    // adds no schedule entry.
                    clones.add(TaskManager.getInstance().copyTask(task));
                    Schedule schedule = task.getSchedule();

                    if (schedule != null) {
                        String key = task.getTaskType().getDescription();
                        Map values = task.getSchedule().getDetails();

                        if (!scheduleMap.containsKey(key)) {
                            scheduleMap.put(key, new ArrayList<>());
                        }

                        ((List) scheduleMap.get(key)).add(values);
                    }
                } catch (Exception e) {
                    errors.add(e);
                }
            });
        });

        this.selectTasks(clones);

        // Errors are shown only after the copies are selected, one line per exception.
        if (!errors.isEmpty()) {
            Dialogs.showError(
                this.getShell(),
                "Failed to clone Task(s)",
                (String) errors
                    .stream()
                    .map(Throwable::toString)
                    .collect(Collectors.joining("\n"))
            );
        }

        // Logged only when at least one cloned source task had a schedule.
        if (!scheduleMap.isEmpty()) {
            UsageLogger.INSTANCE.logTasksCloned(scheduleMap);
        }
    }

    final void deleteSelectedTasks() {
        List<Task> selected = this.getSelectedTasks();

        if (selected.isEmpty()) {
            return;
        }

        // Confirmation whose answer can be remembered under tasks_delete; any result other than 0,
        // the position of OK in the button array, cancels the deletion.
        int option = Dialogs.showRememberedChoice(
            this.getShell(),
            "Delete Tasks",
            "This action will permanently delete the selected tasks.\n\nAre you sure you wish to continue?",
            5,
            "tasks_delete",
            new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL},
            0,
            1
        );

        if (option != 0) {
            return;
        }

        // Each deletion is tried on its own; failures are collected and shown together, and the
        // table reloads once after the loop.
        List<Exception> errors = new ArrayList<>();

        this.runWithoutRefresh(() -> {
            selected.forEach((Consumer<Task>) task -> {
                try {
                    TaskManager.getInstance().deleteTask(task);
                } catch (Exception e) {
                    errors.add(e);
                }
            });
        });

        if (!errors.isEmpty()) {
            Dialogs.showError(
                this.getShell(),
                "Failed to delete task(s)",
                (String) errors.stream().map(Throwable::toString).collect(Collectors.joining("\n"))
            );
        }
    }

    /**
     * Hands the whole selection to TaskScheduler and reloads the table once when it returns.
     */
    final void scheduleSelectedTasks() {
        this.runWithoutRefresh(() -> {
            TaskScheduler.instance.scheduleTasks(this.getSelectedTasks(), this.getShell());
        });
    }

    /**
     * Asks for confirmation only when more than one task is selected; a single task is unscheduled
     * at once. Each task's schedule is cleared and saved, and each failed save opens its own error
     * dialog.
     */
    final void unscheduleSelectedTasks() {
        if (this.getSelectedTasks().size() > 1
            && Dialogs.showRememberedChoice(
                this.getShell(),
                "Unschedule Tasks",
                "This action will reset scheduling information for multiple tasks at once."
                    + "\n\nAre you sure you wish to continue?",
                5,
                "tasks_unschedule_multiple",
                new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL},
                0,
                1) != 0
        ) {
            return;
        }

        this.runWithoutRefresh(() -> {
            this.getSelectedTasks().forEach(task -> {
                task.setSchedule((Schedule) null);
                TaskManager.getInstance().saveTask(task, () -> {}, e -> {
                    Dialogs.showError(this.getShell(), "Failed to save task", e);
                });
            });
        });
    }

    /**
     * Builds the table, viewer, four columns, content provider, shortcuts, menu and mouse
     * listeners, and loads the tasks last, once everything refreshTasks and updateActions touch
     * exists.
     */
    private void buildTable(Composite parent) {
        // Construct the table:
        this.taskTable = (Table) WidgetFactory.FULL_TABLE.createWidget(parent);

        this.taskTable.setLayoutData(
            GridDataBuilder.create().align(4, 4).grab(true, true).build()
        );

        // Deselect if mouse click is not on an item:
        this.taskTable.addListener(SWT.MouseDown, event -> {
            // deselectAll sends no selection event, so the toolbar state is updated here directly.
            if (this.taskTable.getItem(new Point(event.x, event.y)) == null) {
                this.taskTable.deselectAll();
                this.updateActions();
            }
        });

        // Build the viewer:
        this.tableViewer = new FocusableTableViewer(this.taskTable);
        ColumnViewerToolTipSupport.enableFor(this.tableViewer);

        FocusCellPainter cellPainter = new FocusCellPainter(this.tableViewer);
        TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(this.tableViewer, cellPainter);
        this.tableViewer.setFocusCellManager(focusCellManager);
        CellEditActivation activationStrategy = new CellEditActivation(this.tableViewer);
        int feature = 40;

        TableViewerEditor.create(
            this.tableViewer,
            focusCellManager,
            activationStrategy,
            feature
        );

        // Build the status column:
        TableViewerColumn statusCol = new TableViewerColumn(this.tableViewer, SWT.LEFT);
        statusCol.setLabelProvider(new TaskStatusLabelProvider(this));
        // The status column has no title and no comparators, so it is not sortable; its width
        // differs on Linux.
        statusCol.getColumn().setWidth(Platform.isLinux() ? 19 : 25);
        // uniqueKey identifies columns in saved state: buildState writes it and the restore
        // constructor matches on it.
        statusCol.getColumn().setData("uniqueKey", "taskStatusColumn");

        // Build the name column:
        TableViewerColumn nameCol = new TableViewerColumn(this.tableViewer, SWT.LEFT);
        nameCol.setLabelProvider(new TaskNameLabelProvider());
        nameCol.getColumn().setText("Task name");
        nameCol.getColumn().setWidth(250);
        nameCol.getColumn().setData("uniqueKey", "taskNameColumn");
        // Names are edited in place through TaskNameEditingSupport.
        nameCol.setEditingSupport(new TaskNameEditingSupport(this, this.tableViewer));

        // Name sorting is case-insensitive, and Descending reverses the same key.
        Comparator ascending = Comparator.comparing((Task task) -> task.getName().toLowerCase());
        Comparator descending = Comparator.comparing((Task task) -> task.getName().toLowerCase(), Comparator.reverseOrder());
        this.addSortableColumn(nameCol.getColumn(), ascending, descending);

        // Build the task type column:
        TableViewerColumn typeCol = new TableViewerColumn(this.tableViewer, SWT.LEFT);
        typeCol.setLabelProvider(new TaskTypeLabelProvider());
        typeCol.getColumn().setText("Task type");
        typeCol.getColumn().setWidth(200);
        typeCol.getColumn().setData("uniqueKey", "taskTypeColumn");

        // Type sorting uses the same key as naturalComparator, so Natural and Ascending give the
        // same order for this column.
        ascending = Comparator.comparing((Task task) -> task.getTaskType().getDescription().toLowerCase());
        descending = Comparator.comparing((Task task) -> task.getTaskType().getDescription().toLowerCase(), Comparator.reverseOrder());
        this.addSortableColumn(typeCol.getColumn(), ascending, descending);

        // Build the schedule column:
        TableViewerColumn scheduleCol = new TableViewerColumn(this.tableViewer, SWT.LEFT);
        scheduleCol.setLabelProvider(new TaskScheduleLabelProvider());
        scheduleCol.getColumn().setText("Schedule");
        scheduleCol.getColumn().setWidth(250);
        // The schedule column gets no comparators, so it is not sortable.
        scheduleCol.getColumn().setData("uniqueKey", "taskScheduleColumn");

        // Link the data:
        this.tableViewer.setContentProvider(new TaskContentProvider(this));

        // Add shortcut handling for task items:
        ShortcutRegistry registry = new ShortcutRegistry();
        // The same actions as the toolbar, bound as shortcuts and attached to the table through
        // ActionBinder.
        registry.bindShortcut(UiAction.TASKS_RUN_TASK).execute(this::runSelectedTasks);
        registry.bindShortcut(UiAction.TASKS_CREATE_TASK).execute(this::createTask);
        registry.bindShortcut(UiAction.TASKS_EDIT_TASK).execute(this::editSelectedTasks);
        registry.bindShortcut(UiAction.TASKS_CLONE_TASK).execute(this::cloneSelectedTasks);
        registry.bindShortcut(UiAction.GENERAL_REMOVE_ITEM).execute(this::deleteSelectedTasks);
        registry.bindShortcut(UiAction.TASKS_SCHEDULE_TASK).execute(this::scheduleSelectedTasks);
        registry.bindShortcut(UiAction.TASKS_UNSCHEDULE_TASK).execute(this::unscheduleSelectedTasks);
        // Binding findReplace::openFind evaluates findReplace right away, which is why buildLayout
        // creates the find bar before calling buildTable.
        registry.bindShortcut(UiAction.FIND_REPLACE_OPEN_FIND).execute(this.findReplace::openFind);
        ActionBinder.attach(this.taskTable, registry);

        // Attach the table menu:
        Menu menu = new Menu(this.taskTable);
        this.taskTable.setMenu(menu);
        menu.addMenuListener(new TasksMenuListener(this, menu));

        // Listen for schedule column double-clicks:
        int scheduleColIndex = Arrays
            .asList(this.taskTable.getColumns())
            .indexOf(scheduleCol.getColumn());

        // scheduleColIndex is the schedule column's position among the table columns, 3 here after
        // status, name and type. A double-click inside that cell of any row from the top visible
        // one down opens scheduling for the current selection.
        this.taskTable.addListener(SWT.MouseDoubleClick, event -> {
            Point point = new Point(event.x, event.y);

            for (int index = this.taskTable.getTopIndex(); index < this.taskTable.getItemCount(); index++) {
                TableItem item = this.taskTable.getItem(index);

                if (item.getBounds(scheduleColIndex).contains(point)) {
                    this.scheduleSelectedTasks();
                }
            }
        });

        // Add listener for selection changes:
        this.tableViewer.addSelectionChangedListener(event -> this.updateActions());

        // Load the data:
        this.refreshTasks();
    }

    /**
     * Registers the column's comparators and adds a header listener that is given the tab and the
     * column.
     */
    private void addSortableColumn(TableColumn column, Comparator ascending, Comparator descending) {
        this.registerSortComparators(column, ascending, descending);
        column.addSelectionListener(new ColumnSortListener(this, column));
    }

    /**
     * Every sortable column shares naturalComparator for Natural, so cycling back to Natural
     * restores the type-description order.
     */
    private void registerSortComparators(TableColumn column, Comparator ascending, Comparator descending) {
        Map sortMap = (Map) this.sortComparators
            .computeIfAbsent(column, key -> new HashMap<>());

        sortMap.put(SortDirection.Natural, this.naturalComparator);
        sortMap.put(SortDirection.Ascending, ascending);
        sortMap.put(SortDirection.Descending, descending);
    }

    /**
     * With no sort column set, sortByColumn receives null and falls back to naturalComparator.
     */
    final void sortByCurrentColumn() {
        this.sortByColumn(this.taskTable.getSortColumn());
    }

    /**
     * A missing column defaults to Natural and is stored, so later replaceAll calls reach it.
     */
    private SortDirection getSortDirection(TableColumn column) {
        return (SortDirection) this.sortDirections
            .computeIfAbsent(column, key -> SortDirection.Natural);
    }

    private void setSortDirection(TableColumn column, SortDirection direction) {
        this.sortDirections.put(column, direction);
    }

    /**
     * Only changes the stored direction, cycling Natural, Ascending, Descending and back to
     * Natural; three toggles on a Natural column end at Natural again. The sorting itself is done
     * by sortByColumn.
     */
    final void toggleSortDirection(TableColumn column) {
        SortDirection current = this.getSortDirection(column);

        switch (current) {

            case Natural:
                this.setSortDirection(column, SortDirection.Ascending);
                break;

            case Ascending:
                this.setSortDirection(column, SortDirection.Descending);
                break;

            case Descending:
                this.setSortDirection(column, SortDirection.Natural);
                break;

            default:
                break;
        }
    }

    /**
     * Sorts tasks in place with the comparator for the column's current direction, marks that
     * column and direction on the table header, and resets every other stored column to Natural so
     * only one column keeps a direction. Without a column, tasks return to the natural order; the
     * viewer is refreshed afterwards so the rows follow the list.
     */
    final void sortByColumn(TableColumn column) {
        if (column != null) {
            SortDirection currentDirection = this.getSortDirection(column);

            this.sortDirections.replaceAll((col, direction) -> col == column ? direction : SortDirection.Natural);
            // The column must have been registered through addSortableColumn, because only those
            // columns have entries in sortComparators.
            this.tasks.sort((Comparator) ((Map) this.sortComparators.get(column)).get(currentDirection));
            this.taskTable.setSortColumn(column);
            this.taskTable.setSortDirection(currentDirection.getSwtSortDirectionCorrected());
        } else {
            this.tasks.sort(this.naturalComparator);
        }

        this.tableViewer.refresh();
        this.taskTable.redraw();
        this.applyInitialState();
    }

    /**
     * Suppresses refreshTasks while the action runs, so calls made during a batch do nothing, then
     * reloads the table once. The flag is cleared before the final refreshTasks, which would
     * otherwise return early.
     */
    private void runWithoutRefresh(Runnable action) {
        this.suppressRefresh = true;
        action.run();
        this.suppressRefresh = false;
        this.refreshTasks();
    }

    /**
     * Reloads the tasks from TaskManager, rebuilds taskHashes, sets the viewer input and reapplies
     * the current sort before updating the toolbar and find bar. Does nothing while a
     * runWithoutRefresh batch is running.
     */
    public void refreshTasks() {
        if (this.suppressRefresh) {
            return;
        }

        this.taskHashes.clear();
        // The field is replaced by a new list rather than updated, and selectTasks later searches
        // this fresh list.
        this.tasks = TaskManager.getInstance().getTasks();

        for (Task task : (List<Task>) this.tasks) {
            this.taskHashes.put(task.hashCode(), task.hasConnections());
        }

        // Input is set before sorting, and sortByColumn then refreshes the viewer with the sorted
        // order.
        this.tableViewer.setInput(this.tasks);
        this.sortByCurrentColumn();
        this.updateActions();
        this.updateFindState();
    }

    /**
     * Drops the sort state so the tasks show in their natural order again.
     */
    public void resetContent() {
        // Clearing the directions and the sort column makes sortByCurrentColumn, called from
        // refreshTasks, take its null branch.
        this.sortDirections.clear();
        this.taskTable.setSortColumn(null);
        this.refreshTasks();
    }

    /**
     * Keeps the current task list and only recomputes each task's connection flag, then refreshes
     * the rows so their labels can change; the constructor's connection listener runs this.
     */
    private void refreshTaskHashes() {
        this.taskHashes.clear();

        for (Task task : (List<Task>) this.tasks) {
            this.taskHashes.put(task.hashCode(), task.hasConnections());
        }

        this.tableViewer.refresh();
    }

    @Override
    public void setSearchOptions(boolean isCaseSensitive, boolean isWholeMatch) {
        this.findReplace.setOptions(isCaseSensitive, isWholeMatch);
        this.findReplace.openFind();
    }

    @Override
    public int countMatches(String searchText, boolean isCaseSensitive, boolean isWholeMatch) {
        List matches = new ArrayList<>();
        String search = isCaseSensitive ? searchText : searchText.toLowerCase();

        for (Task task : (List<Task>) this.tasks) {
            String name = isCaseSensitive ? task.getName() : task.getName().toLowerCase();

            if (name.contains(search)) {
                matches.add(task);
            }
        }

        this.tableViewer.setSelection(StructuredSelection.EMPTY);
        this.updateActions();

        return matches.size();
    }

    @Override
    public void resetFind() {
        // do nothing
    }

    @Override
    public void clearFindHighlights() {
        // do nothing
    }

    @Override
    public void updateFindState() {
        this.findReplace.refresh();
    }

    @Override
    public boolean isFindEnabled() {
        return this.findReplace.isEnabled();
    }

    @Override
    public String getFindText() {
        return "";
    }

    @Override
    public boolean supportsReplace() {
        return false;
    }

    @Override
    public void populateMenu(Menu menu) {
        this.findReplace.addMenuItems(menu);
    }

    @Override
    public int getTaskCount() {
        // Size of the list loaded by refreshTasks, which buildTable calls during construction.
        return this.tasks.size();
    }

    @Override
    public boolean isRowSelectable(int rowIndex) {
        return true;
    }

    @Override
    public void refreshDisplay(boolean refreshLayout) {
        this.tableViewer.refresh();
    }

    @Override
    public void clearSelection() {
        this.tableViewer.setSelection(StructuredSelection.EMPTY);
    }

    @Override
    public boolean hasSearchResults() {
        return this.findReplace.hasResults();
    }

    /**
     * Adds the sort column's uniqueKey and direction name to the base state only when a column is
     * sorted; the TabState constructor reads both back.
     */
    public TabState buildState() {
        TabState state = new TabState();
        this.writeBaseState(state);
        TableColumn column = this.taskTable.getSortColumn();

        if (column != null) {
            // The column key is saved instead of the column index, so the restore can match
            // columns by key.
            state.put("sortColumn", column.getData("uniqueKey"));
            state.put("sortDirection", this.getSortDirection(column).getName());
        }

        return state;
    }

    @Override
    public PersistedState getState() {
        return this.buildState();
    }
}
