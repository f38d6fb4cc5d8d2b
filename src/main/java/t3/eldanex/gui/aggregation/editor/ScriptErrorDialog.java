/*
 * Builds a resizable JFace dialog that takes its shell title, a wrapping message and a read-only,
 * scrollable copy of the script from the constructor, and offers one Close button. configureShell
 * and createDialogArea run when the dialog opens, not in the constructor.
 */
package t3.eldanex.gui.aggregation.editor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows why a script could not be used, with the script below the message.
 */
public class ScriptErrorDialog extends Dialog {

    private final String title;
    private final String message;
    private final String script;

    public ScriptErrorDialog(Shell parent, String title, String message, String script) {
        super(parent);
        this.title = title;
        this.message = message;
        this.script = script;
        // RESIZE is added to the default shell style so the user can enlarge the script area.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The area from super keeps its margins, but its layout is replaced with a one-column
        // grid.
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(1, false));
        new Label(area, SWT.WRAP).setText(message);
        Text text = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        text.setText(script);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The hints ask for roughly 500 by 200 pixels at first; FILL with grab lets the text grow
        // with the dialog.
        data.widthHint = 500;
        data.heightHint = 200;
        text.setLayoutData(data);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Close carries OK_ID and is the default button, so pressing it makes open return
        // Window.OK.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }
}
