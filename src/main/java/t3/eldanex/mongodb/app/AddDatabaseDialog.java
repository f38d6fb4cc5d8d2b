/*
 * Asks for a database name in a standard input dialog and adds a panel below the text field. The
 * panel explains that the new tree node lasts only once a collection exists in that database.
 */
package t3.eldanex.mongodb.app;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.InfoPanel;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;

class AddDatabaseDialog extends InputDialog {

    AddDatabaseDialog(final Shell parentShell, final String initialValue) {
        // The null validator means no check runs on the text, so any entry is accepted, including
        // an empty one.
        super(parentShell, "Add Database", "Database Name", initialValue, null);
    }

    @Override
    public Control createDialogArea(final Composite parent) {
        Composite result = (Composite) super.createDialogArea(parent);

        new InfoPanel(result, "This will add a database node in the connection tree.\n\n" +
                "Note that MongoDB does not provide a way to create an empty database. The database is automatically created when a collection is created in it. Therefore the newly added node will disappear on refresh unless you add at least one collection to it.")
                .setLayoutData(GridDataBuilder.create().grab(true, false).span(1, 1).build());

        return result;
    }

    @Override
    protected Point getInitialSize() {
        // Width is fixed at 600 before display scaling, and SWT.DEFAULT lets the shell compute the
        // height its contents need at that width.
        return getShell().computeSize(AsyncUtils.scaleX(600), SWT.DEFAULT, true);
    }
}
