/*
 * Shows an error message box whose custom area is a read-only, scrollable copy of the query text,
 * so the user can read and copy the failing query. The box can be resized and has only an OK
 * button.
 */
package t3.eldanex.gui.editor.aggregation;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * An error about a query, with the query text shown below the message.
 */
public class QueryErrorDialog extends MessageDialog {

    private final String queryText;

    public QueryErrorDialog(Shell shell, String title, String message, String queryText) {
        // No title image, the error icon, and one OK button, which is also the default button at
        // index 0.
        super(shell, title, null, message, ERROR, 0, IDialogConstants.OK_LABEL);
        this.queryText = queryText;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        Text text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        // A null query leaves the text box empty.
        text.setText(queryText == null ? "" : queryText);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 150;
        data.widthHint = 450;
        text.setLayoutData(data);
        return text;
    }
}
