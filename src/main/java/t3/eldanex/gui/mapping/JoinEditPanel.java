/*
 * Edits a working list of join conditions in a three-column table: the joined dataset's column, an
 * equals sign, and the parent's column, one condition per row. Adding, removing, replacing from a
 * cell editor and the Refresh listener all change that list and then call updateJoinSelection,
 * which feeds it to the viewer again. A context menu, rebuilt through fillMenu, offers the same
 * add and remove as the buttons. getConditions returns only the conditions with both columns
 * chosen, so rows still being filled in are left out.
 */
package t3.eldanex.gui.mapping;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.dataset.JoinCondition;

/**
 * The conditions that join a dataset to its parent: pairs of a column of the dataset and a
 * column of the parent that must be equal.
 */
final class JoinEditPanel extends Composite {
    /**
     * Working copy owned by the panel; callers read the outcome through getConditions, not through
     * the list they passed in.
     */
    private final List<JoinCondition> conditions;
    private final TableViewer viewer;

    JoinEditPanel(Composite parent, List<String> columns, List<String> parentColumns, List<JoinCondition> initial) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(2, false));
        // Copied so that adding, removing and replacing rows leave the caller's initial list
        // untouched.
        conditions = new ArrayList<>(initial);
        Composite tableArea = new Composite(this, SWT.NONE);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 150;
        data.widthHint = 450;
        tableArea.setLayoutData(data);
        TableColumnLayout layout = new TableColumnLayout();
        tableArea.setLayout(layout);
        viewer = new TableViewer(tableArea, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTable().setHeaderVisible(true);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        // Weights 3:1:3 give the two column pickers equal width, with a narrow equals column
        // between them.
        column(layout, "Column", 3, new ColumnNameLabelProvider(this)).setEditingSupport(new ColumnEditor(this, viewer, columns));
        column(layout, "", 1, new EqualsLabelProvider(this));
        column(layout, "Parent column", 3, new ColumnAliasLabelProvider(this)).setEditingSupport(new OperatorEditor(this, viewer, parentColumns));
        Menu menu = new Menu(viewer.getTable());
        viewer.getTable().setMenu(menu);
        menu.addMenuListener(new MenuShownListener(this, menu));
        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayout(new GridLayout(1, true));
        buttons.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
        Button add = new Button(buttons, SWT.PUSH);
        add.setText("Add");
        add.addListener(SWT.Selection, e -> addCondition());
        Button remove = new Button(buttons, SWT.PUSH);
        remove.setText("Remove");
        remove.addListener(SWT.Selection, e -> removeCondition());
        Button refresh = new Button(buttons, SWT.PUSH);
        refresh.setText("Refresh");
        refresh.addSelectionListener(new ResetJoinSelectionListener(this));
        // Shows the initial conditions once the table is built.
        updateJoinSelection();
    }

    private TableViewerColumn column(TableColumnLayout layout, String title, int weight, ColumnLabelProvider labels) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        layout.setColumnData(column.getColumn(), new ColumnWeightData(weight));
        column.setLabelProvider(labels);
        return column;
    }

    /** Shows the conditions as they are now. */
    void updateJoinSelection() {
        viewer.setInput(conditions);
        viewer.refresh();
    }

    void fillMenu(Menu menu) {
        // Items from the previous showing are disposed first, so the menu does not grow each time
        // it is filled.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        MenuItem add = new MenuItem(menu, SWT.PUSH);
        add.setText("Add condition");
        add.addListener(SWT.Selection, e -> addCondition());
        MenuItem remove = new MenuItem(menu, SWT.PUSH);
        remove.setText("Remove condition");
        // Remove is enabled only while at least one row is selected.
        remove.setEnabled(!viewer.getStructuredSelection().isEmpty());
        remove.addListener(SWT.Selection, e -> removeCondition());
    }

    private void addCondition() {
        // A new condition starts with neither column chosen; it shows as an empty row, and
        // getConditions leaves it out until both sides are set.
        conditions.add(new JoinCondition(null, null));
        updateJoinSelection();
    }

    private void removeCondition() {
        // With nothing selected, the list stays as it was.
        conditions.removeAll(viewer.getStructuredSelection().toList());
        updateJoinSelection();
    }

    void replace(Object old, JoinCondition condition) {
        // The edited condition takes the old one's position, so row order is kept; the cell
        // editors build a new JoinCondition rather than changing the old one.
        conditions.set(conditions.indexOf(old), condition);
        updateJoinSelection();
    }

    /** The conditions with both columns chosen. */
    List<JoinCondition> getConditions() {
        // For example, [(id, order_id), (null, null)] gives just [(id, order_id)], and a condition
        // with only one side chosen is dropped as well.
        return conditions.stream().filter(c -> c.getColumnName() != null && c.getAliasName() != null).collect(Collectors.toList());
    }
}
