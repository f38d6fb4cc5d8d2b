package t3.utils.gui.dialogs.notification;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;

/**
 * Shows short messages in a balloon at the window that hides by itself.
 */
public enum Notifier {
    INSTANCE;

    public void show(Shell shell, NotificationType type, String message) {
        ToolTip tip = new ToolTip(shell, SWT.BALLOON | type.getIcon());
        tip.setMessage(message);
        tip.setAutoHide(true);
        tip.setLocation(shell.toDisplay(shell.getSize().x - 40, 40));
        tip.setVisible(true);
    }
}
