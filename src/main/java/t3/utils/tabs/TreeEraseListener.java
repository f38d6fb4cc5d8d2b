package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;

import t3.utils.gui.theming.Theme;

/**
 * Dark theme: paints a tree row's background and selection across the whole row in the theme's
 * colors, and a line under each row when grid lines are on.
 */
class TreeEraseListener implements Listener {

    private final boolean linesVisible;

    TreeEraseListener(boolean linesVisible) {
        this.linesVisible = linesVisible;
    }

    @Override
    public void handleEvent(Event event) {
        Tree tree = (Tree) event.widget;
        // The client area's width, not the cell's, so the fill covers the whole row.
        int width = tree.getClientArea().width;
        boolean selected = (event.detail & SWT.SELECTED) != 0;
        event.gc.setBackground(selected ? event.display.getSystemColor(SWT.COLOR_LIST_SELECTION)
                : Theme.getColor("primary-background", tree.getBackground()));
        event.gc.fillRectangle(0, event.y, width, event.height);
        if (linesVisible) {
            event.gc.setForeground(Theme.getColor("smooth-border", event.display.getSystemColor(SWT.COLOR_DARK_GRAY)));
            // At y + height - 1 the line sits on the row's last pixel, inside the fill.
            event.gc.drawLine(0, event.y + event.height - 1, width, event.y + event.height - 1);
        }
        // Clearing these bits keeps the platform from painting its own selection, hover and
        // background over this.
        event.detail &= ~(SWT.SELECTED | SWT.HOT | SWT.BACKGROUND);
    }
}
