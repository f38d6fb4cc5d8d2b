/*
 * A dialog with an optional image, a wrapping message and a masked text field pre-filled with the
 * initial value. On OK the typed characters are copied into a char array, before the dialog
 * closes. getPassword returns that array and dispose overwrites it with zeros.
 */
package t3.utils.gui.dialogs;

import java.util.Arrays;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a password that is used once and not stored. {@link #dispose()} wipes it.
 */
public class PasswordPrompt extends Dialog {

    private final String title;
    private final String message;
    private final String initial;
    private final Image image;
    private Text text;
    /**
     * Starts as an empty array, so after Cancel getPassword returns no characters and dispose has
     * nothing to clear.
     */
    private char[] password = new char[0];

    public PasswordPrompt(Shell parent, String title, String message, String initial, Image image) {
        super(parent);
        this.title = title;
        this.message = message;
        this.initial = initial;
        this.image = image;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        ((GridLayout) area.getLayout()).numColumns = image == null ? 1 : 2;
        if (image != null) {
            new Label(area, SWT.NONE).setImage(image);
        }
        Label label = new Label(area, SWT.WRAP);
        label.setText(message);
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        text = new Text(area, SWT.BORDER | SWT.PASSWORD);
        text.setText(initial == null ? "" : initial);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, image == null ? 1 : 2, 1);
        data.widthHint = 360;
        text.setLayoutData(data);
        return area;
    }

    @Override
    protected void okPressed() {
        // Read while the widget still exists; super.okPressed closes the dialog.
        password = text.getTextChars();
        super.okPressed();
    }

    public char[] getPassword() {
        return password;
    }

    public void dispose() {
        // getPassword hands out this same array, so a caller still holding it sees zeros after
        // this call.
        Arrays.fill(password, '\0');
    }
}
