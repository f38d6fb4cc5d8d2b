/*
 * Displays one toast at a time as a small on-top tool shell. show hands the work to the UI thread.
 * open then disposes the previous toast, builds an icon, title, wrapped message and optional
 * action link, places the result at the lower right of the active window or the primary monitor,
 * and schedules it to close. The one shared field, current, is read and written only inside open,
 * which always runs on the UI thread.
 */
package t3.utils.gui.notify.toast;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows toasts in the bottom right corner of the active window, one at a time; each closes by
 * itself after a few seconds, or when clicked.
 */
public final class ToastManager {

    public static final ToastManager INSTANCE = new ToastManager();

    private static final int SHOW_MILLIS = 6000;
    private static final int WIDTH = 360;

    private Shell current;

    private ToastManager() {
    }

    /** May be called from any thread. */
    public void show(Toast toast) {
        Display display = Display.getDefault();
        // Widgets may only be touched on the UI thread, so open is queued there with asyncExec,
        // whichever thread calls show.
        display.asyncExec(() -> open(display, toast));
    }

    private void open(Display display, Toast toast) {
        // Disposing the previous toast first keeps at most one toast on screen at once.
        if (current != null && !current.isDisposed()) {
            current.dispose();
        }
        Shell parent = display.getActiveShell();
        Shell shell = parent == null ? new Shell(display, SWT.ON_TOP | SWT.TOOL) : new Shell(parent, SWT.ON_TOP | SWT.TOOL);
        shell.setLayout(new GridLayout(2, false));
        Label icon = new Label(shell, SWT.NONE);
        icon.setImage(display.getSystemImage(toast.type.icon));
        // The icon spans two rows, so the title and the message stack in the second column.
        icon.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 2));
        Label title = new Label(shell, SWT.NONE);
        title.setText(toast.title);
        Label message = new Label(shell, SWT.WRAP);
        message.setText(toast.message == null ? "" : toast.message);
        message.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        ((GridData) message.getLayoutData()).widthHint = WIDTH - 60;
        if (toast.action != null) {
            // The empty label fills the first column, so the link lands under the message.
            new Label(shell, SWT.NONE);
            Link link = new Link(shell, SWT.NONE);
            link.setText("<a>" + toast.actionLabel + "</a>");
            link.addListener(SWT.Selection, e -> {
                shell.dispose();
                toast.action.run();
            });
        }
        shell.pack();
        Rectangle area = parent == null ? display.getPrimaryMonitor().getClientArea() : parent.getBounds();
        // For example, an area at x 0 with width 1920 and a packed shell width of 340 gives x =
        // 1920 - 340 - 16 = 1564, leaving a 16-pixel margin.
        shell.setLocation(area.x + area.width - shell.getSize().x - 16, area.y + area.height - shell.getSize().y - 16);
        shell.addListener(SWT.MouseDown, e -> shell.dispose());
        shell.setVisible(true);
        current = shell;
        // The timer checks isDisposed first, because a click, the action link or a newer toast may
        // already have disposed this shell.
        display.timerExec(SHOW_MILLIS, () -> {
            if (!shell.isDisposed()) {
                shell.dispose();
            }
        });
    }
}
