/*
 * Dialog that shows a warning label above a HelpView editor for the given export format. On OK it
 * hands the trimmed editor text to the owning tab to build an import unit. The unit is then added
 * to the tab's job, the units table and the tab title are refreshed, and only after that does the
 * dialog close.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.dataset.ImportUnit;
import t3.utils.editor.ExportFormatType;
import t3.utils.editor.view.HelpView;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.Dialogs;

/**
 * Asks for a SQL query and adds an import unit built from its result columns; the query is run
 * to read them.
 */
final class AddCustomQueryDialog extends BaseDialog {
    private final MigrationFromSqlTab tab;
    private final ExportFormatType format;
    private final boolean resizable;
    private final String warning;
    private HelpView editor;

    AddCustomQueryDialog(MigrationFromSqlTab tab, Shell shell, String title, ExportFormatType format, boolean resizable, String warning) {
        super(shell);
        this.tab = tab;
        this.format = format;
        this.resizable = resizable;
        this.warning = warning;
        setTitle(title);
    }

    @Override
    protected boolean isResizable() {
        return resizable;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Label label = new Label(area, SWT.WRAP);
        label.setText(warning);
        GridData labelData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // Without a width hint, a wrapping label asks for the full width of its text; the 500 cap
        // makes the warning wrap instead of widening the dialog.
        labelData.widthHint = 500;
        label.setLayoutData(labelData);
        editor = new HelpView(area, SWT.BORDER, format, HelpView.LINE_NUMBERS);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 250;
        editor.setLayoutData(data);
        return area;
    }

    /** Failing queries leave the dialog open with the error shown. */
    @Override
    protected void okPressed() {
        try {
            ImportUnit unit = tab.createCustomQueryUnit(editor.getText().trim());
            tab.job.addUnit(unit);
            tab.unitsTable.refresh();
            tab.refreshTitle();
            super.okPressed();
        } catch (RuntimeException e) {
            // Only RuntimeException is caught here. The dialog stays open so the query can be
            // edited, and any step that finished before the throw stays in effect.
            Dialogs.showError(getShell(), "Unable to add the query", e);
        }
    }
}
