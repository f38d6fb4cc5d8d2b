package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

import mongo.utils.Platform;
import t3.utils.gui.theming.Theme;

/**
 * Dark theme: paints a table row's background and selection in the theme's colors, and its grid
 * lines when they are on. On Windows the text is left to TablePaintListener.
 */
class TableEraseListener implements Listener {

    private final Composite composite;
    private final boolean linesVisible;
    private final Table table;
    private final boolean fullSelection;

    TableEraseListener(Composite composite, boolean linesVisible, Table table, boolean fullSelection) {
        this.composite = composite;
        this.linesVisible = linesVisible;
        this.table = table;
        this.fullSelection = fullSelection;
    }

    @Override
    public void handleEvent(Event event) {
        GC gc = event.gc;
        // Without full-row selection, only column 0 is painted as selected. TablePaintListener
        // applies the same rule to the text color, so the two must stay in step.
        boolean selected = (event.detail & SWT.SELECTED) != 0 && (fullSelection || event.index == 0);
        gc.setBackground(selected ? event.display.getSystemColor(SWT.COLOR_LIST_SELECTION)
                : Theme.getColor("primary-background", composite.getBackground()));
        // With full-row selection the last cell's fill runs on to the table's right edge.
        int width = fullSelection && event.index == Math.max(0, table.getColumnCount() - 1)
                ? table.getClientArea().width - event.x : event.width;
        // Example: with a 500 pixel client width and a last cell at x 420 and width 60, the fill
        // is 80 pixels wide.
        gc.fillRectangle(event.x, event.y, width, event.height);
        if (linesVisible) {
            gc.setForeground(Theme.getColor("smooth-border", event.display.getSystemColor(SWT.COLOR_DARK_GRAY)));
            // Lines are drawn on the cell's bottom and right edges, one pixel in, so they stay
            // inside the erased area.
            gc.drawLine(event.x, event.y + event.height - 1, event.x + event.width, event.y + event.height - 1);
            gc.drawLine(event.x + event.width - 1, event.y, event.x + event.width - 1, event.y + event.height);
        }
        // Clearing these flags stops the native code from drawing its own selection, hover and
        // background over this fill.
        event.detail &= ~(SWT.SELECTED | SWT.HOT | SWT.BACKGROUND);
        if (Platform.isWindows()) {
            // Native text would be dark on the dark fill. Clearing FOREGROUND leaves the text to
            // TablePaintListener.
            event.detail &= ~SWT.FOREGROUND;
        }
    }
}
