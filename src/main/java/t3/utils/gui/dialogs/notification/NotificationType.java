/*
 * Pairs each notification kind with an SWT system icon constant; Notifier ORs that constant into
 * its balloon tooltip's style bits.
 */
package t3.utils.gui.dialogs.notification;

import org.eclipse.swt.SWT;

/**
 * The kinds of notifications, with their icon.
 */
public enum NotificationType {
    INFO(SWT.ICON_INFORMATION),
    WARNING(SWT.ICON_WARNING),
    ERROR(SWT.ICON_ERROR);

    private final int icon;

    NotificationType(int icon) {
        this.icon = icon;
    }

    int getIcon() {
        return icon;
    }
}
