package t3.utils.gui.dialogs.notification;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;

import t3.utils.settings.AppSettings;

/**
 * Shows short messages in a balloon at the window that hides after the set notification duration.
 */
public enum Notifier {
    INSTANCE;

    public void show(Shell shell, NotificationType type, String message) {
        ToolTip tip = new ToolTip(shell, SWT.BALLOON | type.getIcon());
        tip.setMessage(message);
        // Anchored 40 pixels in from the shell's top right corner, converted to display
        // coordinates.
        tip.setLocation(shell.toDisplay(shell.getSize().x - 40, 40));
        tip.setVisible(true);
        // The duration is cast to int for timerExec. The tip can already be gone with its shell,
        // hence the isDisposed check.
        shell.getDisplay().timerExec((int) AppSettings.getInstance().getNotificationDuration(), () -> {
            if (!tip.isDisposed()) {
                tip.dispose();
            }
        });
    }
}
