/*
 * Handles the history tool item, which has a drop-down arrow. The arrow shows the history menu
 * below the item, and a plain click opens the tab's history.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The history button opens the history; its arrow opens the history menu.
 */
final class HistoryButtonListener extends SelectionAdapter {
    private final SqlTab tab;
    private final ToolItem button;
    private final ToolBar bar;
    private final Menu menu;

    HistoryButtonListener(SqlTab tab, ToolItem button, Composite parent, Composite infoBar, ToolBar bar, Menu menu) {
        this.tab = tab;
        this.button = button;
        this.bar = bar;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.detail == SWT.ARROW) {
            // Uses the stored item's bounds, which are relative to the toolbar, and converts their
            // bottom-left corner to screen coordinates so the menu opens just below the button.
            Rectangle bounds = button.getBounds();
            menu.setLocation(bar.toDisplay(bounds.x, bounds.y + bounds.height));
            menu.setVisible(true);
        } else {
            tab.openHistory();
        }
    }
}
