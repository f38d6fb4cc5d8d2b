/*
 * Asks for settings to apply to several units at once and keeps them after OK for the caller to
 * read through the getters. Each of the three settings can be left unchanged. The collection
 * counts only when its check box is ticked, and the first run item means no change. The result
 * fields stay null until okPressed fills them, so a cancelled dialog yields nulls.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.BaseDialog;

/**
 * Sets the target database, the target collection or the inclusion of several units at once;
 * what is left unchanged is null.
 */
final class BulkEditDialog extends BaseDialog {
    /**
     * Item positions matter: okPressed maps index 0 to null, 1 to true and 2 to false.
     */
    private static final String[] INCLUSION = {"(unchanged)", "Include in the run", "Leave out of the run"};
    private Text database;
    private Button collectionCheck;
    private Text collection;
    private Combo inclusion;
    private String name;
    private String targetCollection;
    private Boolean flagValue;

    BulkEditDialog(Shell shell) {
        super(shell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        new Label(area, SWT.NONE).setText("Target database:");
        database = new Text(area, SWT.BORDER);
        database.setMessage("(unchanged)");
        database.setLayoutData(new GridData(250, SWT.DEFAULT));
        collectionCheck = new Button(area, SWT.CHECK);
        collectionCheck.setText("Target collection:");
        collection = new Text(area, SWT.BORDER);
        collection.setLayoutData(new GridData(250, SWT.DEFAULT));
        collection.setEnabled(false);
        // The text field is enabled exactly when the box is ticked, and okPressed reads the same
        // check state, so text typed and then unticked is ignored.
        collectionCheck.addListener(SWT.Selection, e -> collection.setEnabled(collectionCheck.getSelection()));
        new Label(area, SWT.NONE).setText("Run:");
        inclusion = new Combo(area, SWT.READ_ONLY);
        inclusion.setItems(INCLUSION);
        inclusion.select(0);
        return area;
    }

    @Override
    protected void okPressed() {
        // Values are copied out of the widgets here, so the getters still work once the dialog has
        // closed. The database text is only trimmed, so an untouched field gives an empty string,
        // not null.
        name = database.getText().trim();
        targetCollection = collectionCheck.getSelection() ? collection.getText().trim() : null;
        // For example, choosing "Leave out of the run" gives index 2, which is not 0, and 2 == 1
        // is false, so flagValue becomes false.
        flagValue = inclusion.getSelectionIndex() == 0 ? null : inclusion.getSelectionIndex() == 1;
        super.okPressed();
    }

    String getName() {
        return name;
    }

    String getTargetCollection() {
        return targetCollection;
    }

    Boolean getFlagValue() {
        return flagValue;
    }
}
