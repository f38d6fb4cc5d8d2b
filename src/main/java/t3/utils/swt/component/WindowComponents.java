package t3.utils.swt.component;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The components of one window; focusing one brings its tab to the front.
 */
public final class WindowComponents {

    private final Shell shell;

    private WindowComponents(Shell shell) {
        this.shell = shell;
    }

    public static WindowComponents forShell(Shell shell) {
        return new WindowComponents(shell);
    }

    /** Selects the tab holding the control, in every tab folder above it, and focuses it. */
    public void focus(Control control) {
        // Disposed controls and controls of another shell are ignored.
        if (control.isDisposed() || control.getShell() != shell) {
            return;
        }
        Control current = control;
        // Walks up to the shell, so every enclosing tab folder brings the page holding the control
        // to the front.
        while (current.getParent() != null) {
            if (current.getParent() instanceof CTabFolder) {
                CTabFolder folder = (CTabFolder) current.getParent();
                for (CTabItem item : folder.getItems()) {
                    if (item.getControl() == current) {
                        folder.setSelection(item);
                    }
                }
            }
            current = current.getParent();
        }
        // Focus comes last, after every enclosing tab has been selected.
        control.setFocus();
    }
}
