package t3.eldanex.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import mongo.utils.Feature;
import mongo.utils.InsertionMode;

/**
 * The Feature Gallery: each feature, the edition that includes it, and whether the licence in
 * force includes it. Shown by itself on the first start of a release.
 */
public class FeaturesDialog extends Dialog {
    private final DialogSection section;
    private final Feature highlighted;

    /**
     * highlighted, when not null, is the feature selected when the dialog opens.
     */
    public FeaturesDialog(Shell parent, DialogSection section, Feature highlighted) {
        super(parent);
        this.section = section;
        this.highlighted = highlighted;
        // Adds resizing to the default shell style, so the table can grow with the window.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // For example the value of InsertionMode.getName() followed by " - Feature Gallery".
        shell.setText(InsertionMode.getName() + " - " + section.getTitle());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.WRAP).setText("Your license: " + InsertionMode.getLicense().getEdition() + " edition ("
                + InsertionMode.getLicense().getStatus().getMessage() + ")");
        Table table = new Table(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        for (String title : new String[]{"Feature", "Edition", "Included"}) {
            new TableColumn(table, SWT.NONE).setText(title);
        }
        // One row per feature, in declaration order. Only the row of highlighted is selected; with
        // highlighted null, no row is.
        for (Feature feature : Feature.values()) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(new String[]{feature.getDisplayName(), feature.getEdition().toString(),
                    InsertionMode.hasFeature(feature) ? "Yes" : "No"});
            if (feature == highlighted) {
                table.setSelection(item);
            }
        }
        // The columns are packed after every row exists, so each width fits its longest text.
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // This is the only button. It carries OK_ID, so clicking it goes through okPressed.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    /**
     * Closes through the shell, so that its shell listeners hear of it as of a closed window.
     */
    @Override
    protected void okPressed() {
        getShell().close();
    }

    /**
     * Opens the dialog without waiting for it to close.
     */
    public void show() {
        // This must be set before open(), which otherwise runs the event loop until the dialog
        // closes.
        setBlockOnOpen(false);
        open();
    }
}
