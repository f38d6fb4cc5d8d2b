package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;

/** Grid layouts, popup shells and their placement on the screen. */
public final class LayoutFactory {

    private LayoutFactory() {
    }

    /** A grid with the given columns of unequal width and SWT's margins. */
    public static GridLayout gridLayout(int columns) {
        return GridLayoutBuilder.create().columns(columns).build();
    }

    /** A grid with the given columns and no margins, for rows inside a laid-out panel. */
    public static GridLayout columnLayout(int columns) {
        return GridLayoutBuilder.createCompact().columns(columns).build();
    }

    /**
     * A borderless popup in the tooltip colors at the location, of the given size; with a title it
     * gets a title bar and a close box, and resizable adds a resizable border.
     */
    public static Shell createPopupShell(Shell parent, String title, int width, int height, boolean resizable,
            Point location, boolean withTitle) {
        // Title and close box come together. Without a title the shell has no trim at all; ON_TOP
        // keeps it above the parent.
        int style = SWT.ON_TOP | SWT.TOOL | (withTitle ? SWT.TITLE | SWT.CLOSE : SWT.NO_TRIM) | (resizable ? SWT.RESIZE : 0);
        Shell shell = new Shell(parent, style);
        shell.setText(title);
        shell.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        shell.setLayout(GridLayoutBuilder.create().margins(4, 4).build());
        // The location is in display coordinates.
        shell.setBounds(location.x, location.y, width, height);
        return shell;
    }

    /** A read-only, wrapping text filling the popup. */
    public static StyledText createStyledText(Shell shell) {
        StyledText text = new StyledText(shell, SWT.READ_ONLY | SWT.WRAP);
        text.setBackground(shell.getBackground());
        text.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        text.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
        return text;
    }

    /**
     * Moves the shell to the point plus the offsets, kept on the monitor: a shell that would leave
     * it on the right or bottom is placed to the left of or above the point instead.
     */
    public static void positionPopup(Shell shell, Point location, int offsetX, int offsetY) {
        // Starts from the primary monitor, so a point outside every monitor still gets an area.
        // Bounds choose the monitor; the client area, without taskbars, is what the shell must
        // fit.
        Rectangle screen = shell.getDisplay().getPrimaryMonitor().getClientArea();
        for (var monitor : shell.getDisplay().getMonitors()) {
            if (monitor.getBounds().contains(location)) {
                screen = monitor.getClientArea();
            }
        }
        Point size = shell.getSize();
        int x = location.x + offsetX;
        int y = location.y + offsetY;
        // Flips to the other side of the point, with the offset mirrored. Point x 1900, offset 10,
        // width 300, screen up to 1920: 1910+300 overflows, so x = 1900-10-300 = 1590. Math.max
        // stops it at the left edge.
        if (x + size.x > screen.x + screen.width) {
            x = Math.max(screen.x, location.x - offsetX - size.x);
        }
        if (y + size.y > screen.y + screen.height) {
            // Same rule vertically: a shell too tall below the point goes above it.
            y = Math.max(screen.y, location.y - offsetY - size.y);
        }
        shell.setLocation(x, y);
    }

    /** A wrapping help text below the anchor, which closes as soon as it loses the focus. */
    public static Shell showHelpPopup(Shell parent, String message, int width, int height, Control anchor) {
        // Placed at 0,0 for now; positionPopup below moves it.
        Shell shell = createPopupShell(parent, "", width, height, false, new Point(0, 0), false);
        Label label = new Label(shell, SWT.WRAP);
        label.setText(message);
        label.setBackground(shell.getBackground());
        label.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
        Rectangle bounds = anchor.getBounds();
        // Anchor bounds are relative to its parent, so the parent turns the anchor's bottom-left
        // corner into display coordinates.
        positionPopup(shell, anchor.getParent().toDisplay(bounds.x, bounds.y + bounds.height), 0, 0);
        // The shell is not opened here; the caller opens it. Once it loses the focus it is
        // disposed, so it must not be used afterwards.
        shell.addListener(SWT.Deactivate, e -> shell.dispose());
        return shell;
    }
}
