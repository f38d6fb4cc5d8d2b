/*
 * Handles the save tool item, which has a drop-down arrow. The arrow shows the menu with save and
 * save as under the button, and a plain click calls save(false), the same call as the plain save
 * entry.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The save button saves; its arrow opens the menu with "save" and "save as".
 */
final class SaveButtonListener extends SelectionAdapter {
    private final SqlTab tab;
    private final ToolItem button;
    private final ToolBar bar;
    private final Menu menu;

    SaveButtonListener(SqlTab tab, ToolItem button, ToolBar bar, Menu menu) {
        this.tab = tab;
        this.button = button;
        this.bar = bar;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.detail == SWT.ARROW) {
            Rectangle bounds = button.getBounds();
            // The bounds are relative to the toolbar; converting their bottom-left corner to
            // display coordinates places the menu directly below the button.
            Point at = bar.toDisplay(bounds.x, bounds.y + bounds.height);
            menu.setLocation(at);
            menu.setVisible(true);
        } else {
            tab.save(false);
        }
    }
}
