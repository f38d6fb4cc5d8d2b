package t3.utils.gui.notify.toast;

import org.eclipse.swt.SWT;

/**
 * The kinds of toast and the icon each shows.
 */
public enum ToastType {
    /**
     * SUCCESS and INFO show the same information icon.
     */
    SUCCESS(SWT.ICON_INFORMATION),
    INFO(SWT.ICON_INFORMATION),
    WARNING(SWT.ICON_WARNING),
    ERROR(SWT.ICON_ERROR);

    final int icon;

    ToastType(int icon) {
        this.icon = icon;
    }
}
