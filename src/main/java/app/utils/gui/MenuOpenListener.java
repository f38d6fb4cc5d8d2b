/*
 * Opens the date-token menu directly below the menu label when the mouse is pressed on it.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

/**
 * Listener for opening a menu.
 */
class MenuOpenListener extends MouseAdapter
{

    final Menu menu;
    final ValidatedTextField owner;

    MenuOpenListener(final ValidatedTextField owner, final Menu menu)
    {
        this.owner = owner;
        this.menu = menu;
    }

    public void mouseDown(MouseEvent e)
    {
        final Rectangle rect = owner.menuLabel.getBounds();
        Point pt = new Point(rect.x, rect.y);
        // Label bounds are relative to its parent, so the corner is converted to display
        // coordinates and then shifted down by the label height.
        pt = owner.menuLabel.getParent().toDisplay(pt);
        menu.setLocation(pt.x, pt.y + rect.height);
        menu.setVisible(true);
    }
}
