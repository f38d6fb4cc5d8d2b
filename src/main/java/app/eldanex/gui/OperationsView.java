/*
 * Shows the progress manager's operations as a tree, with one row per task and child rows for its
 * sub-tasks. Any change reported by the manager rebuilds the whole tree through refresh(). The
 * Cancel button sends the selected running, cancellable tasks to the manager, and Clear Finished
 * asks the manager to drop the finished ones.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.progress.ProgressManager;
import t3.utils.progress.ProgressTask;
import t3.utils.swt.AsyncUtils;

/**
 * The Operations pane below the tabs: every running or finished import, export, copy and
 * masking run with its parts, progress and status; a running one can be cancelled.
 */
class OperationsView extends Composite {

    private final ProgressManager manager;
    private final Tree tree;

    OperationsView(Composite parent, ProgressManager manager) {
        super(parent, SWT.NONE);
        this.manager = manager;
        // A three-column grid: the tree spans all three columns, and the two buttons then fill the
        // first two cells of the next row.
        setLayout(new GridLayout(3, false));
        tree = new Tree(this, SWT.FULL_SELECTION | SWT.BORDER);
        tree.setHeaderVisible(true);
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        for (String h : new String[]{"Operation", "Details", "Progress", "Status"}) {
            TreeColumn c = new TreeColumn(tree, SWT.NONE);
            c.setText(h);
            // Operation and Details are 300 pixels wide; Progress and Status are 100.
            c.setWidth(h.equals("Operation") || h.equals("Details") ? 300 : 100);
        }
        Button cancel = new Button(this, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.addListener(SWT.Selection, e -> {
            for (TreeItem item : tree.getSelection()) {
                ProgressTask task = (ProgressTask) item.getData();
                // Finished tasks and tasks that cannot be cancelled are skipped, so pressing
                // Cancel on them does nothing.
                if (task.isCancellable() && !task.isFinished()) {
                    manager.cancel(task);
                }
            }
        });
        Button clear = new Button(this, SWT.PUSH);
        clear.setText("Clear Finished");
        clear.addListener(SWT.Selection, e -> manager.clearFinished());
        // The manager's listener can be called off the UI thread, so the rebuild is handed to
        // AsyncUtils.asyncExec. Every change rebuilds the whole tree.
        manager.addListener(task -> AsyncUtils.asyncExec(this, this::refresh));
    }

    /** Shows the operations as they are now. */
    void refresh() {
        // Rebuilds from the root tasks on every call instead of updating rows, so each row's
        // expansion is set again from its task's state.
        tree.removeAll();
        for (ProgressTask task : manager.getRoots()) {
            add(new TreeItem(tree, SWT.NONE), task);
        }
    }

    private void add(TreeItem item, ProgressTask task) {
        item.setData(task);
        double p = task.getProgress();
        // A negative progress leaves the cell blank. Otherwise the fraction is shown as a rounded
        // percentage, for example 0.375 becomes "38 %".
        item.setText(new String[]{task.getTitle(), task.getDescription(), p < 0 ? "" : Math.round(p * 100) + " %",
            String.valueOf(task.getStatus())});
        for (ProgressTask child : task.getChildren()) {
            add(new TreeItem(item, SWT.NONE), child);
        }
        // Running tasks stay expanded to show their parts, and finished ones are collapsed.
        item.setExpanded(!task.isFinished());
    }
}
