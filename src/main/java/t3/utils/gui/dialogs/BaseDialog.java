package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A JFace dialog with hooks that run once its contents exist: populateFields fills the widgets,
 * refresh updates their state, afterCreateContents binds what needs the whole dialog. OK goes
 * through handleOk.
 */
public abstract class BaseDialog extends Dialog {

    private String title;

    protected BaseDialog(Shell parentShell) {
        super(parentShell);
    }

    /** The text of the dialog's title bar, set now or once the shell exists. */
    public void setTitle(String title) {
        this.title = title;
        // Before the shell exists the title is only stored, and configureShell applies it later.
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().setText(title);
        }
    }

    /** Adds buttons before the standard ones; none by default. */
    protected void createExtraButtons(Composite parent) {
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // With no title set, the shell keeps whatever text super gave it.
        if (title != null) {
            shell.setText(title);
        }
    }

    /** Public, so a listener can set the code that open() returns before it closes the dialog. */
    @Override
    public void setReturnCode(int code) {
        super.setReturnCode(code);
    }

    @Override
    protected Control createContents(Composite parent) {
        // super builds the dialog area and the button bar first, so every hook below sees all
        // widgets.
        Control contents = super.createContents(parent);
        // Fields are filled before refresh, so refresh works on their real contents.
        populateFields();
        refresh();
        afterCreateContents();
        return contents;
    }

    /** Fills the widgets from the dialog's data; nothing to fill by default. */
    protected void populateFields() {
    }

    /** Brings the widgets' state up to date; nothing to update by default. */
    protected void refresh() {
    }

    /** Runs last, once the dialog area and the buttons exist. */
    protected void afterCreateContents() {
    }

    @Override
    protected void okPressed() {
        // Subclasses override handleOk. An override that does not call super.handleOk leaves the
        // dialog open.
        handleOk();
    }

    /** Closes the dialog with the OK code. */
    protected void handleOk() {
        super.okPressed();
    }
}
