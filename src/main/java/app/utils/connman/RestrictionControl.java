/*
 * Shows all connections in a table with Enable and Disable buttons, whose listeners receive this
 * dialog. applySelection rewrites the order of the connection source and of the restrictions from
 * one new list, then resets the table to that list.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets the user choose which saved connections count within a restricted license's limit: the limit
 * admits connections in list order, so enabling moves the selected ones to the front and disabling
 * to the end.
 */
class RestrictionControl extends Dialog {

    private final ConnectionManager manager;
    private TableViewer viewer;

    RestrictionControl(Shell parent, ConnectionManager manager) {
        super(parent);
        this.manager = manager;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Connections within the license limit");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        ((GridLayout) area.getLayout()).numColumns = 2;
        Label info = new Label(area, SWT.WRAP);
        info.setText("Your license allows " + manager.getRestrictions().getLimit() + " connections. The first ones in this list can be used.");
        // The message spans both columns above the table.
        info.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        viewer = new TableViewer(area, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new ConnectionNameLabelProvider(this));
        // The table spans two rows, so both buttons sit beside it.
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2);
        data.heightHint = 240;
        data.widthHint = 320;
        viewer.getTable().setLayoutData(data);
        Button enable = new Button(area, SWT.PUSH);
        enable.setText("Enable");
        enable.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        enable.addSelectionListener(new EnableSelectionListener(this));
        Button disable = new Button(area, SWT.PUSH);
        disable.setText("Disable");
        disable.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        disable.addSelectionListener(new DisableSelectionListener(this));
        // Shows the connections in their current order, which is the order the limit admits them.
        viewer.setInput(manager.getAllConnections());
        return area;
    }

    /** Moves the selected connections to the front (enable) or the end (disable) of the list. */
    void applySelection(boolean enable) {
        List selected = ((IStructuredSelection) viewer.getSelection()).toList();
        List<Object> order = new ArrayList<>(manager.getAllConnections());
        // Moves the selection as a block in selection order, e.g. [A,B,C,D] with C and A selected:
        // enable gives [C,A,B,D], disable gives [B,D,C,A].
        order.removeAll(selected);
        order.addAll(enable ? 0 : order.size(), selected);
        // The source and the restrictions get the same list, so their orders match.
        manager.getSource().replaceItems(order);
        manager.getRestrictions().setItems(order);
        viewer.setInput(order);
    }
}
