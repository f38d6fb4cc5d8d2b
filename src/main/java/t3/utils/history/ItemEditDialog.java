/*
 * Lets the user rename a bookmark: the name field starts with the item's current name, the query
 * it holds is shown below it read-only, and OK passes the stripped name to the item provider
 * before the dialog closes. The modify listener is added after the initial setText, so only the
 * user's edits run it, and each edit enables OK just while the text is not blank; the OK button is
 * created by the dialog after this area, so it already exists by the time the user types.
 */
package t3.utils.history;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.history.ItemProvider;
import t3.eldanex.gui.history.QueryItem;

/**
 * Renames a bookmark; the query it holds is shown read-only.
 */
public class ItemEditDialog extends Dialog {

    private final QueryManagerTab parentTab;
    private final ItemProvider itemProvider;
    private final QueryItem item;
    private Text nameText;

    public ItemEditDialog(Composite parent, QueryManagerTab parentTab, ItemProvider itemProvider, QueryItem item) {
        super(parent.getShell());
        this.parentTab = parentTab;
        this.itemProvider = itemProvider;
        this.item = item;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // The title names the tab kind, e.g. "Edit Bookmark - " followed by getTabName() of the
        // owning tab.
        shell.setText("Edit Bookmark - " + parentTab.getTabName());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        new Label(area, SWT.NONE).setText("Bookmark name:");
        nameText = new Text(area, SWT.BORDER);
        // An item without a name opens with an empty field instead of failing on setText.
        nameText.setText(item.getName() == null ? "" : item.getName());
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        nameText.addModifyListener(e -> getButton(OK).setEnabled(!nameText.getText().isBlank()));
        Text query = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        query.setText(item.toString());
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        data.widthHint = 400;
        data.heightHint = 120;
        query.setLayoutData(data);
        return area;
    }

    @Override
    protected void okPressed() {
        // Reads the field before super.okPressed closes the dialog and disposes its widgets;
        // surrounding blanks are dropped, so "  Daily  " is saved as "Daily".
        itemProvider.rename(item, nameText.getText().strip());
        super.okPressed();
    }
}
