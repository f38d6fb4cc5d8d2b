/*
 * Coordinates validating, saving, running and scheduling one task, with every task-specific check
 * and action passed in as a callback. validate combines a general check with the issue list for
 * the requested action and shows any issues in a single error dialog. run, runSelection and save
 * each call validate first and then their own permission check. Saving either prompts through the
 * task manager when no name is set, or rewrites the named task while keeping its stored schedule.
 * scheduleTask saves first when needed, then hands the single task with that name to the
 * scheduler.
 */
package t3.f.task;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import t3.task.Task;
import t3.task.TaskManager;
import t3.task.TaskScheduler;
import t3.utils.gui.dialogs.Dialogs;

public final class TaskDialog {

    /**
     * Null or empty until a first save; saveTask's success callback updates it to the saved name.
     */
    private String taskName;

    private String displayName;

    private Shell parentShell;

    /**
     * These suppliers are raw: their Boolean and Collection results are cast at each use.
     */
    private final Supplier isValidCheck;

    private final Supplier saveIssues;

    private final Supplier runIssues;

    private final Supplier runSelectionIssues;

    /**
     * Builds a task from a name and a boolean flag; save passes false.
     */
    private final BiFunction taskFactory;

    private final Function taskLookup;

    private final Supplier canSave;

    private final Supplier canRun;

    private final Supplier canRunSelection;

    private final Consumer onSaved;

    private final Runnable runAction;

    private final Runnable runSelectionAction;

    private final Supplier needsSaveFirst;

    TaskDialog(
        String taskName,
        String displayName,
        Supplier isValidCheck,
        Supplier saveIssues,
        Supplier canSave,
        Supplier runIssues,
        Supplier runSelectionIssues,
        Supplier canRun,
        Supplier canRunSelection,
        Shell parentShell,
        BiFunction taskFactory,
        Function taskLookup,
        Consumer onSaved,
        Runnable runAction,
        Runnable runSelectionAction,
        Supplier needsSaveFirst
    ) {
        this.taskName = taskName;
        this.displayName = displayName;
        this.isValidCheck = isValidCheck;
        this.saveIssues = saveIssues;
        this.canSave = canSave;
        this.runIssues = runIssues;
        this.runSelectionIssues = runSelectionIssues;
        this.canRun = canRun;
        this.canRunSelection = canRunSelection;
        this.parentShell = parentShell;
        this.taskFactory = taskFactory;
        this.taskLookup = taskLookup;
        this.onSaved = onSaved;
        this.runAction = runAction;
        this.runSelectionAction = runSelectionAction;
        this.needsSaveFirst = needsSaveFirst;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * A false general check returns false without showing anything here. Any action other than
     * SAVE and RUN reads runSelectionIssues.
     */
    public boolean validate(TaskActionType action) {
        final boolean valid = (Boolean)isValidCheck.get();
        if (!valid) {
            return false;
        }
        List<String> issues = new ArrayList<>();
        if (action.equals(TaskActionType.SAVE)) {
            issues.addAll((Collection)saveIssues.get());
        } else if (action.equals(TaskActionType.RUN)) {
            issues.addAll((Collection)runIssues.get());
        } else {
            issues.addAll((Collection)runSelectionIssues.get());
        }
        if (!issues.isEmpty()) {
            // Issues are listed one per line after a blank line, so two issues give two lines. The
            // title uses the action's string.
            Dialogs.showError(parentShell,
                                 "Failed to " + action.string,
                                 "You must correct the following issues before proceeding:\n\n" + String.join("\n", issues));
            return false;
        }
        return true;
    }

    public void run() {
        if (!validate(TaskActionType.RUN)) {
            return;
        }
        // runAction is reached only when both validation and canRun pass; a false canRun stops
        // without a message here.
        if (!((Boolean)canRun.get())) {
            return;
        }
        runAction.run();
    }

    public void runSelection() {
        if (!validate(TaskActionType.RUN_SELECTION)) {
            return;
        }
        if (!((Boolean)canRunSelection.get())) {
            return;
        }
        runSelectionAction.run();
    }

    /** False when validation or canSave stopped the save, the name prompt was cancelled or the write failed. */
    public boolean save() {
        if (!validate(TaskActionType.SAVE)) {
            return false;
        }
        if (!((Boolean)canSave.get())) {
            return false;
        }
        AppWindow.getInstance().onShellActivatedBasic(parentShell);
        // Without a name, saving goes through the prompting path, which shows the post-save
        // dialog; validation runs a second time there.
        if (Strings.isNullOrEmpty(taskName)) {
            return saveTaskAndSchedule(false) != null;
        } else {
            // The schedule of the first stored task with the same name, if any, is copied onto the
            // new task so that saving keeps it.
            final Task task = (Task)taskFactory.apply(taskName, false);
            TaskManager.getInstance().getTasks()
                       .stream()
                       .filter((activeTask) -> activeTask.getName().equals(taskName))
                       .findFirst()
                       .ifPresent((activeTask) -> task.setSchedule(activeTask.getSchedule()));
            final Runnable onSavedRunnable = () -> onSaved.accept(task);
            final Consumer onError = (Consumer<Exception>)(error) -> Dialogs.showError(parentShell, "Failed to Save Task", "The task was not saved.", error);
            // A non-null result counts as success; onSaved runs through the success callback.
            return TaskManager.getInstance().saveTask(task, onSavedRunnable, onError) != null;
        }
    }

    /**
     * Runs validation only; unlike save, it does not consult canSave. The success callback stores
     * the saved name so a later scheduleTask finds the task. With promptOnSuccess, an OK in the
     * post-save dialog opens the tasks tab filtered to that task.
     */
    public Task saveTask(boolean promptOnSuccess, boolean promptForName) {
        if (!validate(TaskActionType.SAVE)) {
            return null;
        }
        AppWindow.getInstance().onShellActivatedBasic(parentShell);
        final Consumer onSaveCallback = (Consumer<Task>)(task) -> {
            taskName = task.getName();
            onSaved.accept(task);
            if (promptOnSuccess) {
                TaskSavedDialog postSaveDialog = new TaskSavedDialog(parentShell);
                final int response = postSaveDialog.open();
                if (response == Dialog.OK) {
                    AppWindow.getInstance().openTasksTab().setFilter(task);
                }
            }
        };
        final Consumer onError = (Consumer<Exception>)(error) -> Dialogs.showError(parentShell, "Failed to Save Task", "The task was not saved.", error);
        return TaskManager.getInstance().promptAndSaveTask(parentShell, taskFactory, promptForName, onSaveCallback, onError);
    }

    /**
     * Always shows the post-save dialog on success.
     */
    public Task saveTaskAndSchedule(boolean promptForName) {
        return saveTask(true, promptForName);
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setParentShell(Shell parentShell) {
        this.parentShell = parentShell;
    }

    /**
     * The question shows Yes at index 0 and No at index 1. Only a response of 1 stops; any other
     * value goes on to save.
     */
    public void scheduleTask() {
        if (Strings.isNullOrEmpty(taskName) || ((Boolean)needsSaveFirst.get())) {
            int response = Dialogs.question(parentShell, "", "In order to schedule the task's execution it must first be saved. Do you want to continue?", 5, new String[]{"Yes", "No"}, 0);
            if (response == 1) {
                return;
            }
            // canSave may ask the user (export tab), so it is consulted once, inside save.
            if (!save()) {
                return;
            }
        }
        // Scheduling happens only when exactly one stored task has this name; none or several
        // leave the task unscheduled without a message.
        List<Task> findingTask = TaskManager.getInstance().getTasks().stream().filter(t -> t.getName().equals(taskName)).collect(Collectors.toList());
        if (findingTask.size() == 1) {
            final Task task = findingTask.get(0);
            TaskScheduler.instance.scheduleTask(task, parentShell);
        }
    }

}
