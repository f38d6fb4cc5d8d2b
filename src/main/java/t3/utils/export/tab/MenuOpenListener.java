/*
 * Opens the placeholder menu when its label is pressed, placing the menu at a screen position
 * worked out from the label's bounds.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

class MenuOpenListener extends MouseAdapter {

    final ExportOptionsDialog dialog;
    final Label label;
    final Menu menu;

    MenuOpenListener(ExportOptionsDialog dialog, Label label, Menu menu) {
        this.dialog = dialog;
        this.label = label;
        this.menu = menu;
    }

    // Opens the menu just below the clicked label
    @Override
    public void mouseDown(MouseEvent e) {
        Rectangle bounds = label.getBounds();
        // The label's bounds are relative to its parent, so the parent converts them to display
        // coordinates. Adding the height puts the top of the menu at the label's bottom edge; for
        // example, y=40 with height 16 opens at the screen point for 40, plus 16.
        Point point = label.getParent().toDisplay(new Point(bounds.x, bounds.y));
        menu.setLocation(point.x, point.y + bounds.height);
        menu.setVisible(true);
    }

}
