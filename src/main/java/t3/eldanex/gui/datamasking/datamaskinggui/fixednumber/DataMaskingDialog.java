/*
 * Non-modal dialog that shows an export unit's mapping in a MaskingView and opens a MaskingDialog
 * for the selected node on a double click. Applying that dialog writes the chosen mode and config
 * into the node and notifies the observers of the mapping and of the unit. It then redraws the
 * tree through refresh.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fixednumber;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ContainerNode;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingView;

/**
 * The field masking editor of an export unit: the unit's fields with their masking; a double
 * click edits the masking of a field.
 */
public class DataMaskingDialog extends MaskingEditorGroup {

    private MaskingView view;

    public DataMaskingDialog(Shell shell, DataMaskingUnit unit) {
        super(shell, unit);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Field masking");
        shell.setSize(700, 500);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText("Double-click a field to choose how it is masked.");
        view = new MaskingView(area);
        view.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        view.setMapping(unit.getMapping());
        view.getTreeViewer().addDoubleClickListener(e -> editSelected());
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The only button uses OK_ID with the Close label, so closing takes the standard OK path.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    private void editSelected() {
        ContainerNode node = view.getSelectedNode();
        if (node == null) {
            return;
        }
        // Passing true locks the field's name and type. The dialog edits a copy of this config, so
        // Cancel leaves the node untouched.
        MaskingDialog dialog = new MaskingDialog(getShell(), node, true, node.getConfig());
        if (dialog.open() == Window.OK) {
            node.setMode(dialog.getMode()).setConfig(dialog.getConfig());
            unit.getMapping().notifyObservers();
            unit.notifyObservers();
            refresh();
        }
    }

    @Override
    public void refresh() {
        // refresh may run before createDialogArea has made the view or after the dialog has
        // closed, so both cases are skipped.
        if (view != null && !view.isDisposed()) {
            view.refreshView();
        }
    }
}
