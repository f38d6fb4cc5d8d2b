/*
 * A resizable dialog that lists the catalog's fields as a check list, labelled by each field's
 * name. When OK is pressed, the checked entries are copied into the selected list before the
 * dialog closes. getSelectedFields then returns that list; after Cancel it holds nothing from this
 * opening. setDialogTitle must be called before the shell is created, because configureShell reads
 * the title then.
 */
package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.document.DocumentValue;
import t3.utils.document.FieldCatalog;

/**
 * Lets the user tick fields of a catalog; OK returns 0 and keeps the ticked ones.
 */
public class FieldSelectionDialog extends Dialog {

    private final FieldCatalog fields;
    private String dialogTitle = "Choose Field(s)";
    protected Label headerLabel;
    private CheckboxTableViewer viewer;
    /**
     * Filled only in okPressed and returned as the same list object by getSelectedFields.
     */
    private final List<DocumentValue> selected = new ArrayList<>();

    public FieldSelectionDialog(Shell parentShell, FieldCatalog fields) {
        super(parentShell);
        this.fields = fields;
        // Adds resizing to the default dialog style so the list can grow.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public void setDialogTitle(String title) {
        this.dialogTitle = title;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(dialogTitle);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(1, false));
        headerLabel = new Label(area, SWT.WRAP);
        headerLabel.setText("Choose the fields to add");
        viewer = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The hints give the initial size of the list; grabbing lets it fill a larger window.
        data.heightHint = 300;
        data.widthHint = 350;
        viewer.getControl().setLayoutData(data);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                // Every element of the catalog's fields is treated as a DocumentValue; any other
                // type fails this cast.
                return ((DocumentValue) element).getName();
            }
        });
        viewer.setInput(fields.getFields());
        return area;
    }

    @Override
    protected void okPressed() {
        // The checked elements are read before super.okPressed closes the dialog and its widgets.
        for (Object checked : viewer.getCheckedElements()) {
            selected.add((DocumentValue) checked);
        }
        super.okPressed();
    }

    /** The ticked fields, after OK. */
    public List<DocumentValue> getSelectedFields() {
        return selected;
    }
}
